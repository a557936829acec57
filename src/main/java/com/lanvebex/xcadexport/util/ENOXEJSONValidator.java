/*
 * Checks the shape of JSON request bodies before the export services use them, and throws
 * ENOXEException when a required key or value is missing. Each method starts from an invalid flag
 * and walks one array of entries. The flag is cleared only while every entry checked so far
 * passes; a failing entry sets it again and breaks out of the loop. After the loop, the method
 * throws a specific error code and message if one was recorded, otherwise the generic
 * XEError.InvalidInputJson. JSON API exceptions, such as a value of the wrong JSON type, are
 * caught and also end in the generic error.
 */
package com.lanvebex.xcadexport.util;

import com.lanvebex.xcadexport.exception.ENOXEException;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEJSONValidator {
	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	/**
	 * Function to validate input Json
	 * 
	 * @param context
	 * @param inputJsonObj
	 * @throws ENOXEException
	 */
	public static void validateJSON(Context context, JsonObject inputJsonObj) throws ENOXEException {
		// Starting invalid means that a missing appdata, a missing computedselected or an empty
		// array all skip the loop and end in the generic error.
		boolean isInvalidJson = true;
		String errorCode = "";
		String errorMsg = "";
		try {
			if (inputJsonObj != null && inputJsonObj.containsKey("appdata")) {
				JsonObject appDataObj = inputJsonObj.getJsonObject("appdata");
				if (appDataObj != null && appDataObj.containsKey("computedselected")) {
					JsonArray arrComputedSelected = appDataObj.getJsonArray("computedselected");
					if (arrComputedSelected != null && arrComputedSelected.size() > 0) {
						for (int i = 0; i < arrComputedSelected.size(); i++) {
							// getJsonObject throws ClassCastException for an element that is not a
							// JSON object, and the catch below turns that into the generic error.
							JsonObject refObj = arrComputedSelected.getJsonObject(i);
							if (refObj == null || !refObj.containsKey("physicalid") || !refObj.containsKey("type")
									|| !refObj.containsKey("cadmaster")) {
								// No error code is set on this path, so a missing key reports
								// XEError.InvalidInputJson rather than MandAttrsMissing.
								isInvalidJson = true;
								break;
							} else {
								// getString throws ClassCastException when a value is not a JSON
								// string, for example a number or JSON null, so that case also
								// ends in the generic error.
								String strPhysicalId = refObj.getString("physicalid");
								String strType = refObj.getString("type");
								String strCADMaster = refObj.getString("cadmaster");
								// Example:
								// {"physicalid":"","type":"Part","cadmaster":"SOLIDWORKS"} stops
								// here with MandAttrsMissing because physicalid is empty.
								if (strPhysicalId == null || strPhysicalId.isEmpty() || strType == null
										|| strType.isEmpty() || strCADMaster == null || strCADMaster.isEmpty()) {
									isInvalidJson = true;
									errorCode = "XEError.MandAttrsMissing";
									errorMsg = "physicalid/type/cadmaster attribute value missing in payload";
									break;
								}

								// The cadmaster value chooses the extra checks: CATIAV5 needs root
								// on the entry and data on appdata, SOLIDWORKS needs data on
								// appdata, and any other value passes with only the three keys.
								if ("CATIAV5".equals(strCADMaster)) {
									JsonArray arrRoot = refObj.getJsonArray("root");
									// data is read from appdata, not from the entry, so one shared
									// array serves every entry; getJsonArray returns null when the
									// key is absent.
									JsonArray arrData = appDataObj.getJsonArray("data");
									if (arrRoot == null || arrRoot.size() < 0 || arrData == null || arrData.size() < 0) {
										isInvalidJson = true;
										errorCode = "XEError.MandCV5AttrsMissing";
										errorMsg = "root, data attribute value missing in payload";
										break;
									}
									// A later failing entry sets the flag back and breaks, so the
									// method returns normally only when all entries pass.
									isInvalidJson = false;
								} else if ("SOLIDWORKS".equals(strCADMaster)) {
									JsonArray arrData = appDataObj.getJsonArray("data");
									if ( arrData == null || arrData.size() < 0) {
										isInvalidJson = true;
										errorCode = "XEError.MandDataAttrMissing";
										errorMsg = "data attribute value missing in payload";
										break;
									}
									isInvalidJson = false;
								} else {
									isInvalidJson = false;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			_log.error(e.getMessage());
			e.printStackTrace();
			isInvalidJson = true;
		}
		if (isInvalidJson) {
			// errorCode and errorMsg are set together just before a break, so either both are
			// filled or the generic code is thrown.
			if (errorCode.isEmpty() || errorMsg.isEmpty())
				throw new ENOXEException("XEError.InvalidInputJson", "Invalid input Json");
			else
				throw new ENOXEException(errorCode, errorMsg);
		}
	}

	/**
	 * Function to validate download Json
	 * 
	 * @param context
	 * @param inputJsonObj
	 * @throws ENOXEException
	 */
	public static void validateDownloadJSON(Context context, JsonObject inputJsonObj) throws ENOXEException {
		boolean isInvalidJson = true;
		try {
			// Expects a top-level ids array. No specific code is recorded here, so every failure
			// reports XEError.InvalidInputJson.
			if (inputJsonObj != null && inputJsonObj.containsKey("ids")) {
				JsonArray arrIds = inputJsonObj.getJsonArray("ids");
				if (arrIds != null && arrIds.size() > 0) {
					for (int i = 0; i < arrIds.size(); i++) {
						// getJsonString throws ClassCastException for a non-string element, such
						// as 42, and the catch turns that into the generic error.
						JsonString id = arrIds.getJsonString(i);
						if (id == null) {
							isInvalidJson = true;
							break;
						} else {
							String str_id = id.getString();
							if (str_id == null || str_id.isEmpty()) {
								isInvalidJson = true;
								break;
							}
							isInvalidJson = false;
						}
					}
				}
			}
		} catch (Exception e) {
			_log.error("XCAD Export Error:: ", e);
			e.printStackTrace();
			isInvalidJson = true;
		}
		if (isInvalidJson)
			throw new ENOXEException("XEError.InvalidInputJson", "Invalid input Json");
	}

	/**
	 * Function to validate input Json for validate service
	 * 
	 * @param context
	 * @param inputJsonObj
	 * @throws ENOXEException
	 */
	public static void validateInputJSONValidateSvc(Context context, JsonObject inputJsonObj) throws ENOXEException {
		boolean isInvalidJson = true;
		String errorCode = "";
		String errorMsg = "";
		try {
			// Unlike validateJSON, computedselected is read from the top level of the payload, and
			// no data array is checked.
			if (inputJsonObj != null && inputJsonObj.containsKey("computedselected")) {

					JsonArray arrComputedSelected = inputJsonObj.getJsonArray("computedselected");
					if (arrComputedSelected != null && arrComputedSelected.size() > 0) {
						for (int i = 0; i < arrComputedSelected.size(); i++) {
							JsonObject refObj = arrComputedSelected.getJsonObject(i);
							if (refObj == null || !refObj.containsKey("physicalid") || !refObj.containsKey("type")
									|| !refObj.containsKey("cadmaster")) {
								isInvalidJson = true;
								break;
							} else {
								String strPhysicalId = refObj.getString("physicalid");
								String strType = refObj.getString("type");
								String strCADMaster = refObj.getString("cadmaster");
								if (strPhysicalId == null || strPhysicalId.isEmpty() || strType == null
										|| strType.isEmpty() || strCADMaster == null || strCADMaster.isEmpty()) {
									isInvalidJson = true;
									errorCode = "XEError.MandAttrsMissing";
									errorMsg = "physicalid/type/cadmaster attribute value missing in payload";
									break;
								}
								if ("CATIAV5".equals(strCADMaster)) {
									JsonArray arrRoot = refObj.getJsonArray("root");
									// A CATIAV5 entry without root breaks without recording a
									// code, so it reports the generic invalid-input error.
									if (arrRoot == null || arrRoot.size() < 0) {
										isInvalidJson = true;
										break;
									}
									isInvalidJson = false;
								} else {
									isInvalidJson = false;
								}
							}
						}
					}
				}
		} catch (Exception e) {
			_log.error(e.getMessage());
			e.printStackTrace();
			isInvalidJson = true;
		}
		if (isInvalidJson) {
			if (errorCode.isEmpty() || errorMsg.isEmpty())
				throw new ENOXEException("XEError.InvalidInputJson", "Invalid input Json");
			else
				throw new ENOXEException(errorCode, errorMsg);
		}
	}
}
