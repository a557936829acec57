/*
 * Builds the export payload for a request whose expanded data is already present. It trims that
 * data to the paths under the requested root and formats the trimmed array with
 * ENOXEExpandV2ResultFormatter. It then wraps the formatted result with the request's CAD master,
 * type, app id and include-drawing flag. getSelectedStructure emits kept path entries first, then
 * only those object entries whose resource id appears in a kept path.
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

public class ENOXESWExpander extends ENOXEGenericExpander {
	
	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	
	@Override
	public JsonObject expand(Context aContext, ENOXERequest aXERequest) throws Exception {
		_log.debug("ENOXESWExpander:expand started");
		boolean bIncDrw = aXERequest.getIncludeDrawingOption();
		
		String strCADMaster = aXERequest.getCADMaster();
		String strType = aXERequest.getObjectType();
		String strAppId = aXERequest.getAppId();
		JsonArray selectedStructure = getSelectedStructure(aXERequest);
		ENOXEExpandV2ResultFormatter transformer= new ENOXEExpandV2ResultFormatter();
		JsonObject formattedExpandedData=transformer.getFormattedExpandData(selectedStructure);		
		JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
		
		jsonBuilder.add("cadmaster", strCADMaster);
		jsonBuilder.add("type", strType);
		jsonBuilder.add("appid", strAppId);
		jsonBuilder.add("incldrawing", bIncDrw);
		jsonBuilder.add("expandResult", formattedExpandedData);
		
		JsonObject jsonExpandResult = jsonBuilder.build();
		
		_log.debug("ENOXESWExpander:expand jsonExpandResult " + jsonExpandResult);

		return jsonExpandResult;
	}

	private JsonArray getSelectedStructure(ENOXERequest aXERequest) {
		_log.debug("Entering in ENOXESWExpander:getSelectedStructure method");
		long lTimeStart = System.nanoTime() ;
		

		JsonArrayBuilder jArryBuilder = Json.createArrayBuilder();
		
		final JsonArray expandedData = aXERequest.getExpandedData();
		
		String strRequestRoot=aXERequest.getObjectId();
		int iExpLevl = 		aXERequest.getExpandLevelOption();
		
		Set<String> strLeafNodeSet = new HashSet<String>();
		
		for(int i=0; i<expandedData.size(); i++)
		{
			JsonObject eachObj = expandedData.getJsonObject(i);
			if(eachObj.containsKey("Path")) {
				JsonArray jArryPath=eachObj.getJsonArray("Path");			
				if(jArryPath==null)
					continue;
				
				// Elements before the first occurrence of the requested root are dropped, and
				// every element from it on is kept. A path without the root yields an empty list
				// and is skipped.
				boolean isSubPath=false;
				List<String> pathResourceIdsList = new ArrayList<>();
				for(int j=0; j<jArryPath.size(); j++)
				{
					String strElement = jArryPath.getString(j);
					if(strElement.equals(strRequestRoot))
						isSubPath=true;
					
					if(isSubPath)
						pathResourceIdsList.add(strElement);
				}
				
				if(pathResourceIdsList.size() > 0) {
					
					// Example: level 2 gives 2 + 3 = 5 entries counted from the root.
					int iTotalPathItem = iExpLevl + (iExpLevl + 1);//1 = root
					JsonArrayBuilder jArryNPath = Json.createArrayBuilder();
					
					//if iExpLevl is -1 keep the whole path, else keep only the first iTotalPathItem entries from the root
					if(iExpLevl == -1 || pathResourceIdsList.size() < iTotalPathItem) {
						
						for(int j=0; j<pathResourceIdsList.size(); j++)
						{	
							jArryNPath.add(pathResourceIdsList.get(j));
						}
						
						// Every id on a kept path counts, not just the last, so intermediate
						// objects keep their attribute entries too.
						strLeafNodeSet.addAll(pathResourceIdsList);
						
					} else {
						// Reached only when the path holds at least iTotalPathItem ids, so subList
						// stays in range. With level 2, a 7-id path keeps its first 5 ids, while a
						// 4-id path is kept whole by the branch above.
						List<String> pathNeedsTobeConsideredList = pathResourceIdsList.subList(0, iTotalPathItem);
						for(int j=0; j<pathNeedsTobeConsideredList.size(); j++)
						{	
							jArryNPath.add(pathNeedsTobeConsideredList.get(j));
						}
						
						strLeafNodeSet.addAll(pathNeedsTobeConsideredList);
					}
					
					jArryBuilder.add((Json.createObjectBuilder().add("Path", jArryNPath.build())).build());
					
				}
			}
		}
		
		//All other object are attributes of each object
		for(int i=0; i<expandedData.size(); i++)
		{
			JsonObject eachObj = expandedData.getJsonObject(i);
			if(!eachObj.containsKey("Path")) {
				// getString throws if an object entry has no resourceid.
				String strResId = eachObj.getString("resourceid");
				
				// Objects reached by no kept path, or only by the cut-off tail of one, are
				// dropped.
				if(strLeafNodeSet.contains(strResId)) {
					jArryBuilder.add(eachObj);
				}
			}
		
		}
		
		JsonArray selectedStructure = jArryBuilder.build();
		
		_log.debug("ENOXESWExpander:getSelectedStructure timeTaken: " + 		(System.nanoTime() - lTimeStart));
			
		return selectedStructure;
		
	}

	
}
