/*
 * Exposes the export service operations that a caller reaches through the interface: expanding
 * export requests, completing expansions, checking that selected objects are of supported kinds,
 * listing derived outputs with download tickets, and issuing one checkout ticket for a set of ids.
 * Expand and completion hand each entry to an expander chosen by the factory from its CAD master,
 * object type and application origin. Completion runs every entry in one opened transaction. The
 * derived output listing reads representation attributes to build file names through
 * getDOFilename. The names already handed out and the duplicate counter live on the instance, so
 * they carry over between calls on the same object.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.derivedoutput.RepDOinCV.DerivedOuptutManagement;
import com.lanvebex.derivedoutput.dointerfaces.DownloadTicketData;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckout;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckoutProvider;
import com.lanvebex.xcadexport.factory.ENOXEFactory;
import com.lanvebex.xcadexport.util.ENOXEJSONUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ENOXEImpl.
 */
public class ENOXEImpl implements ENOXEItf {

	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	/**
	 * Kind-of selects return "true" or "false" for each object, and validate reads them as such;
	 * the plain selects below return the value itself.
	 */
	private static final String TYPE_KINDOF_VPMREF = "type.kindof[VPMReference]";
	private static final String TYPE_KINDOF_DRAWING = "type.kindof[Drawing]";
	private static final String TYPE_KINDOF_3DSHAPE = "type.kindof[3DShape]";
	private static final String TYPE_KINDOF_XCADNONPS = "type.kindof[XCADNonPSBaseRepReference]";
	private static final String TYPE_KINDOF_XCADModel = "type.kindof[XCADModelRepReference]";
	private static final String TYPE_XCADTEMPLATE = "XCADTemplate";
	private static final String TYPE_XCADResource = "XCADResource";
	
	private static final String SELECT_PHYSICALID = "physicalid";
    private static final String SELECT_TYPE = "type";
    
	/**
	 * Follows the XCADItem relationship to read the CAD origin attribute, which validate uses to
	 * accept model references of one origin only.
	 */
	private static final String SELECT_VPMRef_CADOrigin = "from[XCADItem].to.attribute[XCADExtension.V_CADOrigin]";

	private static final String SELECT_V_CADObjectType = "attribute[XCADNonPSBaseRepReference.V_CADObjectType]";
	private static final String attrVName = "attribute[PLMEntity.V_Name]";
	/**
	 * Reads the part number from the object on the from side of the VPMRepInstance relationship;
	 * getDOFilename prefers this value when it is not blank.
	 */
	private static final String attrEINPartNumber = "relationship[VPMRepInstance].from.attribute[EnterpriseExtension.V_PartNumber]";
	

	
	/**
	 * Matches any of < > " \ / | : ? * so that getDOFilename can replace each one with an
	 * underscore.
	 */
	private static final Pattern INVALID_FILENAME_CHARS = Pattern.compile("[<>\"\\\\/|:?*]");
	
	/**
	 * Holds every base name plus extension already given out by getDOFilename; it is never
	 * cleared, so duplicates are detected across calls on this instance.
	 */
	private List<String> lDOFileNames = new ArrayList<>();
	/**
	 * Counts every duplicate seen on this instance, not per name, so the second clash of any names
	 * yields the suffix (2).
	 */
	private int doFileNameRepeatCounter = 0;
	
	/**
	 * Runs each parsed export request through its own expander and wraps the collected results in
	 * a success JSON.
	 */
	@Override
	public JsonObject executeExpand(Context ctx, JsonObject jsonObj) throws Exception {

		_log.debug("Entering ENOXEImpl:executeExpand...");
		long startTime = System.nanoTime();

		JsonArrayBuilder myJsonArrayBuilder = Json.createArrayBuilder();

		// Each request picks its expander independently, so one call can mix CAD masters and
		// object types.
		for (ENOXERequest request : ENOXEJSONUtil.getExportRequests(jsonObj)) {
			JsonObject resultObject =
				ENOXEFactory.getExpanderImpl(request.getCADMaster(), request.getObjectType(),
					ENOXEJSONUtil.getTypeOfAppOrigin(request.getAppId())).expand(ctx, request);
			
			// Null or empty expand results are dropped, so the output array can be shorter than
			// the request list.
			if (resultObject != null && !resultObject.isEmpty()) {
				myJsonArrayBuilder.add(resultObject);
			}
		}

		long endTime = System.nanoTime();
		long diffTime = endTime - startTime;
		_log.debug("ENOXEImpl:executeExpand timeTaken: " + diffTime);
		return ENOXEJSONUtil.createSuccessJson(myJsonArrayBuilder.build());
	}

