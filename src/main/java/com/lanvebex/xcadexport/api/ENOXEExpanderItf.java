/*
 * Declares the steps an export expander offers: expanding a request, checking the expanded size,
 * completing the expand result and turning it into ENOXEResult objects, post-processing, adding
 * properties, checking CAD master consistency and gathering extra information. Each method
 * declares throws Exception, so any step may stop the export.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import jakarta.json.JsonObject;

import java.util.List;

import matrix.db.Context;

/**
 * This interface will have the list of actions available to expand the data
 *
 */
public interface ENOXEExpanderItf {

	public JsonObject expand(Context context, ENOXERequest enoxRequest) throws Exception;
	
	public void checkExpandedObjectsLimit(JsonObject jsonObjExpandResult) throws Exception;
	
	public JsonObject updateExpandWithCompletionDetails(Context context, String cadFormatToExport, boolean isMultiCadData, JsonObject jsonObjExpandResult) throws Exception;
	
	public List<ENOXEResult> getXEResultsFromCompletionResult(Context context, JsonObject jsonObjExpandResult) throws Exception ;

	public List<ENOXEResult> postProcessCompletion(Context context, IENOXContext enoxCtx, List<ENOXEResult> enoxeResults) throws Exception;

	public List<ENOXEResult> updateResultWithProperties(IENOXContext enoxCtx, List<ENOXEResult> enoxeResultsData) throws Exception;
	
	public void checkDifferentCadMasterObjectExist(List<ENOXEResult> enoxeResultsData, String cadMaster) throws Exception;

	public JsonObject getAdditionalInformation(Context context, IENOXContext enoxCtx, List<ENOXEResult> enoxeResultsData, JsonObject jsonObjExpandResult) throws Exception;

}
