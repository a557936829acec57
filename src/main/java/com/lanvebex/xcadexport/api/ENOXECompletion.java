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

	public static JsonObject updateExpandWithCompletionDetails(Context context, String CADMaster, boolean reverseExpand, JsonObject expand_result) throws Exception {
		long startTime = System.nanoTime();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ENOXEConstants.STR_IntentAttributes, attributesList);

		String ExpandRel = "EC|analysis|process|catalog|designTable|material|multiCAD|analysisRepresentation|picture|preview|subCatalog|fileComponent|supportingDocument|representationPart|analysisResults|analysisComputations|mml|ole|dependencyPrimary|dependencyLight|geometry|knowledge|drawing";
		String ExpandPointed = "EC|analysis|process|catalog|drawing";
		String ReverseExpand = "drawing";

		if(CADMaster.equals(ENOXEConstants.STR_CM_SOLIDWORKS)) {
			ExpandRel="CADSubcomponent|CADDrawing|swattachment|JoinPart|BasePart|WeldBead|SplitPart|MirrorPart";
			ExpandPointed = "CADDrawing|JoinPart";
			ReverseExpand="CADDrawing";
		}
		else if(CADMaster.equals(ENOXEConstants.STR_CM_INVENTOR)) {
			ExpandRel="CADSubComponent|CADPresentation|CADDrawing|CADDerivedComponent|CADAttachment";
			ExpandPointed="CADDrawing|CADPresentation|CADDerivedComponent";
			ReverseExpand="CADDrawing";
		}
		else if(CADMaster.equals(ENOXEConstants.STR_CM_CREO)) {
			ExpandRel="assemblyComponent|drawing|Suppressed";
			ExpandPointed="assemblyComponent|drawing|Suppressed";
			ReverseExpand="drawing";
		}
		else if(CADMaster.equals(ENOXEConstants.STR_CM_NX)) {
			ExpandRel="assemblyComponent|drawing|memberOf";
			ExpandPointed="assemblyComponent|drawing|memberOf";
			ReverseExpand="drawing";
		}
		else if(CADMaster.equals(ENOXEConstants.STR_CM_SOLIDEDGE)) {
			ExpandRel="CADSubComponent|AssociativeLink|CADDrawing|CADDerivedComponent|CADDividedComponent|CADAttachment";
			ExpandPointed="CADDrawing|AssociativeLink|Weldment|CADDerivedComponent|CADDividedComponent";
			ReverseExpand="CADDrawing";
		}
		else if(CADMaster.equals(ENOXEConstants.STR_CM_DELTAGEN)) {
			ExpandRel="";
			ExpandPointed="";
			ReverseExpand="";
		}
		params.put(ENOXEConstants.STR_ExpandRel, ExpandRel);
		params.put(ENOXEConstants.STR_ExpandPointed, ExpandPointed);
		if(reverseExpand)
			params.put(ENOXEConstants.STR_ReverseExpand, ReverseExpand);

		String CADOriginId = ENOXConfiguratorFactory.getConfigurator(context).getIntegrationNameFromCadOrigin(CADMaster);

		JsonObject completionResult = ENOIEFExportExpandServicesProviderFactory.getENOIEFExportExpandManager().handleExportExpand(context, CADOriginId, expand_result, params);

		long endTime = System.nanoTime();
		long timeTaken = endTime - startTime;
		_log.debug("ENOXECompletion:updateExpandWithCompletionDetails timeTaken: "+ timeTaken);
		return completionResult;
	}

	// transforms completion result to ENOXEResult - list of objects.
	public static List<ENOXEResult> getXEResultsFromCompletionResult(JsonObject completionResult) throws Exception {

		List<ENOXEResult> xeResults = new ArrayList<ENOXEResult>();

		if (completionResult == null || !completionResult.containsKey(ENOXEConstants.RESULTS)) {
			return xeResults;
		}

		JsonArray fidArray = completionResult.getJsonArray(ENOXEConstants.RESULTS);
		for (int index = 0; index < fidArray.size(); index++) {
			JsonObject fidObj = fidArray.getJsonObject(index);

			String partId = fidObj.getString(ENOXEConstants.STR_PHID);
			String id = fidObj.getString(ENOXEConstants.STR_ID);
			ENOXEResult xeResult = new ENOXEResult(id, partId);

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
