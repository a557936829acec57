/*
 * Rewrites a product-structure expand response so that each valid file entry carries a target
 * subdirectory and a target filename, and writes a CSV report of filename clashes and
 * non-synchronized files into the target directory. createCSVReport parses every result entry into
 * CAD objects, keys them by phid and groups them by filename. resolveTargetFilename then renames
 * or relocates objects whose filenames clash, and a second pass over the JSON copies the resolved
 * names into each entry. addDODetailsInCSVReport appends a derived-output section to the same CSV
 * and returns matching synthetic result entries.
 */
package com.lanvebex.xdp.utility;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;
import com.lanvebex.xdp.bean.itf.IXDPXCADRelationship;
import com.lanvebex.xdp.factory.XDPFactoryProductStructure;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;

public class XDPCOReportUtility {

	/**
	 * Set once by the constructor and used by every method for debug and error logging.
	 */
	Logger _logger;
	private final static String CSV_Comma_Separator = ",";
	private final static String CSV_NewLine_Separator = System.lineSeparator();
	public final static String CSV_FILE_NAME = "CADFileDownloadReport.csv";
	private final static String CADMASTER_CATIAV5 = "CATIAV5";
	private final static String CADMASTER_SOLIDWORKS = "SOLIDWORKS";
	private final static String CADMASTER_INVENTOR = "INVENTOR";
	private final static String CADMASTER_SOLIDEDGE = "SOLIDEDGE";
	private final static String CADMASTER_CREO = "CREO";
	/**
	 * Numbers the "dirN" subdirectories given to clashing CATIAV5 files; it starts at 1, grows
	 * across all clash groups and is never reset, so a second report on the same instance
	 * continues from where the first stopped.
	 */
	private int iCountConflictingDirectory = 1;

	

	/**
	 * increment CountConflictingDirectory
	 */
	private void incrementCountConflictingDirectory() {
		iCountConflictingDirectory += 1;
	}

	/**
	 * Get Count of Conflicting Directory
	 * 
	 * @return the current conflicting directory count
	 */
	private int getCountConflictingDirectory() {
		return iCountConflictingDirectory;
	}


