/*
 * Turns a request's option entries and an expand result into an output-format payload, and merges
 * extra result objects into an expand response. getListOfDOFormatsSelected fills caller-owned 3D
 * and 2D format lists. getDODetailsPayload takes those lists with an expand result and groups the
 * 3D representation and drawing ids by format. updateExpandResponseWithDOObjects prepends given
 * objects to the first result entry of a response. The class holds only the logger; all other
 * state lives in arguments and return values.
 */
package com.lanvebex.xdp.utility;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class XDPDOUtility {
	
	private Logger _logger;
	
	public XDPDOUtility(Logger logger)
	{
		_logger = logger;
	}

	/**
	 * This method will return list of selected 3d and 2D formats.
	 * 
	 * @param jsonDORequest request holding the "options" entries
	 * @param lFormats3d receives the selected 3D formats
	 * @param lFormats2d receives the selected 2D formats
	 * @return true if at least one format was specified
	 */
	
	public boolean getListOfDOFormatsSelected(JsonObject jsonDORequest,List<String> lFormats3d,List<String> lFormats2d)
	{
		// Becomes true as soon as any doFormat3D or doFormat2D option has a non-empty value array.
		boolean bFormatSpecified = false;
		boolean bIsInventor = false;
		
		try {
			// Only the first element of computedselected is checked; any missing key or wrong type
			// lands in the catch below, leaving bIsInventor false.
			String sCADMaster = jsonDORequest.getJsonObject("appdata").getJsonArray("computedselected").getJsonObject(0).getString("cadmaster");
			if("INVENTOR".equalsIgnoreCase(sCADMaster))
				bIsInventor = true;
		}
		catch(Exception ex) {
			//JSON parse either fail or cadmaster key not found.
			_logger.debug("Info : CAD master not found in input to change INVENTOR specific STEP_AP203 etc formats to general STEP.");
		}
		// The output lists are appended to, never cleared, so a caller passing non-empty lists
		// keeps their old entries; duplicates in the request are kept too.
		JsonArray options = jsonDORequest.getJsonArray("options");
		for(int i=0;i<options.size();i++){
			JsonObject optionEntry  = options.getJsonObject(i);
			String sOptionKey = optionEntry.getString("key");
			if(sOptionKey.equalsIgnoreCase("doFormat3D") || sOptionKey.equalsIgnoreCase("doFormat2D") ) {
				JsonArray formats = optionEntry.getJsonArray("value");
				if(null != formats && formats.size()>0) {
					bFormatSpecified = true;
					if(sOptionKey.equalsIgnoreCase("doFormat3D"))
					{
						for(int a=0;a<formats.size();a++) {
							String sFormat = formats.getString(a);
							// For an INVENTOR master, ["STEP_AP203","STL"] yields ["STEP","STL"];
							// the check matches only "STEP" or "step" as substrings, so "Step" is
							// kept unchanged.
							if(bIsInventor && (sFormat.contains("STEP") || sFormat.contains("step")))
								lFormats3d.add("STEP");
							else
								lFormats3d.add(sFormat);
						}
					}
					else if(sOptionKey.equalsIgnoreCase("doFormat2D"))
					{
						for(int a=0;a<formats.size();a++) {
							lFormats2d.add(formats.getString(a));
						}
					}						
				}
			}
			
		}
		return bFormatSpecified;
	}
	/**
	 * This method will collate the entry point objects response & create a payload
	 * like {"data":{"componentids":["phyeid1","phid2"],"drawingids":["phyeid1","phid2"]},"doformats":{"3d":[...],"2d":[...]}}.
	 * @param jsonResult result of object prover execution.
	 * @param lformats3D selected 3D formats
	 * @param lformats2D selected 2D formats
	 * @return the payload, empty if no formats or no ids were found
	 */
	public  JsonObject getDODetailsPayload(JsonObject jsonResult,List<String> lformats3D,List<String> lformats2D)
	{
		_logger.debug("XCAD DK: getDODetailsPayload : jsonResult>>"+jsonResult);
		JsonObjectBuilder payloadBuilder = Json.createObjectBuilder();
		// With both format lists empty, nothing is collected and an empty object is returned.
		if(lformats3D.size()>0 || lformats2D.size()>0) {
			List<String> lComponentIDs = new ArrayList<String>();
			List<String> lDrawingIDs = new ArrayList<String>();
			
			JsonArray jaResult = jsonResult.getJsonArray("result");
			for(int i=0;i<jaResult.size();i++)
			{
				JsonArray jaResults = jaResult.getJsonObject(i).getJsonArray("results");
				for(int j=0;j<jaResults.size();j++)
				{
					//{"modifier":"1.","parentid":"60d8n3r1646087612000nx6620955n1651260235","phasset":"","uri":"VPLMRAWDATASTORE:4Vj3BMGh7UfcIxmuPqTO3g==","filename":"30A00000.bmp","filesize":"43654.0","symbolictype":"Drawing","fileid":"1658258881653","revision":"01","phid":"E78n3r1626870886000n4d140239n1658271810","obid":"","iseditable":"true"}
					JsonObject result = jaResults.getJsonObject(j);
					// Entries without symbolictype are skipped; a symbolictype matching none of
					// the three tested types adds nothing.
					if(result.containsKey("symbolictype"))
					{
						String symbTyp = result.getString("symbolictype");
						if(symbTyp != null && symbTyp.equalsIgnoreCase("3DRepresentation"))
						{
							if(result.containsKey("phid"))
							{
								String phid = result.getString("phid");
								// Component ids are de-duplicated because a 3DRepresentation's
								// phid and a Component's repphid can name the same object.
								if(!lComponentIDs.contains(phid))
									lComponentIDs.add(phid);
							}
							else
							{
								_logger.debug("XCAD DK: getDODetailsPayload : symbTyp is 3DREP but has no phid>>"+result);
							}
						}
						if(symbTyp != null && symbTyp.equalsIgnoreCase("Component"))
						{
							if(result.containsKey("repphid"))
							{
								String repphid = result.getString("repphid");
								if(!lComponentIDs.contains(repphid))
									lComponentIDs.add(repphid);
							}
							else
							{
								_logger.debug("XCAD DK: getDODetailsPayload : symbTyp is COMPONENT but has no repphid>>"+result);
							}
						}
						if(symbTyp != null && symbTyp.equalsIgnoreCase("Drawing"))
						{
							// Drawing ids are appended without a duplicate check, unlike component
							// ids.
							if(result.containsKey("phid"))
								lDrawingIDs.add(result.getString("phid"));
							else
							{
								_logger.debug("XCAD DK: getDODetailsPayload : symbTyp is DRAWNG but has no phid>>"+result);
							}
						}
					}
				}
			}
			_logger.debug("XCAD DK: getDODetailsPayload : lComponentIDs>>"+lComponentIDs+"<<lDrawingIDs>>"+lDrawingIDs);
			_logger.debug("XCAD DK: getDODetailsPayload : lComponentIDs count>>"+lComponentIDs.size()+"<<lDrawingIDs count>>"+lDrawingIDs.size());
			JsonObjectBuilder dataBuilder = Json.createObjectBuilder();
			// If no id was found, neither "data" nor "doformats" is added, so the result is again
			// an empty object even when formats were selected.
			if(lComponentIDs.size()>0 || lDrawingIDs.size()>0)
			{
				JsonArrayBuilder componentIdsBuilder = Json.createArrayBuilder();
				
				for(String val:lComponentIDs)
					componentIdsBuilder.add(val);
				
				// Both id arrays are always written once this block runs, so one of them may be an
				// empty array.
				dataBuilder.add("componentids", componentIdsBuilder);
				
				JsonArrayBuilder drawingIdsBuilder = Json.createArrayBuilder();
				
				for(String val:lDrawingIDs)
					drawingIdsBuilder.add(val);
				dataBuilder.add("drawingids", drawingIdsBuilder);
				payloadBuilder.add("data", dataBuilder);
				
				JsonObjectBuilder doFormatsBuilder = Json.createObjectBuilder();
				//lformats3D
				JsonArrayBuilder formats3dBuilder = Json.createArrayBuilder();
				for(String val:lformats3D)
					formats3dBuilder.add(val);
				doFormatsBuilder.add("3d", formats3dBuilder);
				//lformats2D
				JsonArrayBuilder formats2dBuilder = Json.createArrayBuilder();
				for(String val:lformats2D)
					formats2dBuilder.add(val);
				doFormatsBuilder.add("2d", formats2dBuilder);
				payloadBuilder.add("doformats", doFormatsBuilder);
			}
		}
		return payloadBuilder.build();
	}
	
	
	/**
	 * This method will update the response of Entrypoint with Ids.
	 * EntryPoint Response : {"result":[]}
	 * Modified response : {"result":["results":["uuid1","uuid2"]]}
	 * @return <code>JsonObject</code>
	 */
	public  JsonObject updateExpandResponseWithDOObjects(JsonObject jsonResultToUpdate , JsonArray jsonArrayOfIds)
	{
		// The rebuilt response keeps every top-level key, replaces "result", and always places the
		// given id objects first.
		JsonObjectBuilder responseBuilder = Json.createObjectBuilder();
		
		JsonArrayBuilder resultArrayBuilder = Json.createArrayBuilder();
		JsonObjectBuilder resultEntryBuilder = Json.createObjectBuilder();
		
		JsonArrayBuilder firstResultsBuilder = Json.createArrayBuilder();
		for(int i=0;i<jsonArrayOfIds.size();i++)
		{
			// Each element of jsonArrayOfIds must be a JSON object, since getJsonObject is used to
			// read it.
			firstResultsBuilder.add(jsonArrayOfIds.getJsonObject(i));
		}
		
		//build the result's first level elements
		Set<String> topLevelKeys = jsonResultToUpdate.keySet();
		for(String key : topLevelKeys)
		{
			// "result" is skipped here because it is rebuilt below and added last.
			if(!key.equals("result"))
				responseBuilder.add(key, jsonResultToUpdate.get(key));
		}
		JsonArray jaOrigResult = jsonResultToUpdate.getJsonArray("result");
		
		//copy existing array's 0th entry to jsonobject builder while copying the entries to new builder from entrypoint response
		JsonObject firstResult = jaOrigResult.getJsonObject(0);
		// The first result entry must exist and hold "results" and "structures"; only these two
		// keys of that entry are carried over, so its other keys are dropped.
		JsonArray jaFirstResults = firstResult.getJsonArray("results");
		for(int k=0;k<jaFirstResults.size();k++)
		{
			// Existing results follow the new id objects, e.g. ids [A,B] and results [R1] give
			// results [A,B,R1].
			firstResultsBuilder.add(jaFirstResults.getJsonObject(k));
		}
		JsonObjectBuilder firstResultBuilder = Json.createObjectBuilder();
		firstResultBuilder.add("results", firstResultsBuilder);
		firstResultBuilder.add("structures", firstResult.getJsonArray("structures"));
		resultArrayBuilder.add(firstResultBuilder);

		// Entries after the first are copied key by key, all through the single resultEntryBuilder
		// created above.
		for(int i=1;i<jaOrigResult.size();i++)
		{
			JsonObject entry = jaOrigResult.getJsonObject(i);
			Set<Map.Entry<String, JsonValue>> entrySet = entry.entrySet();
			for(Map.Entry<String, JsonValue> keyValue:entrySet)
			{
				resultEntryBuilder.add(keyValue.getKey(), keyValue.getValue());
			}
			
			resultArrayBuilder.add(resultEntryBuilder);
		}
		responseBuilder.add("result", resultArrayBuilder);
		return responseBuilder.build();
	}

}
