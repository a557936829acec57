/*
 * Submits an export request, either as a local background job or by forwarding it to a remote
 * export service, depending on the context's tenant. On the local path, checkJobExists first looks
 * for the current user's active export jobs whose stored arguments share a selected id with the
 * request; if one is found, no job is created. On the remote path, the request goes through the
 * REST utility, and buildSRVResponse turns the service's reply into a response or an
 * ENOXEException. Every response it builds carries no-cache.
 */
package com.lanvebex.xcadexport.helper;

import com.lanvebex.xcad.restinfra.ENOXCADRestRequestUtil;
import com.lanvebex.xcad.restinfra.ENOXCADRestServiceManager;
import com.lanvebex.xcadexport.exception.ENOXEException;
import com.lanvebex.xcadexport.util.ENOXEJSONUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEJobCreationHelper {

    private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

    /**
     * Class and method the background job runs; the job gets the whole request JSON as its only
     * argument.
     */
    private final static String  XE_JOB_IMPL_CLASS = "com.lanvebex.xcadexport.job.ENOXEJobImpl";
    private final static String  XE_JOB_IMPL_METHOD ="processExportJob";
    /**
     * Shared by all instances and built with no configuration. checkJobExists uses it to parse the
     * arguments stored on each job.
     */
    private static final JsonReaderFactory _jsonReaderFactory = Json.createReaderFactory(null);

    public Response createExportJob(Context context,JsonObject requestJSON, HttpServletRequest httpServletRequest) throws Exception  {
        // Start time for the elapsed-nanoseconds value written to the debug log on both paths.
        long currentTime = System.nanoTime();

		/*
		 * Get tenant
		 */
		String tenant = context.getTenant();

		// The local job path is used when the tenant is null, empty, or equals "OnPremise" in any
		// letter case; every other tenant goes to the remote service.
		if ((tenant == null) || tenant.isEmpty() || "OnPremise".equalsIgnoreCase(tenant)) {			
			//Check if job exists for this export request
			boolean hasSimilarJob = checkJobExists(context, ENOXEJSONUtil.getComputedSelectedIdsFromJson(requestJSON));

			// A duplicate is reported as HTTP 200 with status "success" plus an errorcode, whereas
			// the remote path reports a duplicate by throwing ENOXEException.
			if (hasSimilarJob) {
				JsonObjectBuilder responseBuilder = Json.createObjectBuilder();
                responseBuilder.add("status", "success");
                responseBuilder.add("errorcode", ENOXEException.similarExportDataJobExists_ErrorCode);
			
				return Response.status(HttpServletResponse.SC_OK)
						.entity(responseBuilder.build().toString())
						.cacheControl(CacheControl.valueOf("no-cache"))
						.build();
			}
			
			String jobTitle = ENOXEJSONUtil.getTitleOption(requestJSON);
			// checkJobExists later reads the ProgramArguments attribute of existing jobs,
			// URL-decodes it and parses it as this request JSON to compare selected ids.
			String[] args = new String[] { requestJSON.toString() };
			Job exportJob = new Job(XE_JOB_IMPL_CLASS, XE_JOB_IMPL_METHOD, args, false);
			// This is the same symbolic type checkJobExists resolves through PropertyUtil, so jobs
			// created here are found by later duplicate checks.
			exportJob.setJobType("type_ENOXCADExportJob");
			exportJob.setTitle(jobTitle);
			exportJob.createAndSubmit(context);			
			exportJob.setStartDate(context);						
			
			JsonObject successJSON = ENOXEJSONUtil.createSuccessJson("xcad.export.ExportRequestSubmitted");
		 	Response response = Response.status(HttpServletResponse.SC_OK)
		 							.entity(successJSON.toString())
		 							.cacheControl(CacheControl.valueOf("no-cache"))
		 							.build();
		 	long timeTaken = System.nanoTime() - currentTime;
		_log.debug("ENOXEJobCreationHelper:createExportJob timeTaken: " + timeTaken);
		 	return response;
			
		} else {
			ENOXCADRestServiceManager serviceManager = new ENOXCADRestServiceManager(context,
					httpServletRequest.getSession(false));
            JsonObject jsonSRVResult = null;
            try {
                jsonSRVResult = ENOXCADRestRequestUtil
                        .sendToExportService(context, serviceManager, requestJSON);
            } catch (Exception e) {
                String errorMsg = e.getMessage();
                // Only this exact message is turned into the URL-retrieval error code; any other
                // exception is rethrown unchanged.
                if("Unable to retrieve xcaddataprocessor service url".equals(errorMsg)) {
                	throw new ENOXEException(ENOXEException.UnableToRetreiveXDPServiceUrl_ErrorCode, errorMsg);
                } else {
                	throw e;
                }
                
            }

		 	Response response = buildSRVResponse(context, jsonSRVResult);
		 	long timeTaken = System.nanoTime() - currentTime;
        _log.debug("ENOXEJobCreationHelper:createExportJob timeTaken: " + timeTaken);
		 	return response;
			
		}		
	}




    /**
     * Expects a map with an integer "statusCode" and a string "entity" that holds JSON with
     * "status" and, on failure, "errorcode". For example,
     * {"statusCode":200,"entity":"{\"status\":\"success\"}"} yields a 200 response with the
     * submitted-request message.
     */
    private Response buildSRVResponse(Context context, JsonObject jsonSRVResult) throws Exception {

        _log.debug("ENOXEJobCreationHelper:buildSRVResponse  jsonSRVResult: " + jsonSRVResult);

        if ((jsonSRVResult == null) || jsonSRVResult.isEmpty() ||
        		!jsonSRVResult.containsKey("statusCode")) {
		    throw new ENOXEException(ENOXEException.failedToSubmitRequest_ErrorCode,
			        "Failed to submit request");
	    } else if (jsonSRVResult.getInt("statusCode") != HttpServletResponse.SC_OK) {
         throw new ENOXEException(ENOXEException.failedToSubmitRequest_ErrorCode,
					"Failed to submit request");
	    }

        // JsonObject.getString throws if "entity" is absent or is not a string.
        String responseBody = jsonSRVResult.getString("entity");
        JsonReader reader = Json.createReader(new StringReader(responseBody));
        JsonObject jsonResult = reader.readObject();
        reader.close();

        if (!jsonResult.containsKey("status"))
            throw new ENOXEException(ENOXEException.failedToSubmitRequest_ErrorCode,
                    "Failed to submit request");

        JsonObject successJSON;
		if (jsonResult.getString("status").equals("success")) {
            successJSON = ENOXEJSONUtil.createSuccessJson("xcad.export.ExportRequestSubmitted");
            return Response.status(HttpServletResponse.SC_OK).entity(successJSON.toString())
                    .cacheControl(CacheControl.valueOf("no-cache")).build();
		} else {
	    	 // A failure whose errorcode contains "already exists" becomes the similar-job
	    	 // exception. Any other failure returns a bare 500 with no body, and a missing
	    	 // errorcode makes getString throw.
	    	 if(jsonResult.getString("errorcode").contains("already exists")) {
				 throw new ENOXEException(ENOXEException.similarExportDataJobExists_ErrorCode,
	    			        "Similar Export Data Job Request Exists");
	    	 }else {
             return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
	    	 }
        }

    }

	/**
	 * Returns true when any active export job of the current user shares at least one selected id
	 * with the request. An empty selectedIds list always gives false.
	 */
	public boolean checkJobExists(Context context, List<String> selectedIds) throws Exception {
		_log.debug("ENOXEJobCreationHelper:checkJobExists");
		long currentTime = System.nanoTime();
		boolean jobExists = false;		
		String loggedInUser = context.getUser();	
		// Symbolic names are resolved to the actual schema names before they are used in the type
		// filter and the attribute select.
		String exportJobTypeName = PropertyUtil.getSchemaProperty(context, "type_ENOXCADExportJob");
		String programArgsAttrName = PropertyUtil.getSchemaProperty(context, "attribute_ProgramArguments");
		
		StringList selectList = new StringList();
		selectList.add("id");
		selectList.add("current");						
		selectList.add("attribute["+programArgsAttrName+"]");
		
		StringBuilder sbQryString = new StringBuilder();
		// Only jobs still Submitted, Running or Created count, so finished jobs never block a new
		// request.
		sbQryString.append("(current==Submitted || current==Running || current==Created)");
		
		// The owner argument limits the search to the logged-in user's jobs; name, revision and
		// vault are wildcards.
		MapList mlObjs = DomainObject.findObjects( context, 
							exportJobTypeName, 
						    "*",
						    "*",
						    loggedInUser, 
						    "*", 
						    sbQryString.toString(),
						    false,
						    selectList );
		
		
		
		for (int i = 0; i < mlObjs.size(); i++) {
			Map<String, String> mpObj = mlObjs.get(i);
			String programArgValue = mpObj.get("attribute["+programArgsAttrName+"]");
			// Jobs with no stored arguments are skipped; malformed JSON in the arguments makes the
			// whole check throw.
			if(programArgValue != null && !programArgValue.isEmpty()) {
				programArgValue = URLDecoder.decode(programArgValue, StandardCharsets.UTF_8.toString());
				JsonObject programArgJson = _jsonReaderFactory.createReader(new StringReader(programArgValue)).readObject();
				List<String> jobObjectIds = ENOXEJSONUtil.getComputedSelectedIdsFromJson(programArgJson);
				
				// One shared id is enough. For example, request ids [A, B] against job ids [B, C]
				// finds B and returns true.
				for (String input : selectedIds) {
					if(jobObjectIds.contains(input)) {
						jobExists = true;
						break;
					}
				}
				
				// The inner break leaves only the id loop, so this second break stops the scan of
				// the remaining jobs.
				if (jobExists)
					break;
						
			}					
		}
		
		long timeTaken = System.nanoTime() - currentTime;
		_log.debug("ENOXEJobCreationHelper:checkJobExists result: " + jobExists);
		_log.debug("ENOXEJobCreationHelper:checkJobExists timeTaken: " + timeTaken);
		
		return jobExists;
	}

}
