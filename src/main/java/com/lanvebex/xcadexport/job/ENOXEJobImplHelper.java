/*
 * Does the export work for one job. It expands the requested data, completes it and builds a CSV
 * report in a fresh temporary directory. It downloads the files there, optionally adds derived
 * outputs, and zips the result. The zip files are checked into a new Document that is linked to
 * the Job. processExportJob fills the zip name and format lists that exportData reads, so it must
 * run first. Progress moves from 10 to 50 to 95, and the caller sets 100.
 */
package com.lanvebex.xcadexport.job;

import com.lanvebex.xcadexport.api.ENOXEItf;
import com.lanvebex.xcadexport.factory.ENOXEFactory;
import com.lanvebex.xdp.fileexport.XDPFileDownloadController;
import com.lanvebex.xdp.fileexport.XDPFileDownloadExecutor;
import com.lanvebex.xdp.utility.XDPCOReportUtility;
import com.lanvebex.xdp.utility.XDPDOUtility;
import com.lanvebex.xdp.utility.XDPZipFileUtility;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.FrameworkUtil;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.FcsSupport;
import matrix.db.RelationshipType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEJobImplHelper {
    
    private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
    private static final String STR_TYPE = "type";
    private static final String STR_POLICY = "policy";
    private static final String STR_VERSION_DESC = "Created in XCAD Export Package";
    /**
     * Set by processExportJob and read by exportData, so each helper instance holds the state of
     * one job.
     */
    private String zipFilename = "";
    private boolean isDOFormatSelected = false;
    private List<String> l3DDOFormats = new ArrayList<>();
	private List<String> l2DDOFormats = new ArrayList<>();

    /**
     * Process Export of CAD Data
     *
     * @param context
     * @param jsonIpObject
     * @param jobObj
     * @throws Exception
     */
    public void processExportJob(Context context, JsonObject jsonIpObject,
            Job jobObj) throws Exception {

    	int iProgressPercent=10;
    	String sProgressMsg = "Get Exportable Data";

        updateJobProgress(jobObj, iProgressPercent, sProgressMsg);

        ENOXEItf enoxeItf= ENOXEFactory.getExportImpl();

        JsonObject jsonExpandResult = enoxeItf.executeExpand(context, jsonIpObject);
        _log.debug("ENOXEJobImplHelper: processExportJob  jsonExpandResult: " + jsonExpandResult);
        // Completion works on the "result" array of the expand response, not on the whole
        // response.
        JsonObject jsonCompletionResult = enoxeItf.executeCompletion(context, jsonExpandResult.getJsonArray("result"));
        _log.debug("ENOXEJobImplHelper: processExportJob  jsonCompletionResult: " + jsonCompletionResult);

        iProgressPercent=50;
        sProgressMsg = "Download Data";

        updateJobProgress(jobObj, iProgressPercent, sProgressMsg);

        XDPDOUtility doUtil = new XDPDOUtility(_log);
		// The two lists are passed in to be filled. The returned flag alone decides whether
		// exportData fetches derived outputs.
		isDOFormatSelected = doUtil.getListOfDOFormatsSelected(jsonIpObject,l3DDOFormats,l2DDOFormats);
		
        zipFilename = getZipFileName(jsonIpObject);

        exportData(context, jsonCompletionResult, jobObj);
        updateJobProgress(jobObj, 95, null);
    }

    /**
     * Export Data
     *
     * @param context
     * @param jsonCompletionResult
     * @param jobObj
     * @throws Exception
     */
    private void exportData(Context context, JsonObject jsonCompletionResult, Job jobObj) throws Exception {
        long timestart = System.nanoTime();
        String strTmpDirFullPath = null;

        // Becomes true only after the directory exists, so the finally block never deletes a path
        // when createTempDirectory threw.
        boolean createTmpDir = false;

        try {
        	
        	strTmpDirFullPath = createTempDirectory(context);
            createTmpDir = true;

            XDPCOReportUtility coReportUtil = new XDPCOReportUtility(_log);
            JsonObject jsonCOResult = coReportUtil.createCSVReport(jsonCompletionResult, strTmpDirFullPath);
            _log.debug("ENOXEJobImplHelper: exportData >> jsonCOResult: " + jsonCOResult);

            XDPFileDownloadController fDownloadController = new XDPFileDownloadController(_log);

            fDownloadController.downloadFiles(context, jsonCOResult, strTmpDirFullPath);

            if(isDOFormatSelected) {
                
                _log.debug("ENOXEJobImplHelper: exportData 3DDOFormats=" + l3DDOFormats + "\nl2DDOFormats=" + l2DDOFormats);
                
                // Derived-output handling has its own try, so any failure in it is logged and
                // swallowed. The export then carries on with only the main files.
                try {
                	XDPDOUtility doUtil = new XDPDOUtility(_log);		
                	JsonObject joDODetailsRequest = doUtil.getDODetailsPayload(jsonCompletionResult, l3DDOFormats, l2DDOFormats);
			        _log.debug("ENOXEJobImplHelper->exportData doDetailsPayload="+joDODetailsRequest);
			        JsonObject joDODetailsResponse = ENOXEFactory.getExportImpl().getDODetails(context, joDODetailsRequest);
			        _log.debug("ENOXEJobImplHelper->exportData joDODetailsResponse="+joDODetailsResponse);
			        // Downloads happen only when status equals "success" (in any case) and there
			        // is at least one component or drawing. A missing "status" key throws into the
			        // catch below.
			        if(joDODetailsResponse.getString("status").equalsIgnoreCase("success")) {
				        JsonObject joDOData = joDODetailsResponse.getJsonObject("data");
				        if(joDOData.getJsonArray("components").size()>0 || joDOData.getJsonArray("drawings").size()>0) {	
					        JsonArray objectsArray = coReportUtil.addDODetailsInCSVReport(joDOData, strTmpDirFullPath);	
						    JsonArray tickets = joDOData.getJsonArray("tickets");
						    // Each ticket downloads its own files. lFilePath repeats the temp
						    // directory once per filename so both lists stay the same length:
						    // three filenames give three copies of the path.
						    for (int k = 0; k < tickets.size(); k++) {
								List<String> lFileNames=new ArrayList<String>();
								List<String> lFilePath=new ArrayList<String>();
								JsonObject ticket = tickets.getJsonObject(k);
								JsonArray filenames = ticket.getJsonArray("filenames");
								for (int i = 0; i < filenames.size(); i++) {
									lFileNames.add(filenames.getString(i));
									lFilePath.add(strTmpDirFullPath);
								}
								_log.debug("DO file download strTmpDirFullPath="+strTmpDirFullPath+"\nlFileNames="+lFileNames);
								XDPFileDownloadExecutor fileDownloadExecutor = new XDPFileDownloadExecutor(context, strTmpDirFullPath, _log);
								fileDownloadExecutor.fileDownload(ticket, lFilePath, lFileNames);
						    }
						    // Replacing jsonCOResult is what makes the zip step below include the
						    // derived objects.
						    jsonCOResult = doUtil.updateExpandResponseWithDOObjects(jsonCOResult,objectsArray);
				        }
			        }
			        
	    		}catch(Exception e) {
	    			_log.debug("Error occuring during Derived outputs handling: " + e.getMessage()+e);
	    			e.printStackTrace();
	    		}
            }
                    
            _log.debug("Final Expand objects to zip jsonCOResult=" + jsonCOResult);
            
            XDPZipFileUtility zUtil = new XDPZipFileUtility(_log);
            List<String> zipPathList = zUtil.createZip(jsonCOResult, strTmpDirFullPath, zipFilename);
            // The zip name doubles as the Document title. An empty title from getZipFileName
            // passes through unchanged.
            String docId = createDocument(context, zipFilename, zipPathList);
            
            jobObj.addRelatedObject(context, new RelationshipType(
                    DomainConstants.RELATIONSHIP_REFERENCE_DOCUMENT),
                    Boolean.FALSE, docId);
            
        } catch(Exception e) {
        	_log.error("XCAD Export Error:: ", e);
        	throw e;
        } finally {
            // Runs after the check-in, so the zip files have already been uploaded when the
            // directory is removed.
            if(createTmpDir && strTmpDirFullPath != null && !strTmpDirFullPath.isEmpty()) {
                File strTmpDirFullPathFile = new File(strTmpDirFullPath);
                deleteDir(strTmpDirFullPathFile);
            }
        }
        // Reached only when no exception escaped, so failed runs log no timing.
        long timeend = System.nanoTime();
        _log.debug("ENOXEJobImplHelper:exportData timeTaken: " + (timeend - timestart));
    }

    /**
     * Update Job progress
     *
     * @param jobObj
     * @param iProgressPercent
     * @param sCurrentActivity
     */
    private void updateJobProgress(Job jobObj, int iProgressPercent, String sCurrentActivity) {
        // Both bounds are exclusive: 95 is stored, but 0 and 100 are ignored. A null or empty
        // activity keeps the previous one.
        if(iProgressPercent > 0 && iProgressPercent < 100) {
            jobObj.setProgressPercent(iProgressPercent);
        }
        if(sCurrentActivity != null && !sCurrentActivity.isEmpty()) {
            jobObj.setCurrentActivity(sCurrentActivity);
        }
    }

    /**
     * Create temporary directory
     *
     * @param context
     * @return
     * @throws Exception
     */
    private String createTempDirectory(Context context) throws Exception{

        _log.debug("Creating temporary directory...");

        String strParentDirPath = "";

        String isODT = System.getenv("ODT_MODE");
        String odtTempDir = System.getenv("ADL_ODT_TMP");
        
        // ODT_MODE must be exactly "TRUE" (case-sensitive here) and ADL_ODT_TMP must be non-empty.
        // Otherwise the parent is the MATRIXINSTALL value joined with the context workspace path.
        if(isODT != null && !isODT.isEmpty() && isODT.equals("TRUE") && odtTempDir != null && !odtTempDir.isEmpty()) {
        	strParentDirPath = odtTempDir;
        } else {
        	strParentDirPath = Environment.getValue(context, "MATRIXINSTALL") +
                    File.separator + context.getWorkspacePath();
        }
        
        _log.debug("Parent directory path : " + strParentDirPath);

        // A random UUID keeps jobs from sharing a directory. The path ends with a separator, and
        // mkdir creates only the last level, so the parent must already exist.
        String strTmpDirFullPath = strParentDirPath + File.separator +
                UUID.randomUUID().toString() + File.separator;

        File fTmpDir = new File(strTmpDirFullPath);
        if (!fTmpDir.isDirectory()) {
            boolean flag = fTmpDir.mkdir();
            _log.debug("Temporary creation status : " + flag);
            if(!flag) {
                throw new Exception("Unable to create directory");
            }
        }

        _log.debug("Created Temporary directory : " + strTmpDirFullPath);
        return strTmpDirFullPath;
    }

    /**
     * Delete Directory
     *
     * @param dir
     */
    private void deleteDir(File dir) {
        // listFiles returns null for a plain file, which ends the recursion. Children are removed
        // first because a non-empty directory cannot be deleted. Failed deletes are ignored.
        File[] files = dir.listFiles();
        if(files != null) {
            for (final File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    /**
     * Create Document
     *
     * @param context
     * @param title
     * @param zipPath
     * @return
     * @throws Exception
     */
    private String createDocument(Context context, String title, List<String> zipPath) throws Exception{

        _log.debug("Creating document...");
        long timestart = System.nanoTime();
        // Resolves the admin aliases of the Document type and policy. autoName then creates a new
        // Document object and returns its id.
        String alias_Doc = FrameworkUtil.getAliasForAdmin(context, STR_TYPE, DomainObject.TYPE_DOCUMENT, true);
        String alias_Policy = FrameworkUtil.getAliasForAdmin(context, STR_POLICY, DomainObject.POLICY_DOCUMENT, true);
      	String docId = FrameworkUtil.autoName( context,alias_Doc,alias_Policy);
		DomainObject docObj = DomainObject.newInstance(context,docId);
		
     // Set the title.
        docObj.setAttributeValue(context, DomainConstants.ATTRIBUTE_TITLE, title) ;
        
        CommonDocument domDoc = new CommonDocument(docObj);

        Map<String,String> attrMap = new HashMap<String, String>();
        // Each non-empty path with a file name gets a new version named after the file. The file
        // is then checked in, in generic format, from its own parent directory. An empty list
        // leaves a Document with only a title.
        for(String sZipPath : zipPath){
            if(sZipPath != null && !sZipPath.isEmpty()) {
                File zipPathFile = new File(sZipPath);
                String filename = zipPathFile.getName();
                String dirPath = zipPathFile.getParent();
                if(filename != null && !filename.isEmpty()) {
                    domDoc.createVersion(context, STR_VERSION_DESC, filename, attrMap);
                    FcsSupport.fcsCheckin(docId, context, true, true, DomainConstants.FORMAT_GENERIC, 
                                                                           "", filename, dirPath);

                }
            }
        }

        _log.debug("Created document with files...");

        long timeend = System.nanoTime();
        _log.debug("ENOXEJobImplHelper:createDocument timeTaken: " + (timeend - timestart));

        return docId;
    }
    /**
     * Get Zip File Name based on title of the Options Section
     *
     * @param jInputData
     * @return
     */
    private String getZipFileName(JsonObject jInputData) {
    	// Returns "" when no option has key "title" with a non-empty value. The "options" array
    	// must exist, and each option needs a string "key", since getString throws otherwise.
    	String title = "";
	    JsonArray jOptions = jInputData.getJsonArray("options");
	    for (int i = 0; i < jOptions.size(); i++) {
	        JsonObject joOption = jOptions.getJsonObject(i);
	        String optionKey = joOption.getString("key");
	        if("title".equals(optionKey)) {
	            String titleValue = joOption.getString("value");
	            if (null != titleValue && !titleValue.isEmpty()) {
	            	// Two passes: "a<>bé" becomes "a<>b_" after the first and "a_b_" after the
	            	// second. Each run collapses to a single underscore.
	            	titleValue=titleValue.replaceAll("[^\\x20-\\x7e]+", "_");//removing non printable asci chars
	            	title = Pattern.compile("[\\?\\*\\/<>:\\\\\\|\\\"]+", Pattern.UNICODE_CASE | Pattern.COMMENTS | Pattern.CASE_INSENSITIVE).matcher(titleValue).replaceAll("_");
					// Caps the name at 206 characters. The first non-empty title option wins
					// because of the break.
					if (title.length() > 206) {
						title = title.substring(0, 206);
					}
	                break;
	            }
	        }
	    }
	    return title;
    }
}
