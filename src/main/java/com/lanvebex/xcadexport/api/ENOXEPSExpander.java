/*
 * Turns an export request into an expand-v2 query, runs it through CVExpandV2 and reshapes the
 * answer for the assembly-tree formatter. prepareExpandV2Request builds one expand per root id
 * under a "msgExpand" key. execute sends that part as UTF-8 bytes, parses the returned JSON and
 * walks its "results" twice. The first pass gives each object entry (one without "Path") a numeric
 * did and records resource id to did. The second pass rewrites each path of resource ids as a list
 * of those dids, so it depends on the first pass being complete.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.cv.query.expandV2.CVExpandV2;
import com.lanvebex.xcadexport.exception.ENOXEException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEPSExpander {
	
	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	/**
	 * One reader factory with default configuration, reused for every parse.
	 */
	private static final JsonReaderFactory _jsonReaderFactory = Json.createReaderFactory(null);
	
	/**
	 * Returns one object with a "results" array holding all attribute entries first, then all path
	 * entries. Elapsed nanoseconds are logged only when no exception escapes.
	 */
	public static JsonObject execute(Context context, ENOXERequest request) throws Exception  {
		long lTimeStart = System.nanoTime() ;
		JsonObject jObjResult = null;
		 
			_log.debug("Expand v2:  ENOXEPSExpander:execute START");
			JsonObject jsonRequest = prepareExpandV2Request(request);
			_log.debug("Expand v2:  ENOXEPSExpander:execute jsonRequest " + jsonRequest);
			if(jsonRequest.containsKey("msgExpand")) {
				try {
					JsonObject jsonMultiExpand = jsonRequest.getJsonObject("msgExpand");
					// Only the inner msgExpand object is sent, not the wrapper around it.
					ByteArrayInputStream requestStream =new ByteArrayInputStream(jsonMultiExpand.toString().getBytes(StandardCharsets.UTF_8));
					CVExpandV2 cvExpand= new CVExpandV2(context);
					String strRes = cvExpand.runString(requestStream);
					JsonReader jsonReader = _jsonReaderFactory.createReader(new StringReader(strRes));					
					JsonObject jsonRes = jsonReader.readObject();	
					_log.debug("Expand v2:  ENOXEPSExpander:execute jsonResults " + jsonRes);
					jsonReader.close();
					
					//building temp ids required by formatter/3d-structure assembly tree
					Map<String, String> mapResIdDids = new HashMap<>();
					JsonArrayBuilder jArryBuilder = Json.createArrayBuilder();
					JsonArray jArryResults = jsonRes.getJsonArray("results");	
					// The counter is incremented before each use, so the first object gets did
					// "1001", the next "1002", and so on in result order.
					AtomicInteger iCount = new AtomicInteger(1000);
					for(int i=0; i<jArryResults.size(); i++)
					{
						JsonObject jObj = jArryResults.getJsonObject(i);
						if(!jObj.containsKey("Path")) {
							String strObjDid = iCount.incrementAndGet() + "";
							// getString throws if resourceid is missing. If two entries share a
							// resourceid, the map keeps the later did, but both attribute entries
							// are still emitted.
							String strRealoid = jObj.getString("resourceid");
							mapResIdDids.put(strRealoid, strObjDid);
							
							JsonArrayBuilder jsonAttArryBuilder = Json.createArrayBuilder();
							jsonAttArryBuilder.add((Json.createObjectBuilder().add("name", "did").add("value", strObjDid)).build());
							jsonAttArryBuilder.add((Json.createObjectBuilder().add("name", "physicalid").add("value", strRealoid)).build());
							if(jObj.containsKey("type")) {
								String strType = jObj.getString("type");
								jsonAttArryBuilder.add((Json.createObjectBuilder().add("name", "type").add("value", strType)).build());
							}
							
							JsonObjectBuilder jObjBuilder = Json.createObjectBuilder();
							jObjBuilder.add("attributes", jsonAttArryBuilder.build());
							jArryBuilder.add(jObjBuilder.build());
						}
					}
					
					//building path object
					for(int i=0; i<jArryResults.size(); i++)
					{
						JsonObject jObj = jArryResults.getJsonObject(i);
						if(jObj.containsKey("Path")) {
							JsonArray jsonPath=jObj.getJsonArray("Path");
							
							JsonArrayBuilder newPath = Json.createArrayBuilder();
							for(int j=0; j<jsonPath.size(); j++)
							{
								// A path element with no recorded did gives null, and parseInt
								// then throws, ending the whole expand. Example: if ids A and B
								// got dids 1001 and 1002, Path [A, B] becomes path [1001, 1002].
								String strObjDid = mapResIdDids.get(jsonPath.getJsonString(j).getString());
								newPath.add(Integer.parseInt(strObjDid));
							}
							
							JsonObjectBuilder pathInfo = Json.createObjectBuilder();
							pathInfo.add("path", newPath.build());						
							jArryBuilder.add(pathInfo.build());
						}
					}
					
					JsonObjectBuilder jObjBuilder = Json.createObjectBuilder();
					jObjBuilder.add("results", jArryBuilder.build());
					jObjResult = jObjBuilder.build();
					_log.info("Expand v2: : ENOXEPSExpander-->"+jObjResult);
					
				} catch(Exception e) {
					_log.error("Expand v2: : XCAD Export Error:: ", e);
					e.printStackTrace();
					throw new ENOXEException("XEError.FailedToExpandWithIndexServer", "Failed to expand with index server");
				}
			} else {
				_log.debug("multiexpand request not found");
			}
		
		long lTimeEnd= System.nanoTime() ;
		long lTotalTimeTaken = 		(lTimeEnd - lTimeStart);
		_log.debug("Expand v2: : ENOXEPSExpander:execute timeTaken: " + 		lTotalTimeTaken);
		
		return jObjResult;
	}

	/**
	 * Builds {"msgExpand": {"batch": {"expands": [...]}, "outputs": {...}}}. With no object id
	 * list, the single object id is the only root. An empty list gives an empty expands array.
	 */
	private static JsonObject prepareExpandV2Request(ENOXERequest aXERequest) throws Exception {
		
		JsonObjectBuilder jsonMultiExpand = Json.createObjectBuilder();
		String strObjectId = aXERequest.getObjectId();
		Set<String> strObjectIdList= aXERequest.getObjectIdList();
		int iExpLevl = 		aXERequest.getExpandLevelOption();
		_log.debug("ENOXEPSExpander:Expand v2  execute iExpLevl " + iExpLevl);
		if(strObjectIdList == null) {
			strObjectIdList = new HashSet<>();
			strObjectIdList.add(strObjectId);
		}
		JsonArrayBuilder jsonExpandArray = Json.createArrayBuilder();
		
		for(String strObjId: strObjectIdList) {
			JsonObjectBuilder jsonExpand = Json.createObjectBuilder();
			
			// A fresh random label per expand keeps labels distinct within one batch.
			String strLabel="XCADExportAsExpand_" + UUID.randomUUID().toString();
			jsonExpand.add("label", strLabel);
			
			JsonObjectBuilder jsonRoot = Json.createObjectBuilder();
			jsonRoot.add("physical_id", strObjId);
			jsonExpand.add("root", jsonRoot.build());
			
			JsonObjectBuilder jsonGraph = Json.createObjectBuilder();
			JsonObjectBuilder jsonCondObj = Json.createObjectBuilder();
			// Descent continues only through objects whose global type is Document or Part, and
			// only along relations outside the XCADBaseDependency taxonomy.
			String strCondObj = "[ds6w:globalType]:\"ds6w:Document\" OR [ds6w:globalType]:\"ds6w:Part\"";
			jsonCondObj.add("uql", strCondObj);
			jsonGraph.add("descending_condition_object", jsonCondObj.build());
			
			JsonObjectBuilder jsonCondRel = Json.createObjectBuilder();
			jsonCondRel.add("uql", "(NOT (flattenedtaxonomies:\"reltypes/XCADBaseDependency\"))");
			jsonGraph.add("descending_condition_relation", jsonCondRel.build());
			jsonExpand.add("graph", jsonGraph.build());
			
			JsonObjectBuilder jsonFilter = Json.createObjectBuilder();
			jsonFilter.add("all", 1);			
			jsonExpand.add("filter", jsonFilter.build());
			
			
			// -1 leaves depth unlimited. Any other level adds a truncate processor with the root
			// alone as prefix path; level 2, for example, gives max_distance_from_prefix 2.
			if(iExpLevl != -1) {
				
				JsonArrayBuilder jsonPIDPathArry = Json.createArrayBuilder();
				jsonPIDPathArry.add(strObjId);
				
				JsonObjectBuilder jsonPPathInner = Json.createObjectBuilder();
				jsonPPathInner.add("physical_id_path", jsonPIDPathArry.build());
				
				JsonArrayBuilder jsonPPathArry = Json.createArrayBuilder();
				jsonPPathArry.add(jsonPPathInner.build());
				
				JsonObjectBuilder jsonPF = Json.createObjectBuilder();
				jsonPF.add("prefix_path", jsonPPathArry.build());
				
				JsonObjectBuilder jsonTruncate = Json.createObjectBuilder();
				jsonTruncate.add("prefix_filter", jsonPF.build());
				jsonTruncate.add("max_distance_from_prefix", iExpLevl);			
				
				JsonObjectBuilder jsonAggProc = Json.createObjectBuilder();
				jsonAggProc.add("truncate", jsonTruncate.build());
				
				JsonArrayBuilder jsonAggProcArry = Json.createArrayBuilder();
				jsonAggProcArry.add(jsonAggProc.build());				
				jsonExpand.add("aggregation_processors", jsonAggProcArry.build());
				
			}
			
			jsonExpandArray.add(jsonExpand.build());
		}
		
		JsonObjectBuilder jsonBatch = Json.createObjectBuilder();
		jsonBatch.add("expands", jsonExpandArray.build());
		
		
		// Objects and relations both return only physicalid and type, in the
		// entity_relation_occurrence format.
		JsonArrayBuilder jsonSelectObj = Json.createArrayBuilder();
		jsonSelectObj.add("physicalid");
		jsonSelectObj.add("type");
		
		JsonArrayBuilder jsonSelectRel = Json.createArrayBuilder();
		jsonSelectRel.add("physicalid");
		jsonSelectRel.add("type");
		
		JsonObjectBuilder jsonOutputs = Json.createObjectBuilder();
		jsonOutputs.add("select_object", jsonSelectObj.build());
		jsonOutputs.add("select_relation", jsonSelectRel.build());
		jsonOutputs.add("format", "entity_relation_occurrence");
		
		JsonObjectBuilder jsonExp = Json.createObjectBuilder();
		jsonExp.add("batch", jsonBatch.build());
		jsonExp.add("outputs", jsonOutputs.build());
		jsonMultiExpand.add("msgExpand", jsonExp.build());
		
		return jsonMultiExpand.build();
	}
	

}
