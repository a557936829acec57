/*
 * Runs one export as a background Job. The constructor binds to the Job named in the packed
 * arguments, so it must run before processExportJob. processExportJob parses the JSON request,
 * passes it to ENOXEJobImplHelper, and records progress and the final status on that Job. It then
 * notifies the requesting user.
 */
package com.lanvebex.xcadexport.job;

import com.lanvebex.xcadexport.exception.ENOXEException;
import com.lanvebex.xcadexport.notifications.ENOXENotification;
import com.lanvebex.xcadexport.util.ENOXEJSONUtil;
import com.matrixone.apps.domain.Job;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEJobImpl {
    private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
    private String strJobId = null;
    private static final String STR_JOB_ID = "Job ID";
    // Initialize Job Object
    private Job jobObj = new Job();
    
    /**
     * Initialize Job
     *
     * @param context
     * @param args
     * @throws Exception
     */
    public ENOXEJobImpl(Context context, String[] args) throws Exception {
        // The unpacked map must hold the id of an existing Job under "Job ID". The Job built by
        // the field initializer is replaced here.
        Map<?, ?> programMap = (Map<?, ?>) JPO.unpackArgs(args);
        strJobId = (String) programMap.get(STR_JOB_ID);
        jobObj = Job.getInstance(context, strJobId);
    }
    
    public void processExportJob(Context context, String[] args) throws Exception {
    	String strCurrentActivity = "Read Input Data";
        jobObj.setProgressPercent(0);
        String status = "Succeeded";
        String errorCode = "";
        String strTitle = "";
        
        // args[0] must hold the JSON request. It is read before the try, so a missing element
        // throws without finishing the Job or sending a notification.
        _log.debug("XCAD DATA Export Job Input : " + args[0]);
        
        try {
            jobObj.setCurrentActivity(strCurrentActivity);
            JsonReader jsonReader = Json.createReader(new StringReader(args[0]));
            JsonObject jsonIpObject = jsonReader.readObject();
            jobObj.setProgressPercent(5);
            strTitle = ENOXEJSONUtil.getTitleOption(jsonIpObject);
            ENOXEJobImplHelper jobImplHelper = new ENOXEJobImplHelper();
            jobImplHelper.processExportJob(context, jsonIpObject, jobObj);
            jobObj.setProgressPercent(100);
        } catch(Exception e) {
        	jobObj.setErrorMessage(e.getMessage());
        	// Only ENOXEException carries an error code. Any other failure leaves errorCode empty.
        	if(e instanceof ENOXEException) {
        		errorCode = ((ENOXEException)e).getErrorCode();
        	}
        	status = "Failed";
        	_log.error("XCAD Export Error:: ", e);
        	e.printStackTrace();
        	throw e;
        } finally {
        	// Runs on success and on failure, so the Job is closed as "Succeeded" or "Failed" and
        	// the notification is sent even when the exception is rethrown. strTitle stays empty
        	// if the failure came before the title was read.
        	jobObj.finish(context, status);
        	jobObj.setCurrentActivity("Sending 3DNotification");
        	ENOXENotification.sendExportJobStatusNotification(context, strJobId, strTitle, status, errorCode);
        } 
    }
}
