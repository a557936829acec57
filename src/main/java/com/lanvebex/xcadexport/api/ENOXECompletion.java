/*
 * Enriches an expand result with per-object attributes through the export-expand manager, then
 * turns the completion JSON into ENOXEResult objects. updateExpandWithCompletionDetails picks
 * relation filters by CAD master and packs them with a fixed attribute list into a parameter map.
 * It hands the map and the expand result to handleExportExpand. getXEResultsFromCompletionResult
 * then reads the results array and copies each present attribute into the matching setter.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.MCADIntegration.server.utility.ENOIEFExportExpandServicesProviderFactory;
import com.lanvebex.enox.common.services.itf.def.ENOXConfiguratorFactory;
import com.lanvebex.enoxief.adapterservices.itf.utility.ENOXIEFConstants;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXECompletion {
	private final static Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	/**
	 * This list is built once when the class loads and is passed to every call as the
	 * IntentAttributes parameter, so each completion asks for the same attributes.
	 */
	private static List<String> attributesList = initAttributeList();

	private static List<String> initAttributeList() {
		List<String> attributeList = new ArrayList<String>();
		attributeList.add(ENOXIEFConstants.sAuthoringFileSize);
		attributeList.add(ENOXIEFConstants.sExposedType);
		attributeList.add(ENOXIEFConstants.sDisplayedName);
		attributeList.add(ENOXIEFConstants.sMaturityState);
		attributeList.add(ENOXIEFConstants.sExternalIdentifier);
		attributeList.add(ENOXIEFConstants.sRevision);
		attributeList.add(ENOXIEFConstants.sProjectionFileName);
		attributeList.add(ENOXIEFConstants.sDocId);
		attributeList.add(ENOXIEFConstants.sCADLinkType);
		attributeList.add(ENOXIEFConstants.sInternalIdentifier);
		return attributeList;
	}

	public static JsonObject updateExpandWithCompletionDetails(Context context, String cadMaster, boolean reverseExpand, JsonObject expandResult) throws Exception {
		long startTime = System.nanoTime();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ENOXEConstants.STR_IntentAttributes, attributesList);

		// These default filters apply to any cadMaster that no branch below matches, including
		// CATIAV5, which has no branch of its own. Each value is a pipe-separated list of names.
		String sExpandRel = "EC|analysis|process|catalog|designTable|material|multiCAD|analysisRepresentation|picture|preview|subCatalog|fileComponent|supportingDocument|representationPart|analysisResults|analysisComputations|mml|ole|dependencyPrimary|dependencyLight|geometry|knowledge|drawing";
		String sExpandPointed = "EC|analysis|process|catalog|drawing";
		String sReverseExpand = "drawing";

		// equals is called on cadMaster, so a null value throws NullPointerException. The match
		// against the STR_CM_ constants is exact and case-sensitive.
		if(cadMaster.equals(ENOXEConstants.STR_CM_SOLIDWORKS)) {
			sExpandRel="CADSubcomponent|CADDrawing|swattachment|JoinPart|BasePart|WeldBead|SplitPart|MirrorPart";
			sExpandPointed = "CADDrawing|JoinPart";
			sReverseExpand="CADDrawing";
		}
		else if(cadMaster.equals(ENOXEConstants.STR_CM_INVENTOR)) {
			sExpandRel="CADSubComponent|CADPresentation|CADDrawing|CADDerivedComponent|CADAttachment";
			sExpandPointed="CADDrawing|CADPresentation|CADDerivedComponent";
			sReverseExpand="CADDrawing";
		}
		else if(cadMaster.equals(ENOXEConstants.STR_CM_CREO)) {
			sExpandRel="assemblyComponent|drawing|Suppressed";
			sExpandPointed="assemblyComponent|drawing|Suppressed";
			sReverseExpand="drawing";
		}
		else if(cadMaster.equals(ENOXEConstants.STR_CM_NX)) {
			sExpandRel="assemblyComponent|drawing|memberOf";
			sExpandPointed="assemblyComponent|drawing|memberOf";
			sReverseExpand="drawing";
		}
		else if(cadMaster.equals(ENOXEConstants.STR_CM_SOLIDEDGE)) {
			sExpandRel="CADSubComponent|AssociativeLink|CADDrawing|CADDerivedComponent|CADDividedComponent|CADAttachment";
			sExpandPointed="CADDrawing|AssociativeLink|Weldment|CADDerivedComponent|CADDividedComponent";
			sReverseExpand="CADDrawing";
		}
		else if(cadMaster.equals(ENOXEConstants.STR_CM_DELTAGEN)) {
			// The Deltagen branch sends empty filter strings rather than leaving the keys out.
			sExpandRel="";
			sExpandPointed="";
			sReverseExpand="";
		}
		params.put(ENOXEConstants.STR_ExpandRel, sExpandRel);
		params.put(ENOXEConstants.STR_ExpandPointed, sExpandPointed);
		// ReverseExpand is added only when reverseExpand is true; otherwise the map has no such
		// key at all.
		if(reverseExpand)
			params.put(ENOXEConstants.STR_ReverseExpand, sReverseExpand);

		// The CAD master name is mapped to the integration name that the export-expand manager is
		// given.
		String sCADOriginId = ENOXConfiguratorFactory.getConfigurator(context).getIntegrationNameFromCadOrigin(cadMaster);

		JsonObject completionResult = ENOIEFExportExpandServicesProviderFactory.getENOIEFExportExpandManager().handleExportExpand(context, sCADOriginId, expandResult, params);

		// The elapsed time, which includes the manager call, is logged in nanoseconds.
		long endTime = System.nanoTime();
		long timeTaken = endTime - startTime;
		_log.debug("ENOXECompletion:updateExpandWithCompletionDetails timeTaken: "+ timeTaken);
		return completionResult;
	}

	// transforms completion result to ENOXEResult - list of objects.
	public static List<ENOXEResult> getXEResultsFromCompletionResult(JsonObject completionResult) throws Exception {

		List<ENOXEResult> xeResults = new ArrayList<ENOXEResult>();

		// A null result, or one without a results array, yields an empty list rather than an
		// error.
		if (completionResult == null || !completionResult.containsKey(ENOXEConstants.RESULTS)) {
			return xeResults;
		}

		JsonArray fidArray = completionResult.getJsonArray(ENOXEConstants.RESULTS);
		for (int index = 0; index < fidArray.size(); index++) {
			JsonObject fidObj = fidArray.getJsonObject(index);

			// phid and id are required, because getString throws if either is missing and that
			// stops the whole conversion. All other fields are optional.
			String partId = fidObj.getString(ENOXEConstants.STR_PHID);
			String id = fidObj.getString(ENOXEConstants.STR_ID);
			ENOXEResult xeResult = new ENOXEResult(id, partId);

			// Each optional field is copied only when its key is present. The keys are the
			// attribute names requested through attributesList, plus familyid and download.
			if (fidObj.containsKey(ENOXIEFConstants.sDisplayedName))
				xeResult.setTitle(fidObj.getString(ENOXIEFConstants.sDisplayedName));

			if (fidObj.containsKey(ENOXIEFConstants.sExternalIdentifier))
				xeResult.setName(fidObj.getString(ENOXIEFConstants.sExternalIdentifier));

			if (fidObj.containsKey(ENOXIEFConstants.sRevision))
				xeResult.setRevision(fidObj.getString(ENOXIEFConstants.sRevision));

			if (fidObj.containsKey(ENOXIEFConstants.sDocId))
				xeResult.setChildDocId(fidObj.getString(ENOXIEFConstants.sDocId));

			if (fidObj.containsKey(ENOXIEFConstants.sProjectionFileName))
				xeResult.setFileName(fidObj.getString(ENOXIEFConstants.sProjectionFileName));

			if (fidObj.containsKey(ENOXIEFConstants.sAuthoringFileSize))
				xeResult.setFileSize(fidObj.getString(ENOXIEFConstants.sAuthoringFileSize));

			if (fidObj.containsKey(ENOXIEFConstants.sMaturityState))
				xeResult.setState(fidObj.getString(ENOXIEFConstants.sMaturityState));

			if (fidObj.containsKey(ENOXIEFConstants.sExposedType))
				xeResult.setRealType(fidObj.getString(ENOXIEFConstants.sExposedType));

			if (fidObj.containsKey(ENOXIEFConstants.sCADLinkType))
				xeResult.setCADLinkType(fidObj.getString(ENOXIEFConstants.sCADLinkType));

			if (fidObj.containsKey(ENOXEConstants.STR_FAMILYID))
				xeResult.setFamilyId(fidObj.getString(ENOXEConstants.STR_FAMILYID));

			if (fidObj.containsKey(ENOXEConstants.STR_DOWNLOAD))
				xeResult.setDownload(fidObj.getString(ENOXEConstants.STR_DOWNLOAD));

			xeResults.add(xeResult);
		}

		return xeResults;
	}

}