	public XDPCOReportUtility(Logger logger) {
		_logger = logger;
	}

	
	/**
	 * sTargetDirectory is joined to the CSV name by plain concatenation, so it must end with a
	 * path separator. Returns a copy of expandResponse whose "result" array has tgtsubdir and
	 * tgtfilename added to each valid entry; the CSV is written only if there are clashes or
	 * non-synchronized files. Any exception is logged and rethrown.
	 */
	public JsonObject createCSVReport(JsonObject expandResponse, String sTargetDirectory) throws Exception {
		long start = System.nanoTime();
		JsonObject expandResultJson = null;
		try {

			// mapPhidVsObject holds one object per phid (the first seen), mapTitleVsObject groups
			// those by source filename, familyMap maps a family id to the last object seen with
			// it, and nonSyncList collects objects of the four CAD masters whose status is
			// "Unsync".
			Map<String, Set<IXDPXCADObject>> mapTitleVsObject = new HashMap<>();
			Map<String, IXDPXCADObject> mapPhidVsObject = new HashMap<>();
			List<IXDPXCADObject> conflictedObjectList = new ArrayList<>();
			Set<IXDPXCADObject> nonSyncList = new HashSet<IXDPXCADObject>();
			Map<String, IXDPXCADObject> familyMap = new HashMap<>();

			File csvFile = new File(sTargetDirectory + CSV_FILE_NAME);
			File targetDirectory = new File(sTargetDirectory);

			
			// mkdirs returns false when the directory already exists, so the debug line appears
			// only when it was created here.
			if (targetDirectory.mkdirs()) {
				_logger.debug("created dir --" + sTargetDirectory);
			}
			
			JsonObjectBuilder mainObjectBuilder = Json.createObjectBuilder();

			// Copies every top-level key except "result"; previousKey keeps the "result" name so
			// the rebuilt array can be added back under it at the end.
			Iterator<String> mainObjectiterator = expandResponse.keySet().iterator();

			String previousKey = "";

			while (mainObjectiterator.hasNext()) {
				String key = mainObjectiterator.next();
				if (key.equals("result")) {
					previousKey = key;
					continue;
				}
				mainObjectBuilder.add(key, expandResponse.get(key));
			}

			JsonArrayBuilder builderResultArrayBuilder = Json.createArrayBuilder();

			JsonArray result = expandResponse.getJsonArray("result");

			/* processing the expand withoutCOresponse */
			for (int m = 0; m < result.size(); m++) {

				// First pass: each result element is turned into a product structure and all of
				// its objects are visited.
				for (IXDPXCADObject xcadObject : XDPFactoryProductStructure
						.getProductStructureFromExpandResponse(result.getJsonObject(m), _logger).getAllObjects()) {

					String cadMaster = xcadObject.getCadMaster();
					// Non-synchronized and family tracking runs before the valid-file check, so
					// invalid files can still appear in the non-synchronized section and in
					// familyMap.
					if (CADMASTER_SOLIDWORKS.equals(cadMaster) || CADMASTER_INVENTOR.equalsIgnoreCase(cadMaster) || CADMASTER_SOLIDEDGE.equalsIgnoreCase(cadMaster) || CADMASTER_CREO.equalsIgnoreCase(cadMaster)) {
						if (xcadObject.getStatus().equals("Unsync")) {
							nonSyncList.add(xcadObject);
						}
						String famUid = xcadObject.getFamilyId();
						if (famUid != null && !famUid.isEmpty()) {
							familyMap.put(famUid, xcadObject);
						}
					}
					
					// Only valid files take part in phid de-duplication and filename-clash
					// detection.
					if (!xcadObject.isValidFile()) {
						continue;
					}
					
					String phid = xcadObject.getPhid();

					IXDPXCADObject existingObject = mapPhidVsObject.get(phid);

					if (null == existingObject) {

						mapPhidVsObject.put(phid, xcadObject);
					}else {
						existingObject.merge(xcadObject);//existingObject is already available, therefore its just updating its relationship
						// A repeated phid is not added to the filename group again, so one file
						// never clashes with itself.
						continue;
					}
					
					String filename = xcadObject.getFilename();
					// Groups distinct phids by source filename; any group with more than one
					// member is a clash.
					if (mapTitleVsObject.containsKey(filename)) {

						Set<IXDPXCADObject> objectList = mapTitleVsObject.get(filename);
						objectList.add(xcadObject);

					} else {

						Set<IXDPXCADObject> objectList = new HashSet<IXDPXCADObject>();
						objectList.add(xcadObject);
						mapTitleVsObject.put(filename, objectList);
					}
				}
			}

			// Target names must be resolved here, before the second pass, because that pass reads
			// a family object's target filename and appends to the target filename of Creo
			// objects.
			for (Entry<String, Set<IXDPXCADObject>> entryMapTitleToCADObject : mapTitleVsObject.entrySet()) {

				Set<IXDPXCADObject> xcadObjects = entryMapTitleToCADObject.getValue();

				// For example, two distinct non-CATIAV5 objects both named "bracket.prt" become
				// "bracket(1).prt" and "bracket(2).prt"; which one gets (1) follows HashSet order.
				if (xcadObjects.size() > 1) {

					conflictedObjectList.addAll(xcadObjects);
					resolveTargetFilename(xcadObjects);
				} else {

					// A filename with a single owner keeps its name unchanged.
					IXDPXCADObject xcadObject = xcadObjects.iterator().next();
					xcadObject.setTargetFilename(xcadObject.getFilename());
				}
			}

			// Records phids already adjusted, since one phid can occur in several result entries
			// and the adjustments below must run only once per object.
			Set<String> setTargetUpdatedPhids = new HashSet<String>();
			for (int k = 0; k < result.size(); k++) {

				JsonObject singleResultObject = result.getJsonObject(k);

				JsonObjectBuilder singleResultObjectBuilder = Json.createObjectBuilder();

				Iterator<String> subObjectiterator = singleResultObject.keySet().iterator();

				String subObjectPreviousKey = "";

				while (subObjectiterator.hasNext()) {
					String subobjectKey = subObjectiterator.next();
					// As with the top level, every key but "results" is copied and the rebuilt
					// array goes back under that name.
					if (subobjectKey.equals("results")) {
						subObjectPreviousKey = subobjectKey;
						continue;
					}
					singleResultObjectBuilder.add(subobjectKey, singleResultObject.get(subobjectKey));
				}

				JsonArrayBuilder resultSubObjectBuilder = Json.createArrayBuilder();

				JsonArray resultObjects = singleResultObject.getJsonArray("results");

				for (int i = 0; i < resultObjects.size(); i++) {
					JsonObject resultObject = resultObjects.getJsonObject(i);

					// add additional keys

					if (resultObject.containsKey("validfile") && resultObject.getBoolean("validfile")) {
						IXDPXCADObject objectfromMap = mapPhidVsObject.get(resultObject.getString("phid"));
						String cadMaster = objectfromMap.getCadMaster();
						String famId = objectfromMap.getFamilyId();
						boolean bFirstOccurrence = setTargetUpdatedPhids.add(objectfromMap.getPhid());
						// Inventor objects with a family id move into a folder named after the
						// family object's target filename without its extension; e.g. family
						// target "frame.iam" and existing subdirectory "dir1/" give "frame/dir1/".
						// The family id must be the phid of a valid object, and that filename must
						// contain a dot.
						if (bFirstOccurrence && CADMASTER_INVENTOR.equalsIgnoreCase(cadMaster) && famId != null && !famId.isEmpty()) {
							String filename = mapPhidVsObject.get(famId).getTargetFilename();
							String dirname = filename.substring(0, filename.lastIndexOf('.')) + File.separator;
							String dir = objectfromMap.getTargetSubDirectory();
							if (dir != null && !dir.isEmpty()) {
								dirname = dirname + dir;
							}
							objectfromMap.setTargetSubDirectory(dirname);
						}
						// Creo target names get ".1" appended once, e.g. "part.prt" becomes
						// "part.prt.1"; without the first-occurrence guard a repeated phid would
						// give "part.prt.1.1".
						if (bFirstOccurrence && CADMASTER_CREO.equalsIgnoreCase(cadMaster)) {
							objectfromMap.setTargetFilename(objectfromMap.getTargetFilename() + ".1");
						}

						JsonObjectBuilder resultSubBuilder = Json.createObjectBuilder();

						Iterator<String> resultObjectIterator = resultObject.keySet().iterator();

						while (resultObjectIterator.hasNext()) {
							String subResultObjectKey = resultObjectIterator.next();
							resultSubBuilder.add(subResultObjectKey, resultObject.get(subResultObjectKey));
						}

						// Both values are read from the shared object, so every entry with the
						// same phid carries the same target names.
						resultSubBuilder.add("tgtsubdir", objectfromMap.getTargetSubDirectory());
						resultSubBuilder.add("tgtfilename", objectfromMap.getTargetFilename());

						resultSubObjectBuilder.add(resultSubBuilder.build());

					} else {
						resultSubObjectBuilder.add(resultObject);
					}

				}

				singleResultObjectBuilder.add(subObjectPreviousKey, resultSubObjectBuilder.build());
				builderResultArrayBuilder.add(singleResultObjectBuilder.build());
			}

			// Puts the rebuilt array back under the original "result" key, so every other
			// top-level key is preserved as it was.
			mainObjectBuilder.add(previousKey, builderResultArrayBuilder.build());
			expandResultJson = mainObjectBuilder.build();
			_logger.debug("updated expand response " + expandResultJson.toString());

			// No CSV is created when there are no clashes and nothing is out of sync.
			if (conflictedObjectList.size() > 0 || nonSyncList.size() > 0) {
				// PrintWriter on a File creates the file or truncates an existing one, so each
				// call starts a fresh report.
				try (PrintWriter pw = new PrintWriter(csvFile)) {

					if (conflictedObjectList.size() > 0) {

						final String csvTitle = escapeSpecialCharacters("Details of filename conflicts");
						pw.append(csvTitle + CSV_NewLine_Separator);
						pw.append(escapeSpecialCharacters("DB filename") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Type") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Name") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Revision") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Title") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("New filename") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Parent filename") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Childdocid -from parent") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Parent T N R") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Parent title") + CSV_NewLine_Separator);
						for (IXDPXCADObject xcadObject : conflictedObjectList) {

							if (!xcadObject.isValidFile()) {
								continue;
							}
							String phid = xcadObject.getPhid();
							String cadMaster = xcadObject.getCadMaster();
							// A clashing object of the four CAD masters whose phid is some
							// object's family id is reported against the parents of that family
							// member, not against its own parents.
							if ((CADMASTER_SOLIDWORKS.equals(cadMaster) || CADMASTER_INVENTOR.equalsIgnoreCase(cadMaster)
									|| CADMASTER_SOLIDEDGE.equalsIgnoreCase(cadMaster)
									|| CADMASTER_CREO.equalsIgnoreCase(cadMaster)) && familyMap.containsKey(phid)) {

								// The member stored in familyMap is the last one seen with this
								// family id; with no parents, one row is written with empty parent
								// columns.
								List<IXDPXCADRelationship> parentRelationshipList = familyMap.get(phid).getParentRelationship();
								if (parentRelationshipList.isEmpty()) {
									setRow(pw, xcadObject, null, _logger);
								}else {
									for(IXDPXCADRelationship parentRelationship: parentRelationshipList) {
										// Each parent is replaced by the object whose phid equals
										// the parent's family id; if none is mapped, familyObject
										// is null and setFamilyObjRow leaves the parent columns
										// empty.
										IXDPXCADObject familyObject = mapPhidVsObject.get(parentRelationship.getFromObject().getFamilyId());
										setFamilyObjRow(pw, xcadObject, familyObject, _logger);
	
									}
								}
							} else {
								// One row per parent relationship, or a single row with empty
								// parent columns when there are none.
								List<IXDPXCADRelationship> parentRelationshipList = xcadObject.getParentRelationship();
								if (parentRelationshipList.isEmpty()) {
									setRow(pw, xcadObject, null, _logger);
								}else {
									for(IXDPXCADRelationship parentRelationship: parentRelationshipList) {
										setRow(pw, xcadObject, parentRelationship, _logger);
									}
								}
							}

						}

						// Four blank lines separate the clash section from the non-synchronized
						// section when both are written.
						if (nonSyncList.size() > 0) {
							pw.append(CSV_NewLine_Separator);
							pw.append(CSV_NewLine_Separator);
							pw.append(CSV_NewLine_Separator);
							pw.append(CSV_NewLine_Separator);

						}

					}

