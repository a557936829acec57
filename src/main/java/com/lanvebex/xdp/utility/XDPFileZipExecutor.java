package com.lanvebex.xdp.utility;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

/**
 * Builds one archive for one XDPZipFile; createZip runs several of these in a pool and collects
 * the returned canonical paths.
 */
public class XDPFileZipExecutor implements Callable<String> {

	private Logger _logger;
	XDPZipFileUtility.XDPZipFile _zipFile;
	String _sUniqExportPkgDir;
	String _sTargetDirectory;
	String _sZipfilename;

	private final String PKG_NAME_FILEEXTN = ".zip";
	private final int ZIP_Buffer = 4096;

	public XDPFileZipExecutor(Logger logger, XDPZipFileUtility.XDPZipFile zipFile,
			String uniqExportPkgDir, String targetDirectory, String zipFileName) {
		_logger = logger;
		_zipFile = zipFile;
		_sUniqExportPkgDir = uniqExportPkgDir;
		_sTargetDirectory = targetDirectory;
		_sZipfilename = zipFileName;

	}

	@Override
	public String call() throws Exception {
		String zipFilePath = "";
		try {
			zipFilePath = createPackage(_zipFile, _sUniqExportPkgDir,
					_sTargetDirectory, _sZipfilename);
		} catch (Exception exp) {
			exp.printStackTrace();
			_logger.error(Thread.currentThread().getName()
					+ "::There was an error while given file bundle.", exp);
			// Rethrown so the failure reaches the caller through Future.get.
			throw exp;
		}
		return zipFilePath;
	}

	/**
	 * Writes the given zip file contents to a zip archive in the target directory.
	 * 
	 * @param zipFile the contents of the archive
	 * @param uniqExportPkgDir suffix appended to the archive name
	 * @param targetDirectory directory the archive is written to
	 * @param zipFileName base name of the archive
	 * @return the canonical path of the created archive
	 * @throws Exception
	 */
	private String createPackage(XDPZipFileUtility.XDPZipFile zipFile, String uniqExportPkgDir,
			String targetDirectory, String zipFileName) throws Exception {

		String targetFileName = "";

		// Base name plus suffix plus extension, e.g. "Parts" + "(002)" + ".zip" gives
		// "Parts(002).zip"; the suffix is empty when only one archive is made.
		String filename = zipFileName + uniqExportPkgDir + PKG_NAME_FILEEXTN;

		_logger.debug(Thread.currentThread().getName()
				+ "---Create Export zip: zipFile-->" + filename);

		File packageFile = new File(targetDirectory + File.separator + filename);
		try (FileOutputStream fos = new FileOutputStream(packageFile);) {

			createZipFile(zipFile, fos, targetDirectory);
			// The canonical path is stored on the zip file as well as returned.
			targetFileName = packageFile.getCanonicalPath();
			zipFile.setZipFilePath(targetFileName);
			_logger.debug(Thread.currentThread().getName()
					+ "createPackage:: zip file path " + targetFileName);

		} catch (Exception exp) {
			exp.printStackTrace();
			_logger.error(Thread.currentThread().getName()
					+ "----Create Export zip: Error: " + exp.getMessage(), exp);
			throw exp;
		}

		return targetFileName;
	}

	public void createZipFile(XDPZipFileUtility.XDPZipFile zipFile, OutputStream out,
			String targetDirectory) throws Exception {

		try (ZipOutputStream zos = new ZipOutputStream(out);) {

			zos.setLevel(Deflater.BEST_COMPRESSION);
			zos.setComment("This is a XCAD data File Export package.");
			for (IXDPXCADObject xcadFile : zipFile.getXCADFiles()) {

				// The directory and file name are concatenated with no separator, so one of them
				// must supply it.
				String inputfile = targetDirectory
						+ xcadFile.getCompleteFilename();
				File inputFile = new File(inputfile);
				writeToZipFile(targetDirectory, zos,
						xcadFile.getTargetSubDirectory(), inputfile,
						inputFile);
			}

			for (File _file : zipFile.getFiles()) {
				String inputfile = _file.getCanonicalPath();
				File inputFile = _file;
				// Extra files go to the archive root under their bare name.
				writeToZipFile(targetDirectory, zos, "", inputfile, inputFile);
			}
		} catch (Exception exp) {

			exp.printStackTrace();
			_logger.error(Thread.currentThread().getName()
					+ "----Create Export zip: Error: " + exp.getMessage(), exp);
			throw exp;
		}
	}

	/**
	 * Adds a file, or an entry for a directory, to the zip stream.
	 * 
	 * @param targetDirectory base directory used to build relative entry names
	 * @param zos the zip stream
	 * @param targetSubDirectory if not empty, the entry name is the path relative to targetDirectory
	 * @param inputfile path of the file
	 * @param inputFile the file
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void writeToZipFile(String targetDirectory, ZipOutputStream zos,
			String targetSubDirectory, String inputfile, File inputFile)
			throws IOException, FileNotFoundException {

		String zipFileName = inputFile.getName();

		if (!inputFile.isDirectory()) {
			String tempName = inputFile.getName();
			// XCAD files with a subdirectory keep their path relative to targetDirectory.
			// Otherwise only the base name is used, and two files with the same name would make
			// putNextEntry throw for a duplicate entry.
			if (!targetSubDirectory.isEmpty()) {
				tempName = getRelativePath(targetDirectory, inputfile);
			}

			ZipEntry zipentryin = new ZipEntry(tempName);

			zipentryin.setTime(inputFile.lastModified());
			zos.putNextEntry(zipentryin);

			try (FileInputStream in = new FileInputStream(inputFile);) {
				byte[] buffer = new byte[ZIP_Buffer];
				int len;

				// read returns -1 at end of stream, which ends the copy.
				while ((len = in.read(buffer)) > 0) {

					zos.write(buffer, 0, len);
				}
			}
		} else {

			// A directory gets only an empty entry ending in "/"; its contents are not added.
			ZipEntry zipentryin = new ZipEntry(zipFileName + "/");
			zipentryin.setTime(inputFile.lastModified());
			zos.putNextEntry(zipentryin);
		}
	}

	private String getRelativePath(String path1, String path2) {
		// path2 must start with path1. Example: "/exp/" and "/exp/asm/a.prt" give "asm/a.prt", and
		// one leading separator is dropped if present.
		String temp = path2.substring(path1.length());
		if (temp.startsWith(File.separator)) {
			temp = temp.substring(1);
		}
		_logger.debug(Thread.currentThread().getName() + "val--:" + temp);

		return temp;
	}
}
