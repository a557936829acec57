/*
 * Downloads one file bundle. call() walks the bundle's files and builds three parallel lists from
 * them: repphids, target file names and target directories. It sends the repphids with a zipoutput
 * option to get one download ticket, then fileDownload checks the zip out through FcsClient with
 * unzipping turned on. COFcsOutputStreamSource pairs each extracted file with the list entry at
 * the same position. Both the target subdirectory and each final file path are checked against the
 * canonical download directory. call() returns 1 on success and 0 when the ticket status is not
 * "success", and it rethrows any other error.
 */
package com.lanvebex.xdp.fileexport;

import com.lanvebex.xcadexport.factory.ENOXEFactory;
import com.lanvebex.xdp.bean.itf.IXDPXCADObject;
import com.lanvebex.xdp.fileexport.itf.IXDPFileBundle;
import com.matrixone.client.fcs.FcsClient;
import com.matrixone.client.fcs.FcsClientCheckoutOptions;
import com.matrixone.client.fcs.OutputStreamSource;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import matrix.db.Context;

import org.slf4j.Logger;

/*
 * A worker to download files requested for export using FcsClient.checkout()
 */
public class XDPFileDownloadExecutor implements Callable<Integer> {
	private final Logger _logger;
	IXDPFileBundle _fileBundle = null;
	String sFileDirectory = null;
	Context dbFrameContext = null;
		
	public XDPFileDownloadExecutor(Context iframeContext, IXDPFileBundle iFileBundle, String iDownload_dir, Logger ilogger) {
		_logger =  ilogger;
		_fileBundle = iFileBundle;
		sFileDirectory = iDownload_dir;
		dbFrameContext = iframeContext;
	}
	
	public XDPFileDownloadExecutor(Context iframeContext, String iDownload_dir, Logger ilogger) {
		_logger =  ilogger;
		sFileDirectory = iDownload_dir;
		dbFrameContext = iframeContext;
	}
	