	/**
	 * Turns each entry's expand result into final export results, using one shared context and
	 * transaction for all entries.
	 */
	@Override
	public JsonObject executeCompletion(Context ctx, JsonArray jsonObj) throws Exception {

		_log.debug("Entering ENOXEImpl:executeCompletion...");
		long startTime = System.nanoTime();
		_log.debug("ENOXEImpl:executeCompletion inputJsonArr : " + jsonObj);
		
		JsonArrayBuilder jsonResultArr = Json.createArrayBuilder();

		// One context is created, initialised with the XCAD-context flag off, opened and put in a
		// transaction before the loop, and every expander call below reuses it.
		IENOXContext enoxCtx = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		Map<String, Object> optionMap = new HashMap<>();
		optionMap.put(ENOXDeclarations.sIsXCADContext, Boolean.FALSE);
		enoxCtx.init(ctx, optionMap);
		enoxCtx.open(true);
		enoxCtx.startTransaction(false, null);

		try {
			// For every entry the steps run in a fixed order: limit check, completion details,
			// conversion to result objects, post-processing, property update, CAD master check,
			// additional information. Each step consumes the previous step's output.
			for (int i = 0; i < jsonObj.size(); i++) {
				JsonObject singleInputObj = jsonObj.getJsonObject(i);
				String sCADmaster = singleInputObj.getString("cadmaster");
				boolean includeDrawing = singleInputObj.getBoolean("incldrawing");
				String sType = singleInputObj.getString("type");
				String sTypeOfAppOrigin = ENOXEJSONUtil.getTypeOfAppOrigin(singleInputObj.getString("appid"));
				JsonObject jsonResultObj = singleInputObj.getJsonObject("expandResult");
				ENOXEExpanderItf expander =
						ENOXEFactory.getExpanderImpl(sCADmaster, sType, sTypeOfAppOrigin);
				// Runs before any completion work, so an entry over the expander's limit stops the
				// loop before later entries are touched.
				expander.checkExpandedObjectsLimit(jsonResultObj);
				jsonResultObj = expander.updateExpandWithCompletionDetails(ctx, sCADmaster, includeDrawing, jsonResultObj);
				List<ENOXEResult> lXERequest = expander.getXEResultsFromCompletionResult(ctx, jsonResultObj);
				lXERequest = expander.postProcessCompletion(ctx, enoxCtx, lXERequest);
				List<ENOXEResult> lFinalXERequests = expander.updateResultWithProperties(enoxCtx, lXERequest);
				expander.checkDifferentCadMasterObjectExist(lFinalXERequests, sCADmaster);
			 
				jsonResultArr.add(expander.getAdditionalInformation(ctx, enoxCtx,
						lFinalXERequests, jsonResultObj));
			}
		} finally {
			// Ending the transaction and closing the context sit in finally, so they happen even
			// when an entry throws part way through.
			enoxCtx.endTransaction();
			enoxCtx.close();
		}

		JsonArray jsonResult = jsonResultArr.build();
		_log.debug("ENOXEImpl:executeCompletion jsonResultArr : " + jsonResult);
		long endTime = System.nanoTime();
		long diffTime = endTime - startTime;
		_log.debug("ENOXEImpl:executeCompletion timeTaken: " + diffTime);
		return ENOXEJSONUtil.createSuccessJson(jsonResult);
	}

