package com.lanvebex.xdp.fileexport;

import com.lanvebex.xcadexport.exception.ENOXEException;
import com.lanvebex.xdp.bean.itf.IXDPXCADObject;
import com.lanvebex.xdp.factory.XDPXCADObjectFactory;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import matrix.db.Context;

import org.slf4j.Logger;

/*
 * Controller class to handle bulk export of files from 3DS. Files of a file bundle are checked out as a zip in a single
 * FcsClient.checkout() call. File bundles (zip) are created based on max file bundle size and downloaded
 * by a thread pool
 */

public class XDPFileDownloadController {
	/**
	 * This is 500,000,000 bytes in decimal units; the 5% retry allows up to 525,000,000.
	 */
	private final double dFileBundleSize = 500000000; //max allowable size of file bundle in bytes. 500MB
	private Logger _logger;
	private final int FILE_DOWNLOAD_THREAD_POOL_SIZE = 3;
		
	public XDPFileDownloadController(Logger ilogger) {
		_logger = ilogger;
	}
	
	/**
	 * 
	 * Algorithm : Max Recursion Depth is 1. It prepares file bundle based on maximum file bundle size 
	 * needed to download requested models/ files 
	 * 
	 * Sort all files based on file size 
	 * get total number of file bundles based on highest file size 
	 * sum/maxbundlesize
	 * 
	 * start creating file bundles by sequentially filling files up to maximum file bundlebundles.
	 * Always use lower file bundle index to add files first
	 * 
	 * @param lFiles Set IXDPXCADObject - list of  unique and valid files to be downloaded
	 * 
	 * @return List of file bundles
	 */	
	private List<XDPFileBundle> prepareFileBundleContents(Set<IXDPXCADObject>lFiles, long iNo_of_file_bundles) {
		// First-fit decreasing. Example with two bundles and files of 400, 300 and 200 MB: 400
		// opens bundle 0. 300 would overflow it and opens bundle 1. 200 would make bundle 0 600
		// MB, so it joins bundle 1 at exactly 500 MB.
		List<XDPFileBundle> lFileBundleList = null;
		// Index of the last bundle created. Bundles are created lazily, so it always equals the
		// list size minus one.
		int iCurrentLastFileBundleIndex = -1;
		List<IXDPXCADObject>  sortedFiles = new ArrayList<IXDPXCADObject>(lFiles);
		//sort files in descending order of file size
		Collections.sort(sortedFiles, new Comparator<IXDPXCADObject>() {
		    @Override
			    public int compare(IXDPXCADObject cadObject1, IXDPXCADObject cadObject2)
		    {
		    	// Negation gives descending size, so large files are placed while every bundle
		    	// still has room.
		    	return -Double.compare(Double.parseDouble(cadObject1.getFilesize()), Double.parseDouble(cadObject2.getFilesize()));
		    }
		    });
		_logger.debug("prepareFileBundleContents:: sorted on file objects " + sortedFiles);
		lFileBundleList = new ArrayList<XDPFileBundle>((int) iNo_of_file_bundles);
		int iBundleIndex = 0;
		for(IXDPXCADObject dbFileObject : sortedFiles) {
			boolean isFileAddedToBundle = false;
			//try and add file to bundles from lower index to higher index
			for(iBundleIndex = 0; iBundleIndex< iNo_of_file_bundles; ++iBundleIndex) {
				XDPFileBundle fileBundle = null;
				if(iCurrentLastFileBundleIndex < iBundleIndex) {
				  fileBundle = new XDPFileBundle();
				  lFileBundleList.add(fileBundle);
				  //update the current last bundle index
				  iCurrentLastFileBundleIndex++;
				} else {
					fileBundle = lFileBundleList.get(iBundleIndex);
				}
				if(fileBundle.isFitInBundle(dbFileObject, dFileBundleSize)) {
					fileBundle.addXCADFile(dbFileObject);
					isFileAddedToBundle =  true;
					break;
				}
			}
			if(!isFileAddedToBundle) {
				//retry once with a 5% tolerance on the max file bundle size
				for(iBundleIndex = 0; iBundleIndex< iNo_of_file_bundles; ++iBundleIndex) {
					// Reaching here means the first loop tried every index without a match, so all
					// iNo_of_file_bundles bundles exist and get() stays in range.
					XDPFileBundle fileBundle = lFileBundleList.get(iBundleIndex);
					
					if(fileBundle.isFitInBundle(dbFileObject, dFileBundleSize+(dFileBundleSize*0.05))) {
						//this file bundle can accommodate the file size processed
						fileBundle.addXCADFile(dbFileObject);
						isFileAddedToBundle =  true;
						break;
					}
				}
			}
			if(!isFileAddedToBundle) {
				//last resort, add a brand new file bundle to accommodate the file
				_logger.debug("prepareFileBundleContents:: last resort, adding "+ dbFileObject+ " to new file bundle");
				XDPFileBundle fileBundle = new XDPFileBundle();
				  lFileBundleList.add(fileBundle);
				  fileBundle.addXCADFile(dbFileObject);
				  // Both counters grow so later files also try the new bundle. A file over 525 MB
				  // always ends here and sits alone in a bundle above the limit.
				  iNo_of_file_bundles++;
				  iCurrentLastFileBundleIndex++;
			}
		}
		return lFileBundleList;
	}
	
