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
	 * @param sDORequest request holding the "options" entries
	 * @param lFormats3d receives the selected 3D formats
	 * @param lFormats2d receives the selected 2D formats
	 * @return true if at least one format was specified
	 */
	
	public boolean getListOfDOFormatsSelected(JsonObject sDORequest,List<String> lFormats3d,List<String> lFormats2d)
	{
		boolean bFormatSpecified = false;
		boolean _bIsCADMaster = false;
		
		try {
			String _sCADMaster = sDORequest.getJsonObject("appdata").getJsonArray("computedselected").getJsonObject(0).getString("cadmaster");
			if("INVENTOR".equalsIgnoreCase(_sCADMaster))
				_bIsCADMaster = true;
		}
		catch(Exception ex) {
			//JSON parse either fail or cadmaster key not found.
			_logger.debug("Info : CAD master not found in input to change INVENTOR specific STEP_AP203 etc formats to general STEP.");
		}
		JsonArray _options = sDORequest.getJsonArray("options");
		for(int i=0;i<_options.size();i++){
			JsonObject _optionEntry  = _options.getJsonObject(i);
			String sOptionKey = _optionEntry.getString("key");
			if(sOptionKey.equalsIgnoreCase("doFormat3D") || sOptionKey.equalsIgnoreCase("doFormat2D") ) {
				JsonArray options = _optionEntry.getJsonArray("value");
				if(null != options && options.size()>0) {
					bFormatSpecified = true;
					if(sOptionKey.equalsIgnoreCase("doFormat3D"))
					{
						for(int a=0;a<options.size();a++) {
							String _val = options.getString(a);
							if(_bIsCADMaster && (_val.contains("STEP") || _val.contains("step")))
								lFormats3d.add("STEP");
							else
								lFormats3d.add(_val);
						}
					}
					else if(sOptionKey.equalsIgnoreCase("doFormat2D"))
					{
						for(int a=0;a<options.size();a++) {
							lFormats2d.add(options.getString(a));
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
	@SuppressWarnings("unchecked")
	public  JsonObject getDODetailsPayload(JsonObject jsonResult,List<String> lformats3D,List<String> lformats2D)
	{
		_logger.debug("XCAD DK: getDODetailsPayload : jsonResult>>"+jsonResult);
		JsonObjectBuilder _jsonPayloadBuilder = Json.createObjectBuilder();
		if(lformats3D.size()>0 || lformats2D.size()>0) {
			List<String> lComponentIDs = new ArrayList<String>();
			List<String> lDrawingIDs = new ArrayList<String>();
			
			JsonArray _JA = jsonResult.getJsonArray("result");
			for(int i=0;i<_JA.size();i++)
			{
				JsonArray _subJA = _JA.getJsonObject(i).getJsonArray("results");
				for(int j=0;j<_subJA.size();j++)
				{
					//{"modifier":"1.","parentid":"60d8n3r1646087612000nx6620955n1651260235","phasset":"","uri":"VPLMRAWDATASTORE:4Vj3BMGh7UfcIxmuPqTO3g==","filename":"30A00000.bmp","filesize":"43654.0","symbolictype":"Drawing","fileid":"1658258881653","revision":"01","phid":"E78n3r1626870886000n4d140239n1658271810","obid":"","iseditable":"true"}
					JsonObject result = _subJA.getJsonObject(j);
					if(result.containsKey("symbolictype"))
					{
						String symbTyp = result.getString("symbolictype");
						if(symbTyp != null && symbTyp.equalsIgnoreCase("3DRepresentation"))
						{
							if(result.containsKey("phid"))
							{
								String phid = result.getString("phid");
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
			JsonObjectBuilder _JOB = Json.createObjectBuilder();
			if(lComponentIDs.size()>0 || lDrawingIDs.size()>0)
			{
				JsonArrayBuilder _JAB_compids = Json.createArrayBuilder();
				
				for(String val:lComponentIDs)
					_JAB_compids.add(val);
				
				_JOB.add("componentids", _JAB_compids);
				
				JsonArrayBuilder _JAB_drwngids = Json.createArrayBuilder();
				
				for(String val:lDrawingIDs)
					_JAB_drwngids.add(val);
				_JOB.add("drawingids", _JAB_drwngids);
				_jsonPayloadBuilder.add("data", _JOB);
				
				JsonObjectBuilder _JOB_DOFormats = Json.createObjectBuilder();
				//lformats3D
				JsonArrayBuilder _JAB_doformat3d = Json.createArrayBuilder();
				for(String val:lformats3D)
					_JAB_doformat3d.add(val);
				_JOB_DOFormats.add("3d", _JAB_doformat3d);
				//lformats2D
				JsonArrayBuilder _JAB_doformat2d = Json.createArrayBuilder();
				for(String val:lformats2D)
					_JAB_doformat2d.add(val);
				_JOB_DOFormats.add("2d", _JAB_doformat2d);
				_jsonPayloadBuilder.add("doformats", _JOB_DOFormats);
			}
		}
		return _jsonPayloadBuilder.build();
	}
	
	
	/**
	 * This method will update the response of Entrypoint with Ids.
	 * EntryPoint Response : {"result":[]}
	 * Modified response : {"result":["results":["uuid1","uuid2"]]}
	 * @return <code>JsonObject</code>
	 */
	@SuppressWarnings("unchecked")
	public  JsonObject UpdateExpandResponseWithDOObjects(JsonObject jsonResultToUpdate , JsonArray jsonArrayOfIds)
	{
		JsonObjectBuilder _JOB = Json.createObjectBuilder();
		
		JsonArrayBuilder _JAB_Results = Json.createArrayBuilder();
		JsonObjectBuilder _JOB_results = Json.createObjectBuilder();
		
		JsonArrayBuilder _JA_resultsOrigs_entries = Json.createArrayBuilder();
		for(int i=0;i<jsonArrayOfIds.size();i++)
		{
			_JA_resultsOrigs_entries.add(jsonArrayOfIds.getJsonObject(i));
		}
		
		//build the result's first level elements
		Set<String> _first_keyList = jsonResultToUpdate.keySet();
		for(String key : _first_keyList)
		{
			if(!key.equals("result"))
				_JOB.add(key, jsonResultToUpdate.get(key));
		}
		JsonArray _JA_orig = jsonResultToUpdate.getJsonArray("result");
		
		//copy existing array's 0th entry to jsonobject builder while copying the entries to new builder from entrypoint response
		JsonObject _JA_orig_obj_0 = _JA_orig.getJsonObject(0);
		JsonArray _JA_resultsOrigs = _JA_orig_obj_0.getJsonArray("results");
		for(int k=0;k<_JA_resultsOrigs.size();k++)
		{
			_JA_resultsOrigs_entries.add(_JA_resultsOrigs.getJsonObject(k));
		}
		JsonObjectBuilder _JOB_0 = Json.createObjectBuilder();
		_JOB_0.add("results", _JA_resultsOrigs_entries);
		_JOB_0.add("structures", _JA_orig_obj_0.getJsonArray("structures"));
		_JAB_Results.add(_JOB_0);

		for(int i=1;i<_JA_orig.size();i++)
		{
			JsonObject _entry = _JA_orig.getJsonObject(i);
			Set<Map.Entry<String, JsonValue>> _original_keys = _entry.entrySet();
			for(Map.Entry<String, JsonValue> _key:_original_keys)
			{
				_JOB_results.add(_key.getKey(), _key.getValue());
			}
			
			_JAB_Results.add(_JOB_results);
		}
		_JOB.add("result", _JAB_Results);
		JsonObject _finaljSon = _JOB.build();
		return _finaljSon;
	}

}