					if (nonSyncList.size() > 0) {

						String csvTitle = escapeSpecialCharacters("Details of non-synchronized files");

						pw.append(csvTitle + CSV_NewLine_Separator);
						pw.append(escapeSpecialCharacters("DB filename") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Type") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Name") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Revision") + CSV_Comma_Separator);
						pw.append(escapeSpecialCharacters("Title") + CSV_NewLine_Separator);
						for (IXDPXCADObject xcadObject : nonSyncList) {
							setNonSyncStatusRow(pw, xcadObject);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					_logger.error("XDP File Export error while writing conflicting objects to csv file::"+ e.getMessage(), e);
					throw e;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			_logger.error(e.getMessage());
			throw e;
		}
		long end = System.nanoTime();
		long timeTaken = end - start;
		_logger.debug("XDPCOReportUtility:createCSVReport timeTaken: " + timeTaken);
		return expandResultJson;
	}

	/**
	 * Appends a derived-output section (3D components, then 2D drawings) to the report CSV and
	 * returns one result entry per row. doDetailsJson must hold "components" and "drawings" arrays
	 * whose items have id, filename, reptitle, dosyncstatus and 3d_format or 2d_format
	 * respectively.
	 */
	public JsonArray addDODetailsInCSVReport(JsonObject doDetailsJson, String sTargetDirectory) throws Exception {
		long start = System.nanoTime();

		JsonArrayBuilder resultSubObjectBuilder = Json.createArrayBuilder();

		File csvFile = new File(sTargetDirectory + CSV_FILE_NAME);
		File targetDirectory = new File(sTargetDirectory);
		if (targetDirectory.mkdirs()) {
			_logger.debug("created dir --" + sTargetDirectory);
		}

		// Opened in append mode, so earlier report sections are kept; the file is created if
		// createCSVReport wrote none.
		try (FileWriter fileWriter = new FileWriter(csvFile, true)) {
			BufferedWriter bw = new BufferedWriter(fileWriter);

			// Starts with a blank line to separate this section from anything already in the file.
			bw.append(CSV_NewLine_Separator);
			String csvTitle = escapeSpecialCharacters("Details of Derived output files downloaded");

			bw.append(csvTitle + CSV_NewLine_Separator);
			bw.append(escapeSpecialCharacters("Title of Representation") + CSV_Comma_Separator);
			bw.append(escapeSpecialCharacters("Derived output filename") + CSV_Comma_Separator);
			bw.append(escapeSpecialCharacters("Format type") + CSV_Comma_Separator);
			bw.append(escapeSpecialCharacters("Format") + CSV_Comma_Separator);
			bw.append(escapeSpecialCharacters("Sync Status") + CSV_NewLine_Separator);

			JsonArray components = doDetailsJson.getJsonArray("components");
			for (int i = 0; i < components.size(); i++) {
				JsonObject component = components.getJsonObject(i);
				String format = component.getString("3d_format");
				// The id is made unique per format by appending it, e.g. id "4711" with format
				// "STEP" gives "4711STEP"; this value is also used as the phid.
				String id = component.getString("id") + format;
				String filename = component.getString("filename");
				bw.append(escapeSpecialCharacters(component.getString("reptitle")) + CSV_Comma_Separator);
				bw.append(escapeSpecialCharacters(filename) + CSV_Comma_Separator);
				bw.append(escapeSpecialCharacters("3D") + CSV_Comma_Separator);
				// The format and the sync flag are written without escaping; the flag appears as
				// "true" or "false".
				bw.append(format + CSV_Comma_Separator);
				bw.append(component.getBoolean("dosyncstatus") + CSV_NewLine_Separator);

				String status = component.getBoolean("dosyncstatus") ? "Sync" : "UnSync";
				JsonObjectBuilder resultSubBuilder = Json.createObjectBuilder();
				// Builds an entry with the same keys as a processed result entry, with tgtfilename
				// equal to the filename and an empty tgtsubdir, so derived files download under
				// their own names.
				resultSubBuilder.add("cadmaster", "");
				resultSubBuilder.add("filename", filename);
				resultSubBuilder.add("filesize", "0");
				resultSubBuilder.add("id", id);
				resultSubBuilder.add("name", filename);
				resultSubBuilder.add("phid", id);
				resultSubBuilder.add("repphid", "");
				resultSubBuilder.add("revision", "");
				resultSubBuilder.add("status", status);
				resultSubBuilder.add("symbolictype", "");
				resultSubBuilder.add("tgtfilename", filename);
				resultSubBuilder.add("tgtsubdir", "");
				resultSubBuilder.add("title", filename);
				resultSubBuilder.add("type", format);
				resultSubBuilder.add("validfile", true);

				resultSubObjectBuilder.add(resultSubBuilder.build());

			}

			// Drawings mirror the components loop but read "2d_format" and are reported as type
			// "2D".
			JsonArray drawings = doDetailsJson.getJsonArray("drawings");
			for (int i = 0; i < drawings.size(); i++) {
				JsonObject drawing = drawings.getJsonObject(i);
				String format = drawing.getString("2d_format");
				String id = drawing.getString("id") + format;
				String filename = drawing.getString("filename");

				bw.append(escapeSpecialCharacters(drawing.getString("reptitle")) + CSV_Comma_Separator);
				bw.append(escapeSpecialCharacters(filename) + CSV_Comma_Separator);
				bw.append(escapeSpecialCharacters("2D") + CSV_Comma_Separator);
				bw.append(format + CSV_Comma_Separator);
				bw.append(drawing.getBoolean("dosyncstatus") + CSV_NewLine_Separator);

				String status = drawing.getBoolean("dosyncstatus") ? "Sync" : "UnSync";

				JsonObjectBuilder resultSubBuilder = Json.createObjectBuilder();
				resultSubBuilder.add("cadmaster", "");
				resultSubBuilder.add("filename", filename);
				resultSubBuilder.add("filesize", "0");
				resultSubBuilder.add("id", id);
				resultSubBuilder.add("name", filename);
				resultSubBuilder.add("phid", id);
				resultSubBuilder.add("repphid", "");
				resultSubBuilder.add("revision", "");
				resultSubBuilder.add("status", status);
				resultSubBuilder.add("symbolictype", "");
				resultSubBuilder.add("tgtfilename", filename);
				resultSubBuilder.add("tgtsubdir", "");
				resultSubBuilder.add("title", filename);
				resultSubBuilder.add("type", format);
				resultSubBuilder.add("validfile", true);

				resultSubObjectBuilder.add(resultSubBuilder.build());

			}
			// Closing the BufferedWriter flushes the rows buffered above; until then they are not
			// in the file.
			bw.close();
			fileWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			_logger.error(e.getMessage());
			_logger.error("XDP File Export error while writing conflicting objects to csv file::"+ e.getMessage(), e);
			throw e;
		}
		long end = System.nanoTime();
		long timeTaken = end - start;
		_logger.debug("XDPCOReportUtility:addDODetailsInCSVReport timeTaken: " + timeTaken);
		return resultSubObjectBuilder.build();
	}