	/*
	 * Gets the derived output information for the component and drawing ids of the
	 * input json, in the 3d/2d derived output formats the user has selected. The
	 * user can select a single format or multiple formats in 3d/2d.
	 */
	@Override
	public JsonObject getDODetails(Context ctx, JsonObject jsonObj) throws Exception {
		_log.debug("ENOXEImpl:getDODetails inputJsonObj : " + jsonObj);
		long startTime = System.nanoTime();
		JsonObject joResult;
		JsonObjectBuilder builder = Json.createObjectBuilder();
		DerivedOuptutManagement domanage = null;

		List<String> lCompIds = new ArrayList<>();// component ids selected by user. lIds = lCompIds+lDrawIds
		List<String> lDrawIds = new ArrayList<>();// drawing ids selected by user
		List<String> lIds = new ArrayList<>();// ids of both drawing and components.
		List<String> lFormats = new ArrayList<>();// DO formats . many format user can select at a time

		try {
			// instantiate dooutmanaged object

			domanage = new DerivedOuptutManagement(ctx);
			_log.debug("domanage=" + domanage);
			JsonObject data = jsonObj.getJsonObject("data");
			JsonArray componentIds = data.getJsonArray("componentids");

			// A missing or empty componentids array just leaves the component list empty; ids go
			// into both the combined list and the per-kind list.
			if (componentIds != null && componentIds.size() > 0) {
				for (int i = 0; i < componentIds.size(); i++) {
					lIds.add(componentIds.getString(i));
					lCompIds.add(componentIds.getString(i));
				}
			}
			JsonArray drawingIds = data.getJsonArray("drawingids");

			if (drawingIds != null && drawingIds.size() > 0) {
				for (int i = 0; i < drawingIds.size(); i++) {
					lIds.add(drawingIds.getString(i));
					lDrawIds.add(drawingIds.getString(i));
				}
			}
			JsonObject dOformats = jsonObj.getJsonObject("doformats");
			JsonArray arr3d = dOformats.getJsonArray("3d");

			// The 3d and 2d arrays are read without a null check, so a missing doformats, 3d or 2d
			// key fails inside the try and the caller gets the failed status.
			if (arr3d.size() > 0) {
				for (int i = 0; i < arr3d.size(); i++) {
					lFormats.add(arr3d.getString(i));
				}
			}

			JsonArray arr2d = dOformats.getJsonArray("2d");

			if (arr2d.size() > 0) {
				for (int i = 0; i < arr2d.size(); i++) {
					lFormats.add(arr2d.getString(i));
				}
			}

			_log.debug("Input to getDerivedOutputBulk lIds=" + lIds + "|lFormats=" + lFormats);

			// returns map with key as repid among lids,value as list of dostream

			Map<String, List<IENODOStream>> mapDOs = domanage.getDerivedOutputBulk(lIds, lFormats);
			// The returned map is keyed by representation id, and ids with no stream in the
			// requested formats are expected to be absent from it.
			_log.debug("Response from getDerivedOutputBulk mapDOs=" + mapDOs);
			
			// initialize json builder
			JsonObjectBuilder resultBuilder = Json.createObjectBuilder();
			JsonArrayBuilder compArrayBuilder = Json.createArrayBuilder();
			JsonArrayBuilder drawArrayBuilder = Json.createArrayBuilder();
			JsonArrayBuilder tktArrayBuilder = Json.createArrayBuilder();
			JsonArrayBuilder filenamesArrayBuilder = Json.createArrayBuilder();

			// Only ids that have derived outputs are processed from here on, so a selected id with
			// none produces no component or drawing entry.
			Set<String> sRepIds = mapDOs.keySet();
			
			StringList slRepIds = new StringList(sRepIds.size());
			slRepIds.addAll(sRepIds);
			
			// Attributes are fetched once in bulk for all returned ids; each stream below looks
			// its entry up by the same id.
			Map<String, Map<String, String>> mapIdAttributes = getRepAttrForReport(ctx, slRepIds );
			
			// streams to request download tickets for
			List<IENODOStream> lStreamToGetTicket = new ArrayList<>();
			for (String id : sRepIds) {
				List<IENODOStream> streams = mapDOs.get(id);

				for (IENODOStream dObj : streams) {
					_log.debug("IENODOStream getFormat=" + dObj.getFormat());
					_log.debug("IENODOStream getName=" + dObj.getName());
					_log.debug("IENODOStream getPhysicalId=" + dObj.getPhysicalId());
					_log.debug("IENODOStream getDownloadable=" + dObj.getDownloadable());
					_log.debug("IENODOStream getSynchroStatus=" + dObj.getSynchroStatus());
					Map<String, String> mapVPRefAttrValues = mapIdAttributes.get(id);
					String sDOName = dObj.getName(); 
					// Keeps the dot with the extension, for example "part.stl" gives ".stl", which
					// getDOFilename appends after cleaning the base name.
					String sExt = sDOName.substring(sDOName.lastIndexOf('.')); // use for getting extension from dofilename 
					// Every stream gets its own name, so two formats of one representation yield
					// two names that share the base but differ in extension.
					String sDOFilename = getDOFilename(mapVPRefAttrValues, sExt);// build filename 
					//add to filenames array
					filenamesArrayBuilder.add(sDOFilename);
					// An id found in both input lists goes to components only, because the drawing
					// branch is an else.
					if (lCompIds.contains(id))
						compArrayBuilder.add(Json.createObjectBuilder().add("id", id)
								.add("3d_format", dObj.getFormat()).add("filename", sDOFilename)
								.add("dosyncstatus", dObj.getSynchroStatus())
								.add("reptitle",  mapVPRefAttrValues.get(attrVName))// add repname
								);
					else if (lDrawIds.contains(id)) // add filename also in drawing response
						drawArrayBuilder.add(Json.createObjectBuilder().add("id", id)
								.add("2d_format", dObj.getFormat()).add("filename", sDOFilename)
								.add("dosyncstatus", dObj.getSynchroStatus())
								.add("reptitle", mapVPRefAttrValues.get(attrVName))// add repname
								);

					// Every stream is queued for a ticket whether it was listed as a component, a
					// drawing or neither.
					lStreamToGetTicket.add(dObj);

				}// end of loop for streams
			} // end of loop of lDos
			_log.debug("Calling getDerivedOutputTicket lStreamToGetTicket=" + lStreamToGetTicket);
			// multiple tickets
			Iterator<DownloadTicketData> itr = domanage.getDerivedOutputTicket(lStreamToGetTicket).iterator();

			// Each ticket entry carries the ticket, its action URL and the list of generated file
			// names.
			while (itr.hasNext()) {
				DownloadTicketData dTicket = itr.next();
				_log.debug("dTicket getActionURL()=" + dTicket.getActionURL());
				_log.debug("dTicket getTicket()=" + dTicket.getTicket());
				_log.debug("dTicket getFilenames()=" + dTicket.getFilenames());
				tktArrayBuilder.add(Json.createObjectBuilder().add("ticket", dTicket.getTicket())
						.add("url", dTicket.getActionURL())
						.add("filenames", filenamesArrayBuilder.build())// list of file names sent with this ticket
						);
			}

			resultBuilder.add("components", compArrayBuilder);
			resultBuilder.add("drawings", drawArrayBuilder);
			resultBuilder.add("tickets", tktArrayBuilder);
			builder.add("data", resultBuilder);

		} catch (Exception e) {
			// Any failure in the try, including parsing, bulk lookup or ticket retrieval, is
			// logged and turned into a failed status object instead of being thrown.
			_log.error("error:" + e.getMessage() + e.toString());

			e.printStackTrace();
			joResult = Json.createObjectBuilder().add("status", "failed")
					.add("error", "error during get Derived output details").build();
			return joResult;
		}

		builder.add("status", "success");
		joResult = builder.build();
		long endTime = System.nanoTime();
		long diffTime = endTime - startTime;
		_log.debug("ENOXEImpl:getDODetails timeTaken: " + diffTime);
		return joResult;

	}

