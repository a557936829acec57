package com.lanvebex.xdp.utility;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;
import com.lanvebex.xdp.factory.XDPXCADObjectFactory;
import com.lanvebex.xdp.fileexport.itf.IXDPZipFile;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;

public class XDPZipFileUtility {

	/**
	 * Target size per archive, in the same unit as each object's "filesize".
	 */
	private double dFileZipSize = 750000000;

	private int ZIP_FILE_THREAD_POOL_SIZE = 3;

	private Logger _logger;

	/**
	 * Default Zip file name, if name is not provided
	 */
	private final String PKG_NAME_PREFIX = "CADPackage_";

	public XDPZipFileUtility(Logger logger) throws Exception {
		_logger = logger;
	}

	/**
	 * create XCAD zip archive for a provided input
	 * 
	 * @param jsonXCADFName
	 *            input json subobject
	 * @param targetDirectory
	 *            directory for create the zip
	 * @param zipName
	 *            - zip archive name
	 * @return paths of the created zip archives
	 * @throws Exception
	 */
	public List<String> createZip(JsonObject jsonXCADFName,
			String targetDirectory, String zipName) throws Exception {
		long stime = System.nanoTime();

		List<String> outputFiles = new ArrayList<String>();
		try {

			if (null == zipName || zipName.isEmpty()) {
				zipName = PKG_NAME_PREFIX + UUID.randomUUID();
			}

			Set<IXDPXCADObject> lsetXCADFiles = new HashSet<IXDPXCADObject>();
			double dTotalFileSize = 0.0;
			/* calculate the number of zip files which will be used to construct the all promised files*/
			JsonArray outerresult = jsonXCADFName.getJsonArray("result");
			for (int i = 0; i < outerresult.size(); i++) {

				JsonArray subResults = outerresult.getJsonObject(i).getJsonArray("results");
				for (int j = 0; j < subResults.size(); j++) {
					JsonObject subResult = subResults.getJsonObject(j);
					// Only entries flagged "validfile" are packed. An object the set already holds
					// is not added twice, so its size is counted once.
					if (subResult.containsKey("validfile") && subResult.getBoolean("validfile")) {
						IXDPXCADObject iXCADObj = XDPXCADObjectFactory.getXDPXCADObject(subResult, _logger);
						if (lsetXCADFiles.add(iXCADObj)) {
							dTotalFileSize = dTotalFileSize + Double.parseDouble(iXCADObj.getFilesize());
						}
					}
				}
			}

			_logger.debug("total file size " + dTotalFileSize + "; Max Zip size " + dFileZipSize);
			// Example: total 1600000000 / 750000000 = 2.13, rounded up to 3 archives.
			long noOfZipFiles = Math.round(Math.ceil(dTotalFileSize / dFileZipSize));
			_logger.debug("no. of zip files " + noOfZipFiles);
			/* optimization point */
			if (noOfZipFiles >= lsetXCADFiles.size()) {
				_logger.debug("total unique files to download " + lsetXCADFiles.size() + "; " + "resetting no of zip files to 1, create zip files as & when required");
				noOfZipFiles = 1;
			}
			List<XDPZipFile> lZipFilesBundle = prepareZipFileContents(lsetXCADFiles, noOfZipFiles);

			/*adding csv report*/
			File csvFile = new File(targetDirectory + "CADFileDownloadReport.csv");
			// The CSV report, if present, always goes into the first archive and does not count
			// toward its size.
			if (csvFile.exists())
				lZipFilesBundle.get(0).addFile(csvFile);

			int xcadThreadPoolSize = ZIP_FILE_THREAD_POOL_SIZE;
			// At most three threads, never more than the number of archives.
			if (lZipFilesBundle.size() < xcadThreadPoolSize)
				xcadThreadPoolSize = lZipFilesBundle.size();
			_logger.debug("creating a thread pool of fixed size " + xcadThreadPoolSize);
			ExecutorService executor = Executors.newFixedThreadPool(xcadThreadPoolSize);

			try {
				List<Future<String>> list = new ArrayList<Future<String>>();
				// create a thread for each zip file
				for (int i = 0; i < lZipFilesBundle.size(); i++) {
					int zipIndex = i + 1;
					String uniqueExportPkg = "";
					if (lZipFilesBundle.size() > 1) {
						// Index 3 gives "(003)" and index 12 gives "(0012)"; a single archive gets
						// no suffix.
						uniqueExportPkg = "(00" + zipIndex + ")";
					}
					XDPFileZipExecutor xcadCallable = new XDPFileZipExecutor(_logger, lZipFilesBundle.get(i), uniqueExportPkg, targetDirectory, zipName);
					Future<String> future = executor.submit(xcadCallable);
					list.add(future);

				}
				// Futures are read in submit order, so the paths follow archive order. The first
				// failure stops the loop and is rethrown wrapped.
				for (Future<String> fut : list) {
					try {
						outputFiles.add(fut.get());
					} catch (Exception execpt) {
						throw new Exception("XDPFileZipExecutor failed... thread/execution interrupted", execpt);
					}
				}
			} finally {
				// shutdown lets queued tasks finish without waiting for them.
				executor.shutdown();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			_logger.error("----Create Export zip: Error: " + exp.getMessage(), exp);
			throw exp;
		}
		long timeTaken = System.nanoTime() - stime;
		_logger.debug("XDPZipFileUtility:createZip timeTaken: " + timeTaken);

		return outputFiles;
	}

	/***
	 * organise the file contents for the zip files. Distribute the files/folders among the Zip Files according to their size.
	 * 
	 * @param lFilesToDownload
	 *            - list of Files
	 * @param noOfZipFiles
	 *            - expected number of zip files
	 * @return the zip files with their contents
	 */
	private List<XDPZipFile> prepareZipFileContents(Set<IXDPXCADObject> lFilesToDownload, long noOfZipFiles) {

		/* sort the file descending order objects by size */
		List<IXDPXCADObject> sortedArray = new ArrayList<IXDPXCADObject>(lFilesToDownload);
		// Largest first, for first-fit placement; a non-numeric "filesize" makes parseDouble
		// throw.
		Collections.sort(sortedArray, new Comparator<IXDPXCADObject>() {
			@Override
			public int compare(IXDPXCADObject o1, IXDPXCADObject o2) {
				String size1 = o1.getFilesize();
				String size2 = o2.getFilesize();
				return -Double.compare(Double.parseDouble(size1), Double.parseDouble(size2));

			}
		});
		_logger.debug("prepareZipFileContents:: sorted on file objects " + sortedArray);

		/* prepare the zip files */
		List<XDPZipFile> lXCADZipFile = new ArrayList<XDPZipFile>((int) noOfZipFiles);
		int zipFileIndex = -1; // index of the last used zipFile from the list
		/*
		 * iterate over the list of files and distribute them in zip files
		 */
		for (IXDPXCADObject xfile : sortedArray) {
			boolean bAdded = false;
			// First fit. Archives are created lazily and in order, so list index z always matches
			// the archive for slot z.
			for (int z = 0; z < noOfZipFiles; z++) {
				// ensure objects should be added in sequential manner
				XDPZipFile xExportPckg = null;
				// zipFileIndex is the highest slot created so far; a slot past it gets a new
				// archive.
				if (zipFileIndex < z) {
					xExportPckg = new XDPZipFile();
					lXCADZipFile.add(xExportPckg);
					zipFileIndex++;
				} else {
					xExportPckg = lXCADZipFile.get(z);
				}

				if (xExportPckg.isFitInZip(xfile, dFileZipSize)) {
					// yes it can be fit inside zip file
					xExportPckg.addXCADFile(xfile);
					bAdded = true;
					break;
				}
			}
			/*
			 * try adding the current file to any Zip folder
			 */
			if (!bAdded) {
				for (int z = 0; z < noOfZipFiles; z++) {
					// ensure objects should be added in sequential manner
					XDPZipFile xExportPckg = lXCADZipFile.get(z);
					// can be 20% more than expected zip file size
					if (xExportPckg.isFitInZip(xfile, dFileZipSize + ((dFileZipSize * 20) / 100))) {
						// yes it can be fit inside zip file
						xExportPckg.addXCADFile(xfile);
						bAdded = true;
						break;
					}
				}
			}
			/*
			 * if the file would not be added to any zip file, create a new Zip File and add file to it
			 */
			if (!bAdded) {
				/* last resort, add this new object to new zip file */
				_logger.debug("prepareZipFileContents:: last resort, adding " + xfile + " to new zip file");
				// A file that fits nowhere, e.g. one over 900000000, gets its own new archive. The
				// count grows, so later files may also land in that archive.
				XDPZipFile newZipFile = new XDPZipFile();
				lXCADZipFile.add(newZipFile);
				newZipFile.addXCADFile(xfile);
				noOfZipFiles++;
				zipFileIndex++;
			}
		}

		return lXCADZipFile;
	}

	/**
	 * One archive's contents. The running size counts XCAD files only, not the extra files.
	 */
	class XDPZipFile implements IXDPZipFile {

		private List<IXDPXCADObject> lXCADFiles = null;
		private List<File> lFiles = null;
		private double dTotalFileSize = 0.0;
		private String sZipFilePath = "";

		public XDPZipFile() {
		}

		public void setZipFilePath(String iZipFilePath) {
			sZipFilePath = iZipFilePath;
		}

		public String getZipFilePath() {
			return sZipFilePath;
		}

		public double getFileSize() {
			return dTotalFileSize;
		}

		private void addFileSize(double sizeofFile) {
			this.dTotalFileSize += sizeofFile;
		}

		@Override
		public List<IXDPXCADObject> getXCADFiles() {
			// A fresh empty list is returned when nothing was added; adding to it does not change
			// this zip file.
			if (null == lXCADFiles)
				return new ArrayList<IXDPXCADObject>();
			else
				return lXCADFiles;
		}

		public boolean isFitInZip(IXDPXCADObject iXDPFile, double dMaxZipFileSize) {
			boolean bFitInZip = false;
			double dsizeofFile = Double.parseDouble(iXDPFile.getFilesize());
			if ((getFileSize() + dsizeofFile) <= dMaxZipFileSize) {
				bFitInZip = true;
			}
			return bFitInZip;
		}

		public boolean addXCADFile(IXDPXCADObject iXDPFile) {
			boolean bFileAdded = false;
			// Invalid files are neither stored nor counted toward the size.
			if (iXDPFile.isValidFile()) {
				if (null == lXCADFiles)
					lXCADFiles = new ArrayList<IXDPXCADObject>();
				lXCADFiles.add(iXDPFile);
				addFileSize(Double.parseDouble(iXDPFile.getFilesize()));
				bFileAdded = true;
			}

			return bFileAdded;
		}

		public boolean addFile(File iFile) {
			boolean bFileAdded = false;
			if (null == lFiles)
				lFiles = new ArrayList<File>();
			lFiles.add(iFile);
			bFileAdded = true;
			return bFileAdded;
		}

		@Override
		public List<File> getFiles() {

			if (null == lFiles)
				return new ArrayList<File>();
			else
				return lFiles;
		}

	}

}