	@Override
	public Integer call() throws Exception {
		try {
			//bundle files payload 
			//{"ids": [repphids],"options":[{"key":"zipoutput", "value":"true"}]}
			JsonObjectBuilder jsonPayloadBuilder = Json.createObjectBuilder();
			JsonArrayBuilder repPhidArrayBuilder = Json.createArrayBuilder();
			JsonArrayBuilder optionsArrayBuilder = Json.createArrayBuilder();
			JsonObjectBuilder optionsBuilder = Json.createObjectBuilder();
			optionsBuilder.add("key", "zipoutput");
			optionsBuilder.add("value", "true");
			optionsArrayBuilder.add(optionsBuilder);
			List<String> lFilesinDir = new ArrayList<String>();
			List<String> lTgtDirectories = new ArrayList<String>();

			// All three builders and lists are filled in this one loop, so position i in
			// lFilesinDir and lTgtDirectories belongs to the i-th repphid in the payload.
			for(IXDPXCADObject cadObj: _fileBundle.getXCADFiles()) {
				repPhidArrayBuilder.add(cadObj.getRepphid());
				lFilesinDir.add(cadObj.getTargetFilename());
				String runDir = cadObj.getTargetSubDirectory();
				String sTgtDir = sFileDirectory;
				// An empty subdirectory puts the file directly in sFileDirectory. Otherwise the
				// two strings are joined with no separator added, for example "/out/" + "run1/"
				// gives "/out/run1/".
				if(!runDir.isEmpty()) {
					sTgtDir =  sFileDirectory+runDir;
					// The check runs before mkdirs, so a subdirectory such as "../x" fails before
					// any folder is created outside the download directory.
					if (!isInsideDownloadDir(sTgtDir)) {
						throw new IOException("Target directory is outside of the download directory: " + runDir);
					}
					File tempDownloadDir = new File(sTgtDir);
					if (tempDownloadDir.mkdirs()) {
						_logger.debug(Thread.currentThread().getName()+"::created tmp dir --"+sTgtDir);
					}
				}
				lTgtDirectories.add(sTgtDir);
			}
			jsonPayloadBuilder.add("ids", repPhidArrayBuilder.build());
			jsonPayloadBuilder.add("options", optionsArrayBuilder.build());
			JsonObject xcadFilePayLoadJO = jsonPayloadBuilder.build();
			_logger.debug(Thread.currentThread().getName()+
					"::3DSpace get download ticket payload::"+xcadFilePayLoadJO.toString());
			
			//generate single ticket to download all files
			JsonObject xcadResultJO = ENOXEFactory.getExportImpl().getSingleDownloadTicket(dbFrameContext, xcadFilePayLoadJO);
			String status = xcadResultJO.getString("status");
			
			// Any other status returns 0, and the controller treats 0 as a failed bundle.
			if (status.equals("success")) {
				JsonObject resultJO = xcadResultJO.getJsonObject("result");
				//check out the zip and extract its files into the target directories
				fileDownload(resultJO, lTgtDirectories, lFilesinDir);
			} else {
				return 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
			_logger.error(Thread.currentThread().getName()+"::There was an error while given file bundle.",e);
			// Rethrown so the Future holding this task fails instead of returning a value.
			throw e;
		}
		return 1;
    } 
	
	private boolean isInsideDownloadDir(String sPath) throws IOException {
		String sBase = new File(sFileDirectory).getCanonicalPath();
		String sTarget = new File(sPath).getCanonicalPath();
		// The trailing separator stops a sibling path such as "/out2" from matching the base
		// "/out". Canonical paths have "..", and symbolic links, resolved before the comparison.
		String sBasePrefix = sBase.endsWith(File.separator) ? sBase : sBase + File.separator;
		return sTarget.equals(sBase) || sTarget.startsWith(sBasePrefix);
	}
	
	/**
	 * 
	 * @param iXcadResultJO JsonObject
	 * @param ilDestDirectory List<String> \-- destination directory for file
	 * @param ilFileName List<String> \-- file name  for file
	 */
	public void fileDownload(JsonObject iXcadResultJO, List<String> ilDestDirectory, List<String> ilFileName) throws Exception {
		try {
			String checkOutUrl = iXcadResultJO.getString("url");
			String checkOutTkt = iXcadResultJO.getString("ticket");
			_logger.debug(Thread.currentThread().getName()+"::Get TEMPDOWNLOAD ticket  -- url->" + checkOutUrl);
			try {
				OutputStreamSource fOutputStreamSource = new COFcsOutputStreamSource(ilDestDirectory,
						ilFileName);
		         FcsClientCheckoutOptions options = new FcsClientCheckoutOptions();
		         // With unzipFiles set, the checked-out zip is written as separate files through
		         // fOutputStreamSource rather than as one archive.
		         options.unzipFiles = true;
				FcsClient.checkout(checkOutTkt, checkOutUrl, fOutputStreamSource, options);
				
			} catch (Exception e) {
				_logger.error(Thread.currentThread().getName()+"::Exception thrown :" + e.getMessage(),e);
				throw e;
			}
			_logger.debug(Thread.currentThread().getName()+"::+++++  GET TEMP DOWNLOAD TICKET ends++++++");
		} catch (Exception e) {
			e.printStackTrace();
			_logger.error(Thread.currentThread().getName()+"::Get DOWNLOAD ticket: Error:" + e.getMessage(), e);
			throw e;
		}
	}
	
	// Supplies the output streams for the checkout method.
	class COFcsOutputStreamSource implements OutputStreamSource {
		private List<String> lFileDirectory;
		private List<String> lFileName;
		/**
		 * Index of the next directory/name pair. Each getNextOutputStream call uses one pair, and
		 * once the lists run out List.get throws IndexOutOfBoundsException.
		 */
		private int counter = 0;
		
		public COFcsOutputStreamSource(List<String> ilFileDirectory, List<String> ilFileName) {
			lFileDirectory = ilFileDirectory;
			lFileName = ilFileName;
		}

		/**
		*  Returns the output stream for the next checked out file, in the order of the
		*  target directories and file names. An existing file is always overwritten.
		*  
		*  @param fileName the name of the file being saved
		*  @param append true if the data must be appended to the file
		*  @return an output stream ready to write into
		*/
		
		public OutputStream getNextOutputStream(String fileName,boolean append) throws IOException{
			// The fileName argument is not used here; the name comes from the bundle's list at the
			// current counter position.
			String sTgtDir = lFileDirectory.get(counter);
			String name = lFileName.get(counter);
			counter++;
			String sTargetPath = sTgtDir + name;
			if (!isInsideDownloadDir(sTargetPath)) {
				throw new IOException("Target file is outside of the download directory: " + name);
			}
			// Opening with false truncates the file, so the append argument has no effect and any
			// existing file is replaced.
			return new FileOutputStream(sTargetPath, false);
		}
	
	}
}