	/**
	 * Builds one checkout ticket covering the streams of all ids in the request and returns the
	 * ticket with its file server URL.
	 */
	@Override
	public JsonObject getSingleDownloadTicket(Context context, JsonObject jsonObject) throws Exception {
		_log.debug("Entering ENOXEImpl:getSingleDownloadTicket...");
		long startTime = System.nanoTime();
		// The ids are converted below through getOxidsFromPids, so they are expected to be
		// physical ids.
		List<String> objectIds = ENOXEJSONUtil.getObjectIdsFromJson(jsonObject);

		// Passed straight to the checkout call to choose whether the download is zipped.
		boolean bzipOutput = ENOXEJSONUtil.getZipOutputOption(jsonObject);
		_log.debug("Using {} value for zipoutput in checkout ticket", bzipOutput);
		JsonObjectBuilder builder = Json.createObjectBuilder();

		// create get download ticket object menu

		IOxidService oxidSvc = IdentificationServicesProvider.getOxidService();
		INavBusProvider navBusProv = NavigationServicesProvider.getNavBusProvider();
		IStreamCheckoutInfosBuilder iStrmChkInfoBuilder = StreamCommonCheckoutProvider.getStreamCheckoutInfosBuilder();
		IStreamCommonCheckout iStreamCheckOut = StreamCommonCheckoutProvider.getStreamCommonCheckout();

		// Raw list because it only collects checkout info objects for getCheckoutTicket.
		List streamCheckoutList = new ArrayList<>();

		List<Oxid> oxidList = oxidSvc.getOxidsFromPids(context, objectIds);
		for (int i = 0; i < oxidList.size(); i++) {
			// Each object gets a positional id such as ID_0 or ID_1, which keeps the checkout
			// entries distinct within this request.
			String id = "ID_" + i;
			streamCheckoutList.add(iStrmChkInfoBuilder.buildAuthoringStreamCheckoutInfo(
					navBusProv.createNavBusObject(context, oxidList.get(i)), id));
		}

		ICommonCheckoutTicketData commonCheckoutData = iStreamCheckOut.getCheckoutTicket(context, streamCheckoutList,
				bzipOutput);

		String downloadTicket = commonCheckoutData.getTicket();
		String fcsUrl = commonCheckoutData.getFcsUrl();

		// A ticket and a URL are both required; either one null or empty throws instead of
		// returning a partial result.
		if (downloadTicket != null && !downloadTicket.isEmpty()) {
			if (fcsUrl != null && !fcsUrl.isEmpty()) {
				builder.add("ticket", downloadTicket);
				builder.add("url", fcsUrl);

				long endTime = System.nanoTime();
				long diffTime = endTime - startTime;
				_log.debug("ENOXEImpl:getSingleDownloadTicket timeTaken: " + diffTime);
				return ENOXEJSONUtil.createSuccessJson(builder.build());
			} else {
				throw new Exception("null or empty fcs url");
			}
		} else {
			throw new Exception("null or empty download ticket");
		}
	}