	/**
	 * Gives each member of one clash group a distinct target. CATIAV5 files keep their name and
	 * are placed in "dir1/", "dir2/" and so on from the instance-wide counter; other files get
	 * "(n)" before the extension, with n starting at 1 in every group.
	 */
	private void resolveTargetFilename(Set<IXDPXCADObject> objectList) {

		// Counts only non-CATIAV5 members, so a group of one CATIAV5 and two other files yields
		// "dir1/x", "x(1)" and "x(2)".
		int incr = 0;
		for (IXDPXCADObject xcadObject : objectList) {

			String cadMasterName = xcadObject.getCadMaster();
			String originalFilename = xcadObject.getFilename();

			if (CADMASTER_CATIAV5.equals(cadMasterName)) {

				String dirname = "dir" + getCountConflictingDirectory() + File.separator;
				xcadObject.setTargetSubDirectory(dirname);
				xcadObject.setTargetFilename(originalFilename);
				incrementCountConflictingDirectory();

			} else {

				// The filename must contain a dot; the split is at the last dot, so "a.b.prt"
				// becomes "a.b(1).prt".
				String fileExtn = originalFilename.substring(originalFilename.lastIndexOf('.'));
				String originalFileName = originalFilename.substring(0, originalFilename.lastIndexOf('.'));

				String tempFilename = originalFileName;
				incr += 1;
				tempFilename = tempFilename + "(" + incr + ")";
				tempFilename = tempFilename + fileExtn;
				xcadObject.setTargetFilename(tempFilename);
			}
		}
	}

