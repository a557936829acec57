/*
 * Trims a pre-expanded structure to the requested depth below a root object and wraps the
 * formatted result with the request's CAD options. expand reads the options and calls
 * getExpandedDataBasedOnExpandLevel on the request's expanded data. It then passes the filtered
 * array to ENOXEExpandV2ResultFormatter and nests that output under expandResult. The filter makes
 * two passes over the same array. The first pass cuts each Path entry and collects the kept ids in
 * a set, and the second keeps only the non-path entries whose resourceid is in that set, so the
 * path entries must be handled first.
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

 public class ENOXECV5Expander extends ENOXEGenericExpander {
     private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
     @Override
     public JsonObject expand(Context context, ENOXERequest request) throws Exception {
         _log.debug("ENOXECV5Expander:expand started");
         boolean includeDrawingOption = request.getIncludeDrawingOption();
         String cadMaster = request.getCADMaster();
         String objectType = request.getObjectType();
         String appid = request.getAppId();
         JsonArray jsonFilteredExpandResult = getExpandedDataBasedOnExpandLevel(request);
         _log.debug("ENOXECV5Expander:expand jsonFilteredExpandResult " + jsonFilteredExpandResult);
         ENOXEExpandV2ResultFormatter formatter = new ENOXEExpandV2ResultFormatter();
         JsonObject response = formatter.getFormattedExpandData(jsonFilteredExpandResult);
         JsonObjectBuilder res = Json.createObjectBuilder();
         // JsonObjectBuilder.add rejects a null String value with a NullPointerException, so the
         // request must supply a cadMaster, an object type and an app id.
         res.add("cadmaster",cadMaster);
         res.add("type",objectType);
         res.add("appid",appid);
         res.add("incldrawing",includeDrawingOption);
         res.add("expandResult", response);
         JsonObject jsonExpandResult = res.build();
         _log.debug("ENOXECV5Expander:expand jsonExpandResult " + jsonExpandResult);
         return jsonExpandResult;
     }
     
     /**
      * The output lists all trimmed paths first, then the matching non-path entries in their
      * original order. A path that does not contain the root id is dropped, and its ids are not
      * collected.
      */
     private JsonArray getExpandedDataBasedOnExpandLevel(ENOXERequest request) {
         long startTime = System.nanoTime();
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
                    List<String> pathElements = new ArrayList<String>();
                    // This stays -1 if the root id is absent. When the root appears more than
                    // once, the loop leaves it at the last occurrence.
                    int startIndex = -1;
                    for (int pathIndex = 0; pathIndex < pathArray.size(); pathIndex++) {
                        String pathPhysicalId = pathArray.getString(pathIndex);
                        pathElements.add(pathPhysicalId);
                        if (pathPhysicalId.equals(rootObjectPhysicalid)) {
                            startIndex = pathIndex;
                        }
                    }
                    if (pathElements.size() > 0 && startIndex != -1) {
                        // The cut counts from the start of the path, not from the root, so
                        // elements before the root are kept. For path [A, R, B, C, D] with R at
                        // index 1 and level 1, endIndex is 1 + 1 + 2 = 4, which gives [A, R, B,
                        // C]. Level 0 gives endIndex 2 and keeps [A, R].
                        int endIndex = startIndex + expandLevel + (expandLevel + 1);
                        JsonArrayBuilder expandPhysicalId = Json.createArrayBuilder();
                        // Level -1 keeps the whole path, and so does a path shorter than endIndex.
                        if (expandLevel != -1 && startIndex != -1) {
                            if (pathElements.size() >= endIndex) {
                                List<String> filteredPathEntries = pathElements.subList(0, endIndex);
                                for (int j = 0; j < filteredPathEntries.size(); j++) {
                                    expandPhysicalId.add(filteredPathEntries.get(j));

                                }
                                physicalidSet.addAll(filteredPathEntries);
                            } else {
                                for (int j = 0; j < pathElements.size(); j++) {
                                    expandPhysicalId.add(pathElements.get(j));
                                }
                                physicalidSet.addAll(pathElements);
                            }
                        } else {
                            for (int j = 0; j < pathElements.size(); j++) {
                                expandPhysicalId.add(pathElements.get(j));

                            }
                            physicalidSet.addAll(pathElements);
                        }
                        // The rebuilt entry carries only the Path key, so no other field of the
                        // original path entry is passed on.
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
                 // getString throws if a non-path entry lacks resourceid or holds a non-string
                 // value there, and that failure ends the whole filter.
                 if (physicalidSet.contains(entry.getString(ENOXEConstants.RESOURCE_ID))) {
                     expandedDataBuilder.add(entry);
                 }
             }
         }
        long endTime = System.nanoTime();
        long timeTaken = endTime - startTime;
        // The elapsed time is logged in nanoseconds.
        _log.debug("ENOXECV5Expander:getExpandedDataBasedOnExpandLevel timeTaken: "+ timeTaken);
         return expandedDataBuilder.build();
     }
 }