	/**
	 * Checks that every selected object is of a supported kind and returns an empty object when
	 * all pass, or one with errorcode when any fails.
	 */
	@Override
	public JsonObject validate(Context ctx, JsonObject jsonObj) throws Exception {

		_log.debug("Entering ENOXEImpl:validate...");
		long startTime = System.nanoTime();

		// get physical ids from json
		Set<String> setPhyIds = ENOXEJSONUtil.getIdsFromJson(jsonObj);
		// Stays empty when there are no ids or every object passes, so the errorcode key is only
		// added on failure.
		String errorCode = "";
		JsonObjectBuilder builder = Json.createObjectBuilder();

		if (setPhyIds.size() > 0) {
			String[] lPhysicalids = setPhyIds.toArray(new String[setPhyIds.size()]);
			_log.info("ENOXEImpl:validate PhyIds=" + setPhyIds);

			// Capacity 6 is only an initial size; nine selects are added.
			StringList slSelectParams = new StringList(6);
			slSelectParams.add(TYPE_KINDOF_VPMREF);
			slSelectParams.add(TYPE_KINDOF_DRAWING);
			slSelectParams.add(TYPE_KINDOF_3DSHAPE);
			slSelectParams.add(TYPE_KINDOF_XCADNONPS);
			slSelectParams.add(TYPE_KINDOF_XCADModel);
			slSelectParams.add(SELECT_PHYSICALID);
			slSelectParams.add(SELECT_TYPE);
			slSelectParams.add(SELECT_VPMRef_CADOrigin);
			slSelectParams.add(SELECT_V_CADObjectType);

			// Fetches all selects for all ids in one call, giving one map per object keyed by
			// select string.
			MapList mlResults = DomainObject.getInfo(ctx, lPhysicalids, slSelectParams);

			_log.info("ENOXEImpl:validate mlResults=" + mlResults);

			Iterator<Map<String, String>> itrIds = mlResults.iterator();

			while (itrIds.hasNext()) {
				// The checks are ORed: passing any one of them is enough, so an object that is
				// both a drawing and an excluded XCAD type is still accepted.
				Map<String, String> mapInfo = itrIds.next();
				// an object is supported if it matches one of the checks below
				boolean isSupported = false;
				// check if vpmref
				if ("true".equalsIgnoreCase(mapInfo.get(TYPE_KINDOF_VPMREF))) {
					isSupported = true;
				}

				// check is drawing
				if ("true".equalsIgnoreCase(mapInfo.get(TYPE_KINDOF_DRAWING))) {
					isSupported = true;
				}

				// check if 3d shape
				if ("true".equalsIgnoreCase(mapInfo.get(TYPE_KINDOF_3DSHAPE))) {
					isSupported = true;
				}

				// xcadnonps
				if ("true".equalsIgnoreCase(mapInfo.get(TYPE_KINDOF_XCADNONPS))
						&& !TYPE_XCADTEMPLATE.equalsIgnoreCase(mapInfo.get(SELECT_TYPE))
						&& !TYPE_XCADResource.equalsIgnoreCase(mapInfo.get(SELECT_TYPE))
						&& !"3dexcitescene".equalsIgnoreCase(mapInfo.get(SELECT_V_CADObjectType))) {
					// XCAD non-product-structure references count unless their type is a template
					// or resource, or their CAD object type is the excluded scene value.
					_log.info("ENOXEImpl:validate deltagen 3xf data is supported");
					isSupported = true;
				}
				// xcadmodel is supported when its cad origin is solidworks
				String sModel = mapInfo.get(TYPE_KINDOF_XCADModel);
				String sCadOrigin = mapInfo.get(SELECT_VPMRef_CADOrigin);
				if ("true".equalsIgnoreCase(sModel) && sCadOrigin != null && sCadOrigin.contains("SOLIDWORKS")) {
					isSupported = true;
				}

				if (!isSupported) {
					_log.info("ENOXEImpl:validate unsupported data type found in selection physicalid="
							+ mapInfo.get(SELECT_PHYSICALID) + " Type=" + mapInfo.get(SELECT_TYPE));
					errorCode = "XEError.UnsupportedInputDatatype";
					// Stops at the first unsupported object, so only that one is logged and later
					// objects are not checked.
					break;
				}
			}

		}

		// basic validation done
		if (errorCode != null && !errorCode.isEmpty()) {
			builder.add("errorcode", errorCode);
		}

		long endTime = System.nanoTime();
		long diffTime = endTime - startTime;
		_log.debug("ENOXEImpl:validate timeTaken: " + diffTime);
		return builder.build();
	}
	