	/**
	 * Writes one clash row: the object's own columns, its target path, then the parent columns,
	 * which stay empty when parentRelationship is null.
	 */
	private void setRow(PrintWriter pw, IXDPXCADObject xcadObject, IXDPXCADRelationship parentRelationship, Logger _logger) throws Exception {
		try {
			String parentTNR = "";
			String childdocid = "";
			String parentTitle = "";
			String parentFilename = "";
			pw.append(escapeSpecialCharacters(xcadObject.getFilename()) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(xcadObject.getType()) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(xcadObject.getName()) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(xcadObject.getRevision()) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(xcadObject.getTitle()) + CSV_Comma_Separator);
			// The target path is the subdirectory followed by the filename, e.g. "dir2/" and
			// "hub.CATPart" give "dir2/hub.CATPart".
			String targetFileName = xcadObject.getTargetSubDirectory() + xcadObject.getTargetFilename();
			pw.append(escapeSpecialCharacters(targetFileName) + CSV_Comma_Separator);
			
			
			if (null != parentRelationship) {
				
				
				IXDPXCADObject fromObject = parentRelationship.getFromObject();
				parentFilename = fromObject.getFilename();
				childdocid = parentRelationship.getChildDocId();
				// Parent T N R is the parent's type, name and revision joined by single spaces,
				// e.g. "Part P-100 A".
				parentTNR = fromObject.getType() + " " + fromObject.getName() + " " + fromObject.getRevision();
				parentTitle = fromObject.getTitle();
			}

			pw.append(escapeSpecialCharacters(parentFilename) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(childdocid) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(parentTNR) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(parentTitle) + CSV_NewLine_Separator);

		} catch (Exception e) {
			e.printStackTrace();
			_logger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Same column layout as setRow, but the parent columns come from a family object; there is no
	 * relationship here, so the child doc id column is always empty.
	 */
	private void setFamilyObjRow(PrintWriter pw, IXDPXCADObject xcadObject, IXDPXCADObject familyObject, Logger _logger) throws Exception {
		try {
			String parentTNR = "";
			String childdocid = "";
			String parentTitle = "";
			String parentFilename = "";
			pw.append(escapeSpecialCharacters(xcadObject.getFilename()) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(xcadObject.getType()) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(xcadObject.getName()) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(xcadObject.getRevision()) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(xcadObject.getTitle()) + CSV_Comma_Separator);
			String targetFileName = xcadObject.getTargetSubDirectory() + xcadObject.getTargetFilename();
			pw.append(escapeSpecialCharacters(targetFileName) + CSV_Comma_Separator);
			
			
			if (null != familyObject) {
				
				parentFilename = familyObject.getFilename();
				parentTNR = familyObject.getType() + " " + familyObject.getName() + " " + familyObject.getRevision();
				parentTitle = familyObject.getTitle();
			}

			pw.append(escapeSpecialCharacters(parentFilename) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(childdocid) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(parentTNR) + CSV_Comma_Separator);
			pw.append(escapeSpecialCharacters(parentTitle) + CSV_NewLine_Separator);

		} catch (Exception e) {
			e.printStackTrace();
			_logger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Writes one row for the non-synchronized section with the same first five columns as the
	 * clash rows.
	 */
	private void setNonSyncStatusRow(PrintWriter pw, IXDPXCADObject xcadObject) throws Exception {

		pw.append(escapeSpecialCharacters(xcadObject.getFilename()) + CSV_Comma_Separator);
		pw.append(escapeSpecialCharacters(xcadObject.getType()) + CSV_Comma_Separator);
		pw.append(escapeSpecialCharacters(xcadObject.getName()) + CSV_Comma_Separator);
		pw.append(escapeSpecialCharacters(xcadObject.getRevision()) + CSV_Comma_Separator);
		pw.append(escapeSpecialCharacters(xcadObject.getTitle()) + CSV_NewLine_Separator);

	}

	/**
	 * Without a comma, double quote or apostrophe, line breaks are replaced by spaces and the text
	 * is returned unquoted; data must not be null.
	 */
	public String escapeSpecialCharacters(String data) {
		String escapedData = data.replaceAll("\\R", " ");
		// Values containing a comma, double quote or apostrophe are wrapped in double quotes with
		// inner quotes doubled, e.g. a,"b" becomes "a,""b""".
		if (data.contains(",") || data.contains("\"") || data.contains("'")) {
			data = data.replace("\"", "\"\"");
			escapedData = "\"" + data + "\"";
		}
		return escapedData;
	}

}
