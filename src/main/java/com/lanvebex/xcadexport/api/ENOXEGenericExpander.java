/*
 * Implements every expander step for the general case, mostly by delegating. expand calls the
 * index-server expander and formats its output; completion and result conversion go to
 * ENOXECompletion, and properties and extra information go to ENOXEProperties. Two steps hold
 * their own rules: checkExpandedObjectsLimit rejects oversized results and
 * checkDifferentCadMasterObjectExist rejects results with another CAD master.
 * postProcessCompletion only copies the list, and subclasses override it to add type-specific
 * results.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.xcadexport.exception.ENOXEException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will contain the implementation common to all type of object
 *
 */
public class ENOXEGenericExpander implements ENOXEExpanderItf{

	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	
	@Override
	public JsonObject expand(Context context, ENOXERequest enoxRequest) throws Exception {
		_log.debug("ENOXEGenericExpander:expand started");
		
		boolean isIncludeDrawing = enoxRequest.getIncludeDrawingOption();
		String cadMaster = enoxRequest.getCADMaster();
		String objectType = enoxRequest.getObjectType();
		String appid = enoxRequest.getAppId();
		
		JsonArrayBuilder arrayObjectBuilder = Json.createArrayBuilder();
		
		JsonObject jsonExpandResult = ENOXEPSExpander.execute(context, enoxRequest);
		// The formatter expects an array of objects that each hold a "results" array, so the
		// single expand response is wrapped into a one-element array of that shape.
		arrayObjectBuilder.add(Json.createObjectBuilder().add("results", jsonExpandResult.getJsonArray("results")).build());
		_log.debug("ENOXEGenericExpander:expand jsonExpandResult " + jsonExpandResult);
		
		JsonObject fullExpandData = new ENOXEExpandResultFormatter().getFormattedExpandData(arrayObjectBuilder.build());
		
		JsonObjectBuilder builder = Json.createObjectBuilder();
		
		// JsonObjectBuilder.add rejects null String values, so the request must supply a CAD
		// master, an object type and an app id.
		builder.add("cadmaster", cadMaster);
		builder.add("type", objectType);
		builder.add("appid", appid);
		builder.add("incldrawing", isIncludeDrawing);
		builder.add("expandResult", fullExpandData);
		
		JsonObject finalData = builder.build();
		_log.debug("ENOXEGenericExpander:expand jsonExpandResult " + finalData);
		
		return finalData;
	}

	@Override	
	public void checkExpandedObjectsLimit(JsonObject jsonObjExpandResult) throws Exception {
		_log.debug("ENOXEGenericExpander:checkExpandedObjectsLimit started");
		
		// A null or empty object, or one without "results", skips the check instead of failing.
		if (jsonObjExpandResult != null && !jsonObjExpandResult.isEmpty() && jsonObjExpandResult.containsKey("results")){

			JsonArray results = jsonObjExpandResult.getJsonArray("results");
			if(results != null) {
				
				// Integer division halves the count: 7 entries give 3, and the call fails only
				// when this number is strictly above ENOXEConstants.iExportObjectLimit.
				int counterOfObject =  results.size()/2;
				_log.debug("Total objects for export request after expand : " + counterOfObject);

				if(counterOfObject > ENOXEConstants.iExportObjectLimit){
					throw new ENOXEException("XEError.ExportObjectLimitExceeded","Export data Objects limit exceeded");
				}
			}
		}
		_log.debug("ENOXEGenericExpander:checkExpandedObjectsLimit completed");
	}

	@Override
	public JsonObject updateExpandWithCompletionDetails(Context context, String cadFormatToExport, boolean isIncludeDrawing, JsonObject jsonObjExpandResult) throws Exception {
		_log.debug("ENOXEGenericExpander:updateExpandWithCompletionDetails started");
		
		JsonObject jsonObjCompletionResult = ENOXECompletion.updateExpandWithCompletionDetails(context, cadFormatToExport, isIncludeDrawing, jsonObjExpandResult);
		_log.debug("ENOXEGenericExpander:updateExpandWithCompletionDetails completed");
		
		return jsonObjCompletionResult;
	}

	@Override
	public List<ENOXEResult> getXEResultsFromCompletionResult(Context context, JsonObject jsonObjCompletionResult) throws Exception {
		_log.debug("ENOXEGenericExpander:getXEResultsFromCompletionResult started");
		
		List<ENOXEResult> enoxeResults = ENOXECompletion.getXEResultsFromCompletionResult(jsonObjCompletionResult);
		_log.debug("ENOXEGenericExpander:getXEResultsFromCompletionResult completed");
		return enoxeResults;
	}
	
	@Override
	public List<ENOXEResult> postProcessCompletion(Context context, IENOXContext enoxCtx, List<ENOXEResult> enoxeResults) throws Exception {
		_log.debug("ENOXEGenericExpander:postProcessCompletion started");
		
		// Returns a new list holding the same result objects, so callers can add or remove entries
		// without changing the input list.
		List<ENOXEResult> returnResults = new ArrayList<>();
		returnResults.addAll(enoxeResults);
		
		_log.debug("ENOXEGenericExpander:postProcessCompletion completed");
		return returnResults;
	}
	
	@Override
	public List<ENOXEResult> updateResultWithProperties(IENOXContext enoxCtx, List<ENOXEResult> enoxeResultsData) throws Exception {
		_log.debug("ENOXEGenericExpander:updateResultWithProperties started");
		
		List<ENOXEResult> returnResults = ENOXEProperties.getProperties(enoxCtx, enoxeResultsData);
		_log.debug("ENOXEGenericExpander:updateResultWithProperties completed");
		return returnResults;
	}
	
	@Override
	public void checkDifferentCadMasterObjectExist(List<ENOXEResult> enoxeResultsData, String enoxCADMaster) throws Exception {
		_log.debug("ENOXEGenericExpander:checkDifferentCadMasterObjectExist started");
		
		// A null or empty requested CAD master turns the check off.
		if(enoxCADMaster != null && !enoxCADMaster.isEmpty()) {
			
			for(ENOXEResult res : enoxeResultsData) {
				
				String cadLinkType = res.getCADLinkType();
				String cadMaster = res.getCADMaster();
				String physid = res.getPhysicalId();
				
				// A result passes when it has a non-empty CAD link type or a CAD master equal to
				// the requested one, and the first other result throws. For example, with
				// requested master X, a result with no link type and master Y fails.
				if((cadLinkType != null && !cadLinkType.isEmpty()) || (cadMaster != null && !cadMaster.isEmpty() && cadMaster.equals(enoxCADMaster))) {
					
				} else {
					_log.debug(physid + " Object has different cad master attribute value");
					throw new ENOXEException("XEError.DifferentCADMasterInStructure", "Different CAD Format object available in structure");
				}
			}
		}
		_log.debug("ENOXEGenericExpander:checkDifferentCadMasterObjectExist completed");
	}

	@Override
	public JsonObject getAdditionalInformation(Context context, IENOXContext enoxCtx, List<ENOXEResult> enoxeResults, JsonObject jsonObjCompletionResult) throws Exception {
		_log.debug("ENOXEGenericExpander:getAdditionalInformation started");
		
		ENOXEProperties properties = new ENOXEProperties();
		JsonObject returnVal = properties.getAdditionalInformation(context, enoxCtx, enoxeResults, jsonObjCompletionResult);
		_log.debug("ENOXEGenericExpander:getAdditionalInformation completed");
		return returnVal;
	}
}