	/**
	 * Lists the selects that getDOFilename needs: part number, V_Name, name and revision, plus
	 * physicalid for keying.
	 */
	private StringList getSelectsForDONewName() {
		StringList slSelect = new StringList(16);
		
		slSelect.add(SELECT_PHYSICALID);
		slSelect.add("revision");
		slSelect.add("name");
		slSelect.add(attrVName);
		slSelect.add(attrEINPartNumber);
		_log.debug("Selectable List : {}", slSelect);

		
		return slSelect;
	}
	
	
	/**
	 * Returns, for each object found, a map from select string to value, keyed by the object's
	 * physicalid as read back from the database.
	 */
	private Map<String, Map<String, String>> getRepAttrForReport(Context ctx, StringList slPhyIDList) throws Exception {

		StringList slSelectables = getSelectsForDONewName();

		int iSelectables = slSelectables.size();
		int size = slPhyIDList.size();
		
		_log.debug("getRepresentationAttribute : Physical ID : {} with {} attributes", slPhyIDList, slSelectables);
		Map<String, Map<String, String>> mapIdAttrValues = new HashMap<>(size);
		
		try {
			// Selects data for all ids in one call; the last argument is passed unchanged to the
			// platform call.
			BusinessObjectWithSelectList selectedBOList = BusinessObject.getSelectBusinessObjectData(ctx, slPhyIDList,
					slSelectables, false);

			// Every select in the list is copied for each object, so the inner maps always hold
			// the same keys.
			for (int i = 0; i < selectedBOList.size(); i++) {
				BusinessObjectWithSelect bows = selectedBOList.getElement(i);
				Map<String, String> mapAttrVal = new HashMap<>(iSelectables);

				String sSelectableName = "";
				for (int j = 0; j < iSelectables; j++) {
					sSelectableName = slSelectables.get(j);

					_log.debug("Attribute Name : {}", sSelectableName);
					_log.debug("Attribute Value : {}", bows.getSelectData(sSelectableName));
					mapAttrVal.put(sSelectableName, bows.getSelectData(sSelectableName));
				}
				// The key comes from the returned data rather than the input list, so callers must
				// look up by the same physical id form.
				String physicalID = bows.getSelectData(SELECT_PHYSICALID);
				_log.debug("id={}; attrs={}", physicalID, mapAttrVal);
				mapIdAttrValues.put(physicalID, mapAttrVal);
				
				

			}

		} catch (Exception e) {
			// Logged and rethrown, so getDODetails reports the failure through its own catch.
			_log.error("Error in getRepresentationAttribute", e);
			throw e;
		}

		return mapIdAttrValues;
	}
	