	/**
	 * Creates and manages thread pool.
	 * Each thread works independently to download and process a given file bundle
	 * @param context Context
	 * @param lModels JsonObject - BOM
	 * @param sFileDirectory String- File download directory
	 * @throws Exception
	 */	
	public void downloadFiles(Context context, JsonObject lModels, String sFileDirectory ) throws Exception{
		long startTime = System.nanoTime();
		try {
			Set<IXDPXCADObject> lFiles = new HashSet<IXDPXCADObject>();
			double dTotalFileSize =0;
			JsonArray lResult = lModels.getJsonArray("result");
			for (int i = 0; i < lResult.size(); i++) {
				//for given model fetch repphids from 3DS Space
				JsonArray lResJO = lResult.getJsonObject(i).getJsonArray("results");

				for (int j = 0; j < lResJO.size(); j++){
					JsonObject xcadObj = lResJO.getJsonObject(j);
					if(xcadObj.containsKey("validfile") && xcadObj.getBoolean("validfile")) {
						IXDPXCADObject fileObject = XDPXCADObjectFactory.getXDPXCADObject(xcadObj, _logger);
						// A file equal to one already in the set is neither kept nor counted
						// again.
						if(lFiles.add(fileObject)) { //considering only for unique files for computing size.
							dTotalFileSize += Double.parseDouble(fileObject.getFilesize());
						}
					}	
				}
			}
			_logger.debug("total file size "+ dTotalFileSize + "; Max file bundle size " + dFileBundleSize);
			// For example, 1.2e9 bytes gives ceil(2.4) = 3. A total size of zero gives 0, and the
			// last-resort branch then creates bundles as needed.
			long iTotalNo_of_FileBundles = Math.round(Math.ceil(dTotalFileSize/dFileBundleSize)); //this is the maximum possible number
																								//of file bundless
			_logger.debug("no. of file bundle "+ iTotalNo_of_FileBundles);		
			//not more bundles than unique files; start with one bundle and create more as required
			if(iTotalNo_of_FileBundles >=   lFiles.size()) {
				_logger.debug("total unique files to download "+ lFiles.size() +
						"; resetting no of file bundle to 1, create file bundle as & when required");
				// For example, two 450 MB files give an estimate of 2. One bundle is started and
				// the last-resort branch adds the other.
				iTotalNo_of_FileBundles = 1;
			}
			/* prepare file buckets based on the estimated number. And at the bucket creation time if no of buckets exceeds the 
			 estimate, that's ok*/
			List<XDPFileBundle> lFileBundles = prepareFileBundleContents(lFiles, iTotalNo_of_FileBundles);
			
			int iThreadPoolSize = FILE_DOWNLOAD_THREAD_POOL_SIZE;
			
			if(lFileBundles.size() < iThreadPoolSize){
				iThreadPoolSize = lFileBundles.size();
			}
			File tempDownloadDir = new File(sFileDirectory);
			if (tempDownloadDir.mkdirs()) {
				_logger.debug("created tmp dir --"+sFileDirectory);
			}
			_logger.debug("creating a thread pool of fixed size "+iThreadPoolSize+ " lFileBundles " + lFileBundles);
			// This must stay before the pool is created: an empty list would give a pool size of
			// 0, which newFixedThreadPool rejects.
			if(lFileBundles.isEmpty()){
				throw new ENOXEException("XEError.NoValidFilesToDownload","No valid files available to download.");
			}
			// creates a pool of worker threads
			ExecutorService executor = Executors.newFixedThreadPool(iThreadPoolSize);
			try {
				//creates a worker to execute and process each file bundle 
				List<Future<Integer>> lThreadResults = new ArrayList<Future<Integer>> ();
				for(XDPFileBundle fileBundle : lFileBundles) {
					//each worker gets the frame context
					lThreadResults.add(executor.submit(new XDPFileDownloadExecutor(context.getFrameContext(), fileBundle, sFileDirectory, _logger)));
				}
				// Results are awaited in submission order, and the first failure stops the wait.
				// The shutdown below still lets the other submitted bundles run to completion.
				for (Future<Integer> result : lThreadResults) {
					//Now get their results started
					try {
						int iRetValue = result.get();
						_logger.debug("Now get their results started-iRetValue>" + iRetValue);
						if (0 == iRetValue) {
							throw new Exception("XDPFileDownloadExecutor failed... thread execution failed");
						}
					} catch (Exception e) {
						throw new Exception("XDPFileDownloadExecutor failed... thread/execution interrupted", e);
					}
				}
			} finally {
				executor.shutdown();  
			}
		} catch (Exception e) {
			e.printStackTrace();
			_logger.error("----Create Export File bundle:: Error:",e);
			throw e;
		}
		long timeTaken = System.nanoTime() - startTime;
	    _logger.debug("XDPFileDownloadController:downloadFiles timeTaken: " + timeTaken);
	}
}
