/*
 * Reads export requests and their options from the JSON a client sends, and builds simple success
 * replies. getExportRequests turns each entry of appdata.computedselected into an ENOXERequest,
 * giving each one the shared appdata.data array and three options parsed once from the top-level
 * options list of {key, value} pairs. Options that are missing or can't be parsed keep their
 * defaults: no drawings, expand level -1 and index completion on. Other helpers pull id lists from
 * the same input: from an ids array, from computedselected with duplicates dropped, or with
 * CATIAV5 selections expanded to their CATIAV5 roots.
 */
package com.lanvebex.xcadexport.util;

import com.lanvebex.xcadexport.api.ENOXERequest;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEJSONUtil {

	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	/**
	 * Gives {status:"success"} and adds the message only when one is passed; the two overloads
	 * below differ only in what they place under result.
	 */
	public static JsonObject createSuccessJson(String message) {
		JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
		jsonBuilder.add("status", "success");

		if (message != null) {
			jsonBuilder.add("message", message);
		}

		return jsonBuilder.build();
	}

	public static JsonObject createSuccessJson(JsonObject resultJson) {
		JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
		jsonBuilder.add("status", "success");

		if (resultJson != null) {
			jsonBuilder.add("result", resultJson);
		}

		return jsonBuilder.build();
	}

	public static JsonObject createSuccessJson(JsonArray resultJson) {
		JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
		jsonBuilder.add("status", "success");

		if (resultJson != null) {
			jsonBuilder.add("result", resultJson);
		}

		return jsonBuilder.build();
	}

	/**
	 * A missing appid, appdata, data or computedselected ends in an exception, and each selection
	 * must carry cadmaster, physicalid, type and root. Null entries in computedselected are
	 * skipped. Every request gets the same options and appId.
	 */
	public static List<ENOXERequest> getExportRequests(JsonObject compute3dsSelected) {
		List<ENOXERequest> lRequest = new ArrayList<ENOXERequest>();
		JsonArray rootSummary;
		String type;
		String physicalId;
		String cadMaster;
		String appId = compute3dsSelected.getString("appid");

		Map<String, String> mapOptions = getExportOptions(compute3dsSelected);
		boolean bIncludeDrawing = getIncludeDrawingOption(mapOptions);
		int iExpandLevel = getExpandLevelOption(mapOptions);
		boolean bUseIndexForCompletion = getUseIndexForCompletionOption(mapOptions);

		JsonObject appdata = compute3dsSelected.getJsonObject("appdata");
		JsonArray appdataDataArray = appdata.getJsonArray("data");
		JsonArray computedselectedArray = appdata.getJsonArray("computedselected");

		for (int rootIndex = 0; rootIndex < computedselectedArray.size(); rootIndex++) {
			JsonObject computedselectedRoot = computedselectedArray.getJsonObject(rootIndex);

			if (computedselectedRoot != null) {
				cadMaster = computedselectedRoot.getString("cadmaster");
				physicalId = computedselectedRoot.getString("physicalid");
				type = computedselectedRoot.getString("type");
				rootSummary = computedselectedRoot.getJsonArray("root");
				ENOXERequest objRequest = new ENOXERequest(cadMaster, type, physicalId, rootSummary,
						appdataDataArray);
				objRequest.setIncludeDrawingOption(bIncludeDrawing);
				objRequest.setExpandLevelOption(iExpandLevel);
				objRequest.setUseIndexForCompletionOption(bUseIndexForCompletion);
				objRequest.setAppId(appId);

				lRequest.add(objRequest);
			}
		}

		return lRequest;
	}

	/**
	 * Keeps only string and boolean values, with booleans stored as "true" or "false". Numbers,
	 * nulls and nested values become "" and are dropped, so {"key":"expandlevel","value":2} is
	 * ignored while "2" is used. When a key repeats, the later option overwrites the earlier one.
	 */
	private static Map<String, String> getExportOptions(JsonObject compute3dsSelected) {
		Map<String, String> mapOptions = new HashMap<>();
		
		if (compute3dsSelected.containsKey("options")) {
			JsonArray jOptions = compute3dsSelected.getJsonArray("options");

			if (jOptions != null) {
				for (int i = 0; i < jOptions.size(); i++) {
					JsonObject jOption = jOptions.getJsonObject(i);

					if (jOption != null && !jOption.isEmpty() && jOption.containsKey("key") && jOption.containsKey("value")) {
						String sKey = jOption.getString("key");
						String sValue = "";

						JsonValue globValue = jOption.get("value");
						JsonValue.ValueType globValueType = globValue.getValueType();

						if (globValueType.equals(JsonValue.ValueType.STRING))
							sValue = jOption.getString("value");

						else if (globValueType.equals(JsonValue.ValueType.TRUE)
								|| globValueType.equals(JsonValue.ValueType.FALSE))
							sValue = Boolean.toString(jOption.getBoolean("value"));

						if (sKey != null && !sKey.isEmpty() && sValue != null && !sValue.isEmpty())
							mapOptions.put(sKey, sValue);
					}
				}
			}
		}

		return mapOptions;
	}

	/**
	 * Only a case-insensitive "true" turns drawings on; any other value, or no option at all,
	 * leaves the result false.
	 */
	private static boolean getIncludeDrawingOption(Map<String, String> mapOptions) {
		boolean bIncludeDrawingOption = false;
		
		if (mapOptions != null && mapOptions.containsKey("incldrawing")) {
			String sIncDrawingValue = mapOptions.get("incldrawing");
			if (sIncDrawingValue != null && !sIncDrawingValue.isEmpty()) {
				if (sIncDrawingValue.equalsIgnoreCase("true"))
					bIncludeDrawingOption = true;
			}
		}

		return bIncludeDrawingOption;
	}

	/**
	 * Returns "" when there is no title option; the options are parsed again on every call.
	 */
	public static String getTitleOption(JsonObject compute3dsSelected) {
		String sOptionTitle = "";
		
		Map<String, String> mapOptions = getExportOptions(compute3dsSelected);
		if (mapOptions.containsKey("title"))
			sOptionTitle = mapOptions.get("title");

		return sOptionTitle;
	}

	/**
	 * Returns -1 when the option is absent or not an integer. For example, "3" gives 3, while
	 * "all" logs the parse error and gives -1. A negative value such as "-2" is kept as parsed.
	 */
	private static int getExpandLevelOption(Map<String, String> mapOptions) {
		int iExpandLevel = -1;

		if (mapOptions != null && mapOptions.containsKey("expandlevel")) {
			String sExpandLevel = mapOptions.get("expandlevel");

			if (sExpandLevel != null && !sExpandLevel.isEmpty()) {
				try {
					iExpandLevel = Integer.parseInt(sExpandLevel);
				} catch (NumberFormatException ex) {
					_log.error("XCAD Export expand level option parsing error:: ", ex);
					_log.debug("Considering expand level all....");
				}
			}
		}

		return iExpandLevel;
	}

	/**
	 * Defaults to true, and only a case-insensitive "false" turns it off, so "no" or "0" leave it
	 * on. The option key is matched case-sensitively.
	 */
	private static boolean getUseIndexForCompletionOption(Map<String, String> mapOptions) {
		boolean bUseIndexForCompletion = true;

		if (mapOptions != null && mapOptions.containsKey("useIndexForCompletion")) {
			String sUseIndexForCompletion = mapOptions.get("useIndexForCompletion");

			if (sUseIndexForCompletion != null && !sUseIndexForCompletion.isEmpty()) {
				if (sUseIndexForCompletion.equalsIgnoreCase("false"))
					bUseIndexForCompletion = false;
			}
		}

		return bUseIndexForCompletion;
	}

	/**
	 * The ids array must be present. Empty strings are dropped, while duplicates and the original
	 * order are kept.
	 */
	public static List<String> getObjectIdsFromJson(JsonObject obIds3dsSelected) {
		List<String> lObjectIds = new ArrayList<>();
		JsonArray jIds = obIds3dsSelected.getJsonArray("ids");
		for (int iIndex = 0; iIndex < jIds.size(); iIndex++) {
			JsonString jIdString = jIds.getJsonString(iIndex);

			if (jIdString != null) {
				String sIdString = jIdString.getString();

				if (sIdString != null && !sIdString.isEmpty())
					lObjectIds.add(sIdString);
			}
		}

		return lObjectIds;
	}

	/**
	 * Reads options through getDownloadTicketOptions, which takes string values only, unlike
	 * getExportOptions; only a case-insensitive "true" turns zipping on.
	 */
	public static boolean getZipOutputOption(JsonObject obIds3dsSelected) {
		boolean bZipOutput = false;

		Map<String, String> mapOptions = getDownloadTicketOptions(obIds3dsSelected);
		if (mapOptions.containsKey("zipoutput")) {
			String sZipOutput = mapOptions.get("zipoutput");

			if (sZipOutput != null && !sZipOutput.isEmpty()) {
				if (sZipOutput.equalsIgnoreCase("true"))
					bZipOutput = true;
			}
		}

		return bZipOutput;
	}

	/**
	 * Every option value here must be a JSON string, because a boolean value such as true makes
	 * getString throw a ClassCastException. Empty keys and values are skipped.
	 */
	private static Map<String, String> getDownloadTicketOptions(JsonObject compute3dsSelected) {
		Map<String, String> mapOptions = new HashMap<>();
		
		if (compute3dsSelected.containsKey("options")) {
			JsonArray jOptions = compute3dsSelected.getJsonArray("options");

			if (jOptions != null) {
				for (int i = 0; i < jOptions.size(); i++) {
					JsonObject jOption = jOptions.getJsonObject(i);

					if (jOption != null && !jOption.isEmpty() && jOption.containsKey("key") && jOption.containsKey("value")) {
						String sKey = jOption.getString("key");
						String sValue = jOption.getString("value");
						if (sKey != null && !sKey.isEmpty() && sValue != null && !sValue.isEmpty())
							mapOptions.put(sKey, sValue);
					}
				}
			}
		}

		return mapOptions;
	}

	/**
	 * Reads computedselected from the top level of the given object, not from under appdata. A
	 * CATIAV5 selection adds its CATIAV5 root entries, or its own physicalid when its root array
	 * is empty, and any other selection adds its own physicalid. For example, a CATIAV5 item with
	 * roots [{CATIAV5, A}, {other, B}] adds only A. The set drops duplicates and keeps no order.
	 */
	public static Set<String> getIdsFromJson(JsonObject inputJSON) {

		Set<String> objectList = new HashSet<>();
		JsonArray computedselectedArray = inputJSON.getJsonArray("computedselected");

		for (int rootIndex = 0; rootIndex < computedselectedArray.size(); rootIndex++) {
			JsonObject computedselectedRoot = computedselectedArray.getJsonObject(rootIndex);
			if (computedselectedRoot != null) {
				String cadMaster = computedselectedRoot.getString("cadmaster");
				String physicalId = computedselectedRoot.getString("physicalid");
				if (cadMaster.equals("CATIAV5")) {
					JsonArray rootSummary = computedselectedRoot.getJsonArray("root");
					if (rootSummary.size() == 0) {
						objectList.add(physicalId);
					}
					for (int index = 0; index < rootSummary.size(); index++) {
						JsonObject root = rootSummary.getJsonObject(index);
						if (root != null) {
							String rootType = root.getString("cadmaster");
							String rootPhysicalId = root.getString("physicalid");
							if (rootType != null && !rootType.isEmpty() && rootPhysicalId != null
									&& !rootPhysicalId.isEmpty())
								if (rootType.equals("CATIAV5"))
									objectList.add(rootPhysicalId);
						}
					}
				} else {
					objectList.add(physicalId);
				}

			}

		}
		return objectList;
	}

	/**
	 * Keeps the order in which ids are first seen and drops a repeated physicalid, using a linear
	 * contains check for each entry.
	 */
	public static List<String> getComputedSelectedIdsFromJson(JsonObject obIds3dsSelected) {
		List<String> lObjectIds = new ArrayList<>();
		JsonArray jIds = obIds3dsSelected.getJsonObject("appdata").getJsonArray("computedselected");
		for (int iIndex = 0; iIndex < jIds.size(); iIndex++) {
			JsonObject jRootObject = jIds.getJsonObject(iIndex);

			if (jRootObject != null) {
				String sIdString = jRootObject.getString("physicalid");

				if (!lObjectIds.contains(sIdString)) {
					lObjectIds.add(sIdString);
				}
			}
		}

		return lObjectIds;
	}

	public static String getTypeOfAppOrigin(String sRequestOrigin) {
		// Parameter:Definition:
		// - sRequestOrigin:Application id from which export action is called:None
		String sTypeOfApplicationOrigin = "";

		// Matching is case-insensitive, so "enopstr_ap" also maps to ExpandStructureTypeApp, and
		// every other origin maps to ListObjTypeApp. A null origin throws.
		if (!sRequestOrigin.equalsIgnoreCase("ENOPSTR_AP") && !sRequestOrigin.equalsIgnoreCase("ENOSCEN_AP"))
			sTypeOfApplicationOrigin = "ListObjTypeApp";
		else
			sTypeOfApplicationOrigin = "ExpandStructureTypeApp";

		return sTypeOfApplicationOrigin;
	}
}