	/*
	 * @desc builds the derived output file name from the representation attributes
	 */
	public String getDOFilename(Map<String,String> mapForRepAttr, String sDOExt) {
		// Builds the base name first, then makes it unique per instance, then cleans and truncates
		// it; the extension is added last and is never cleaned or cut.
		StringBuilder sbFileName = new StringBuilder(512);
		
		// The map must hold a non-null part-number value, since it is trimmed before the choice.
		// For part number "P100" and revision "A" the base is "P100_A".
		if((mapForRepAttr.get(attrEINPartNumber)).trim().length()!=0) {
			_log.debug("EIN is present");
			sbFileName.append(mapForRepAttr.get(attrEINPartNumber)).append('_').append(mapForRepAttr.get("revision"));
			
		}
		else {
			// Without a part number the base is V_Name, name and revision joined by underscores,
			// for example "Bracket_prd-1_A".
			sbFileName.append(mapForRepAttr.get(attrVName)).
			append('_').
			append(mapForRepAttr.get("name")).
			append('_').
			append(mapForRepAttr.get("revision"));
		}
		
		// The uniqueness check uses base plus extension, so "P100_A.stl" and "P100_A.step" are
		// both kept unsuffixed.
		if(!lDOFileNames.contains(sbFileName.toString() + sDOExt)) {
			lDOFileNames.add(sbFileName.toString() + sDOExt);
		}else {
			// A repeat gets the counter in brackets: if "P100_A.stl" was already given and this is
			// the first repeat on the instance, the base becomes "P100_A(1)". The suffixed name is
			// not recorded.
			doFileNameRepeatCounter++;
			sbFileName.append("("+doFileNameRepeatCounter+")");
		}
		
		
		// The matcher works on the base only, after any suffix is appended, so the suffix is
		// included in the 250-character limit.
		Matcher matcher = INVALID_FILENAME_CHARS.matcher(sbFileName);
		
		// replace characters not allowed in file names and limit the base name to 250 characters
		String sFinalFileName;
			// Cleaning replaces one character with one, so the length checked here still holds
			// afterwards. A 260-character base is cut to its first 250 characters, then the
			// extension is added.
			if (sbFileName.length() > 250) {
				sFinalFileName = matcher.replaceAll("_");
				sFinalFileName = sFinalFileName.substring(0, 250);
				sFinalFileName = sFinalFileName + sDOExt;
			} else { 
				// Short bases are only cleaned, for example "A/B_1" becomes "A_B_1" before the
				// extension.
				sFinalFileName = matcher.replaceAll("_");
				sFinalFileName = sFinalFileName + sDOExt;
			}
	return sFinalFileName;
	}
	
		

}
