/*
 * Cuts a pre-expanded structure down to the requested depth, starting at the root object, and
 * wraps the formatted result with the request's CAD options in the same shape the CV5 expander
 * returns. getSelectedStructure rebuilds each path from the root onward and collects the kept ids.
 * It then adds the non-path entries whose resourceid is among those ids. expand formats that array
 * with ENOXEExpandV2ResultFormatter and nests it under expandResult.
 */
package com.lanvebex.xcadexport.api;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEDeltagenExpander extends ENOXEGenericExpander{
	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
    @Override
    public JsonObject expand(Context context,ENOXERequest request) throws Exception {
		_log.debug("ENOXEDeltagenExpander:expand started ");
		boolean includeDrawingOption = request.getIncludeDrawingOption();
		String cadMaster = request.getCADMaster();
		String objectType = request.getObjectType();
		String appid = request.getAppId();
		JsonArray filteredStructure = getSelectedStructure(request);
		ENOXEExpandV2ResultFormatter formatter = new ENOXEExpandV2ResultFormatter();		
		JsonObject response = formatter.getFormattedExpandData(filteredStructure);
		JsonObjectBuilder res = Json.createObjectBuilder();
		// A null cadMaster, type or app id makes JsonObjectBuilder.add throw NullPointerException.
		res.add("cadmaster",cadMaster);
		res.add("type",objectType);
		res.add("appid",appid);
		res.add("incldrawing",includeDrawingOption);
		res.add("expandResult", response);
		JsonObject jsonExpandResult = res.build();
		_log.debug("ENOXEDeltagenExpander:expand jsonExpandResult " + jsonExpandResult);
		return jsonExpandResult;
    }

    private JsonArray getSelectedStructure(ENOXERequest request) {
		_log.debug("Entering in ENOXEDeltagenExpander :getSelectedStructure method");

		JsonArrayBuilder expandedDataBuilder = Json.createArrayBuilder();

		JsonArray expandData = request.getExpandedData();
        String rootObjectPhysicalid = request.getObjectId();
		int expandLevel = request.getExpandLevelOption();
		Set<String> physicalidSet = new HashSet<String>();

		for (int index = 0; index < expandData.size(); index++) {
			JsonObject entry = expandData.getJsonObject(index);
			if (entry.containsKey(ENOXEConstants.STR_Path)) {
				JsonArray pathArray = entry.getJsonArray(ENOXEConstants.STR_Path);
				if (pathArray != null) {
					List<String> filteredPathEntries = new ArrayList<String>();
					// Once the root id is seen the flag stays set, so the kept part runs from the
					// first occurrence of the root to the end of the path. Elements before the
					// root are dropped.
					boolean startExpand = false;
					for (int pathIndex = 0; pathIndex < pathArray.size(); pathIndex++) {
						String pathPhysicalId = pathArray.getString(pathIndex);
						if (pathPhysicalId.equals(rootObjectPhysicalid)) {
							startExpand = true;
						}
						if(startExpand)
							filteredPathEntries.add(pathPhysicalId);
					}
					// A path that never contains the root yields an empty list and is left out
					// entirely, so its ids cannot admit any non-path entries.
					if (filteredPathEntries.size() > 0) {
						// This is counted from the root. For path [A, R, B, C, D, E] at level 1,
						// the filtered list is [R, B, C, D, E], endIndex is 1 + 2 = 3, and [R, B,
						// C] is kept. Level 2 gives endIndex 5 and keeps all five elements.
						int endIndex = expandLevel + (expandLevel + 1);
						JsonArrayBuilder expandPhysicalId = Json.createArrayBuilder();
                        // Level -1 keeps the whole filtered list, and so does a filtered list
                        // shorter than endIndex.
                        if (expandLevel != -1){
                            if ( filteredPathEntries.size() >= endIndex) {
                                for (int j = 0; j < endIndex; j++) {
                                    expandPhysicalId.add(filteredPathEntries.get(j));
                                }
                                physicalidSet.addAll(filteredPathEntries.subList(0, endIndex));
                            } else {
                                for (int j = 0; j < filteredPathEntries.size(); j++) {
                                    expandPhysicalId.add(filteredPathEntries.get(j));
                                }
                                physicalidSet.addAll(filteredPathEntries);
                            }
                        } else {
                            for (int j = 0; j < filteredPathEntries.size(); j++) {
                            	expandPhysicalId.add(filteredPathEntries.get(j));
                            }
                            physicalidSet.addAll(filteredPathEntries);
                        }
						// The output path object holds only the trimmed Path array, and no other
						// field of the original entry is copied.
						JsonObject pathObject = Json.createObjectBuilder()
								.add(ENOXEConstants.STR_Path, expandPhysicalId.build()).build();
						expandedDataBuilder.add(pathObject);
					}
				}
			}
		}

		for (int index = 0; index < expandData.size(); index++) {
			JsonObject entry = expandData.getJsonObject(index);
			if (!entry.containsKey(ENOXEConstants.STR_Path)) {
				// getString throws if a non-path entry has no resourceid or a non-string one.
				if (physicalidSet.contains(entry.getString(ENOXEConstants.RESOURCE_ID))) {
                    expandedDataBuilder.add(entry);
				}
			}
		}

		return expandedDataBuilder.build();
    }
}
