/*
 * Reads CAD component attributes by physical id through an XCAD navigation service and copies them
 * into ENOXEResult objects. getAdditionalInformation then takes a list of those results and, per
 * CAD master, finds which ones need a sync-status check and which need a representation lookup. It
 * queries both, adds file sizes for representations, and returns the results as JSON. The two
 * instance maps are filled by the first loop of getAdditionalInformation and read by the sync and
 * representation queries. They keep their contents across calls on the same instance. Results are
 * expected to already carry CAD master, real type, kind, symbolic type and download flag, as
 * getProperties fills the first four.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IXCADStreamServices;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADNavigationServices;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;
import com.lanvebex.xcadexport.exception.ENOXEException;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEProperties {

    /**
     * Looked up by a fixed logger name, not by class, so output goes to that shared logger; every
     * timing in this class is logged at debug level in nanoseconds.
     */
    private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

    /**
     * Full attribute set that getProperties(context, Set) asks for; the second list is the
     * three-name subset used when completing existing results.
     */
    private static final List<String>   lComponentProperties             = initComponentProperties();
    private static final List<String>   lComponentPropertiesForCompletion= initComponentPropertiesForCompletion();
    /**
     * Real types that isValidForExport rejects even when the CAD master is set.
     */
    private static final List<String>   lExportNotApplicableTypes        = initExportNotApplicableTypes();
    /**
     * Symbolic types accepted for the sync-status check once the CAD master is in
     * lValidCMForSyncStatus.
     */
    private static final List<String>   lSyncValidSymTypes               = initSyncValidSymTypes();
    /**
     * Symbolic types that make a component ineligible for a representation lookup, for every CAD
     * master except the one handled first in isValidForGetRepresentation.
     */
    private static final List<String>   lRepNotApplicableSymTypes        = initRepNotApplicableSymTypes();
    /**
     * For that first-handled CAD master, only these symbolic types are eligible for a
     * representation lookup.
     */
    private static final List<String>   lRepValidSWSymTypes              = initRepValidSWSymTypes();
    /**
     * CAD master values for which a sync-status query is made; the match in isValidForSyncStatus
     * is case-sensitive.
     */
    private static final List<String>   lValidCMForSyncStatus = initValidCMForSyncStatus();
    /**
     * CAD master to component physical ids that qualified for a representation lookup; each list
     * is an ArrayList without duplicates, which getRepresentationsObjectIds relies on when it
     * casts.
     */
    private Map<String, List<String>>   mpCADMasterToValidRepPhidList = new HashMap<String, List<String>>();
    /**
     * CAD master to component physical ids that qualified for a sync-status query, built the same
     * way and consumed by getSyncStatus.
     */
    private Map<String, List<String>>   mpCADMasterToValidSyncPhidList = new HashMap<String, List<String>>();
    

    private static List<String> initComponentProperties() {
        List<String> list = new ArrayList<String>();
        list.add(ENOXDeclarations.sSymbolicType);
        list.add(ENOXDeclarations.sCADMaster);
        list.add(ENOXDeclarations.sKind);
        list.add(ENOXDeclarations.sStatus);
        list.add(ENOXDeclarations.sRealType);
        list.add(ENOXDeclarations.sXCADFileName);
        list.add(ENOXDeclarations.sTitle);
        list.add(ENOXDeclarations.sName);
        list.add(ENOXDeclarations.sRevision);
        return list;
    }

    private static List<String> initComponentPropertiesForCompletion() {
        List<String> list = new ArrayList<String>();
        list.add(ENOXDeclarations.sSymbolicType);
        list.add(ENOXDeclarations.sCADMaster);
        list.add(ENOXDeclarations.sKind);
        return list;
    }
    
    private static List<String> initRepNotApplicableSymTypes() {
        List<String> list = new ArrayList<String>();
        list.add("EmbeddedComponent");
        list.add("VirtualPart");
        return list;
    }
    
    private static List<String> initRepValidSWSymTypes() {
        List<String> list = new ArrayList<String>();
        list.add("Drawing");
        list.add("Family");
        list.add("NonPSRepresentation");
        list.add("Component");
        
        return list;
    }
    
    private static List<String> initSyncValidSymTypes() {
        List<String> list = new ArrayList<String>();
        list.add("Assembly");
        list.add("Component");
        list.add("EmbeddedComponent");
        list.add("Representation");
        list.add("VirtualPart");
        return list;
    }
    

    private static List<String> initExportNotApplicableTypes() {
        List<String> list = new ArrayList<String>();
        list.add("Document");
        list.add("Quality System Document");
        list.add("Technical Document");
        list.add("PLMDMTDocument");
        return list;
    }
    
    private static List<String> initValidCMForSyncStatus() {
        List<String> list = new ArrayList<String>();
        list.add("CATIAV5");
        list.add("SOLIDWORKS");
        list.add("INVENTOR");
        list.add("CREO");
        list.add("NX");
        list.add("SOLIDEDGE");
        return list;
    }
    
    /**
     * Turns physical ids into ENOX object ids and wraps each component id in its own one-element
     * list, the nested shape the navigation getENOXProperties call takes. Ids that do not come
     * back as IENOXComponentId are dropped, so the output can be shorter than the input. Failures
     * are printed and rethrown unchanged.
     */
    private static List<List<IENOXObjectId>> createIENOXObjectIdsFromPhysicalIds(IENOXContext context, Set<String> set_phids) throws Exception {
        List<List<IENOXObjectId>> lstList2Of_inputIds = new ArrayList<List<IENOXObjectId>>();
        try {
            // Set order is not fixed, so the order of the returned lists is not tied to any caller
            // order.
            String[] arrphids = set_phids.toArray(new String[set_phids.size()]);
            List<IENOXObjectId> lstList1Of_inputIds = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, context, arrphids);

            for (IENOXObjectId iENOXObjectId : lstList1Of_inputIds) {
                if (iENOXObjectId instanceof IENOXComponentId) {
                    List<IENOXObjectId> lstInner = new ArrayList<IENOXObjectId>();
                    lstInner.add(iENOXObjectId);
                    lstList2Of_inputIds.add(lstInner);
                }
            }
        }catch(Exception exp) {
            exp.printStackTrace();
            throw exp;
        }
        return lstList2Of_inputIds;

    }

    /**
     * Returns physical id to a map of attribute name and value, holding only the nine names tested
     * below. The properties list goes in as the selection filter. An empty id set skips the
     * service call and returns an empty map. Ids whose object is not a component, or that the
     * service does not return, have no entry. Callers check containsKey, not a null value.
     */
    public static Map<String, Map<String, String>> getENOXProperties(IENOXContext context, Set<String> phids, List<String> properties) throws Exception {
        long timeStart = System.nanoTime();
        Map<String, Map<String, String>> mpPhidToObjProps = new HashMap<String, Map<String, String>>();
        Map<String, String> mpInputFlags =null;//no special input flags are passed to getENOXProperties
        Map<String, Object> mpTechCompAllReqInput = new HashMap<String, Object>();
        // Asks the service to treat the attribute request as an intended list, so the filter under
        // the key below selects which attributes come back.
        mpTechCompAllReqInput.put(ENOXDeclarations.sAttributesRequestWithIntentedListParameter, Boolean.TRUE);
        if (phids.size() > 0) {

            IENOXXCADNavigationServices prdXCadNaviservice = ENOXNavigationServicesProvider
                    .getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);

            List<List<IENOXObjectId>> lst_Componentlst_InputIds = createIENOXObjectIdsFromPhysicalIds(context, phids);

            Map<String, List<String>> mpAttributesSelectionFilter = new HashMap<String, List<String>>();
            // The request filter is keyed "InternalComponentAttributes", but the result is read
            // under "InternalAttributes"; a change to either string has to match the service.
            String internalcompAttrSelectionFilter = "InternalComponentAttributes";
            mpAttributesSelectionFilter.put(internalcompAttrSelectionFilter, properties);

            Map<IENOXObjectId, Map<String, Map<String, IENOXProperty>>> mpCompENOXObj = prdXCadNaviservice
                    .getENOXProperties(context, lst_Componentlst_InputIds, mpAttributesSelectionFilter, mpInputFlags, mpTechCompAllReqInput);

            // iterate output
            for (IENOXObjectId objID : mpCompENOXObj.keySet()) {
                Map<String, String> mpCompProp = new HashMap<String, String>();
                // The public id of the returned object id is used as the map key, and callers look
                // it up with the same physical id they passed in.
                String physicalID = objID.getPublicId();
                Map<String, Map<String, IENOXProperty>> mpCompAttr = mpCompENOXObj.get(objID);
                Map<String, IENOXProperty> mp_IntAttributes = mpCompAttr.get("InternalAttributes");
                IENOXProperty iENOXPropertyObj = null;
                // Every returned attribute is scanned, but only the nine known names are copied.
                // Others are ignored even if requested, and a repeated name keeps the last value
                // seen.
                for (Map.Entry<String, IENOXProperty> entry : mp_IntAttributes.entrySet()) {
                    iENOXPropertyObj = entry.getValue();
                    String pName = null, pVal = null;
                    pName = iENOXPropertyObj.getPropertyName();
                    pVal = iENOXPropertyObj.getPropertyValue();

                    if (pName.equals(ENOXDeclarations.sCADMaster)) {
                        mpCompProp.put(ENOXDeclarations.sCADMaster, pVal);
                    }
                    if (pName.equals(ENOXDeclarations.sStatus)) {
                        mpCompProp.put(ENOXDeclarations.sStatus, pVal);
                    }
                    if (pName.equals(ENOXDeclarations.sKind)) {
                        mpCompProp.put(ENOXDeclarations.sKind, pVal);
                    }
                    if (pName.equals(ENOXDeclarations.sRealType)) {
                        mpCompProp.put(ENOXDeclarations.sRealType, pVal);
                    }
                    if (pName.equals(ENOXDeclarations.sSymbolicType)) {
                        mpCompProp.put(ENOXDeclarations.sSymbolicType, pVal);
                    }
                    if (pName.equals(ENOXDeclarations.sXCADFileName)) {
                        mpCompProp.put(ENOXDeclarations.sXCADFileName, pVal);
                    }
                    if (pName.equals(ENOXDeclarations.sName)) {
                        mpCompProp.put(ENOXDeclarations.sName, pVal);
                    }
                    if (pName.equals(ENOXDeclarations.sRevision)) {
                        mpCompProp.put(ENOXDeclarations.sRevision, pVal);
                    }
                    if (pName.equals(ENOXDeclarations.sTitle)) {
                        mpCompProp.put(ENOXDeclarations.sTitle, pVal);
                    }

                }
                mpPhidToObjProps.put(physicalID, mpCompProp);
            }
        }
        long timeTaken=System.nanoTime() - timeStart;
        _log.debug("ENOXEProperties:getENOXProperties timeTaken: "+timeTaken);
        return mpPhidToObjProps;
    }
    
    /**
     * True only when the CAD master is non-empty, is not the one platform-native value excluded
     * here (compared ignoring case), and the real type is present and not in the non-exportable
     * list. For example, real type "Technical Document" is rejected for any CAD master.
     */
    private boolean isValidForExport(String cm, String realtype) {

        if (cm != null && !cm.isEmpty() && !cm.equalsIgnoreCase("3DEXPERIENCE") && realtype != null && !lExportNotApplicableTypes.contains(realtype))
            return true;
        return false;
    }
    
    /**
     * Decides sync-status eligibility. The CAD master must be one of the listed values. A type
     * "3DShape" with kind "3DPart" is excluded first. Otherwise the symbolic type must be in
     * lSyncValidSymTypes. The caller passes the real type as the type argument, so a real type of
     * "3DShape" with kind "3DPart" returns false even when the symbolic type is "Assembly".
     */
    private boolean isValidForSyncStatus(String iCADOrigin, final String scpType, final String scpKind , final String sCompSymType) {

        if( (iCADOrigin != null && !iCADOrigin.isEmpty()) && 
                (lValidCMForSyncStatus.contains( iCADOrigin ))   ) {
            
            if (scpType != null && scpKind != null && "3DShape".equals( scpType ) && "3DPart".equals( scpKind )) {
                // is virtual so not valid for sync status API, as Part virtual comps are not valid.
                return false;
            }else if(sCompSymType != null && lSyncValidSymTypes.contains( sCompSymType )) {
                return true;
            }
        }   
        
        return false;
    }
    
    /**
     * Decides representation eligibility. For the first CAD master checked, only the symbolic type
     * matters: "Drawing" is eligible and "Assembly" is not. For the others, the 3DShape/3DPart
     * pair or a symbolic type of "EmbeddedComponent" or "VirtualPart" excludes it. For the two
     * masters tested next, a non-empty family id also excludes it. Anything left is eligible, and
     * a null CAD master always gives false.
     */
    private boolean isValidForGetRepresentation(String cadMaster, final String scpType, final String scpKind , final String sCompSymType , final String sObjFamilyID) {
        boolean bCompValidForRep= false;
        if( cadMaster != null) {
            if (cadMaster.equals( "SOLIDWORKS" )) {

                if ((sCompSymType != null && lRepValidSWSymTypes.contains(sCompSymType)))  {
                    bCompValidForRep = true;
                }else {
                    bCompValidForRep = false;
                }

            }else if (((scpType != null && scpKind != null && "3DShape".equals( scpType ) && "3DPart".equals( scpKind )) ||
                       (sCompSymType != null && lRepNotApplicableSymTypes.contains(sCompSymType))           )) {
                bCompValidForRep = false;
            }else if((cadMaster.equals( "CREO" ) || cadMaster.equals( "SOLIDEDGE" )) 
            		&& (sObjFamilyID != null && !sObjFamilyID.isEmpty()                     )  ) {
                bCompValidForRep = false;
            } 
            else {
                bCompValidForRep = true;

            }
        }
        return bCompValidForRep;
    }
    
    /**
     * For each CAD master, builds component ids from its physical ids and asks the service which
     * ones are synchronized with the structure. It returns phid to "Sync" or "Unsync". An id the
     * service marks false or leaves out throws ENOXEException at once for every CAD master except
     * one, which records "Unsync" instead. A throw abandons the whole call, so no partial map is
     * returned. An empty input map returns an empty map without any service call.
     */
    private Map<String, String> getSyncStatus(IENOXContext context, Map<String, List<String>> mpCMtoPhidList)
    		throws Exception {
    	_log.debug("ENOXEProperties:getSyncStatus:input: "+mpCMtoPhidList);
        long timeStart = System.nanoTime();
    	Map<String, String> mpPhidToXCADSyncValidObj = new HashMap<String, String>();
    	
        if (mpCMtoPhidList.size() > 0) {

            IENOXXCADNavigationServices prdXCadNaviservice = ENOXNavigationServicesProvider
                    .getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);
            
            for (String iCADMaster : mpCMtoPhidList.keySet()) {
                // The cast requires ArrayList values, which updateValidSyncPhidListMap guarantees;
                // a map built elsewhere with another List type would fail here.
                ArrayList<String> listPhids =(ArrayList<String>) mpCMtoPhidList.get(iCADMaster);
                Set<IENOXComponentId> lst_InputCompIds = new HashSet<IENOXComponentId>();
                // Remembers which component id object was built for each phid, so the result map
                // can be looked up with that same key object rather than a newly created id.
                Map<String, IENOXComponentId> mrt_comp = new HashMap<String, IENOXComponentId>();
                _log.debug("ENOXEProperties:issync:API input No of objects: "+listPhids.size());
                for (int p = 0; p < listPhids.size(); p++) {
                    String objphid = listPhids.get( p );
                    IENOXComponentId objcomp = ENOXServicesProvider.createComponentId( ENOXDeclarations.sENOPSUModelName , objphid);
                    mrt_comp.put( objphid, objcomp );
                    lst_InputCompIds.add(objcomp);
                }
                _log.debug("ENOXEProperties:issync:input: "+lst_InputCompIds);
                Map<IENOXComponentId, Boolean> lst_iscad = prdXCadNaviservice.isXCADComponentsSynchronizedWithStructure(context,lst_InputCompIds,iCADMaster);
                
                _log.debug("ENOXEProperties:issync:output: "+lst_iscad);
                _log.debug("ENOXEProperties:issync:API output  size of map: "+lst_iscad.size());
                // Debug-only pass over the service output; it changes nothing.
                if(lst_iscad !=null && lst_iscad.size()>0 ) {
                    for(Map.Entry<IENOXComponentId, Boolean> entrySync: lst_iscad.entrySet() ) {
                        IENOXComponentId mpkeyobj = entrySync.getKey();
                        _log.debug("ENOXEProperties:issync:result map:key: "+mpkeyobj);
                        _log.debug("ENOXEProperties:issync:result map:val: "+entrySync.getValue());
                        _log.debug("ENOXEProperties:issync:result map:key publicid: "+mpkeyobj.getPublicId());
                    }
                }
                    
                // Walks the input phids rather than the service output, so every requested id gets
                // a verdict. A missing entry and a false entry are treated the same.
                for (int p = 0; p < listPhids.size(); p++) {
                    String objphid = listPhids.get( p );
                    if (mrt_comp.keySet().contains( objphid )) {
                    	IENOXComponentId objcomp = mrt_comp.get( objphid );
                        if (lst_iscad != null && lst_iscad.size() > 0 && lst_iscad.containsKey( objcomp ) &&
                        		lst_iscad.get( objcomp ) ) {

                        	_log.debug("ENOXEProperties:issync:output: contains entry for phid"+objphid);
                        	mpPhidToXCADSyncValidObj.put( objphid, "Sync" );
                        }else {
                        	
                        	_log.debug("ENOXEProperties:issync:output: does NOT contain entry for phid"+objphid);
                        	if (!iCADMaster.equals( "SOLIDWORKS" )) {
                        		throw new ENOXEException( "XEError.UnsynchronizedStructure", "Structure is not synchronized. This object is not in sync:" + objphid );
                        	}
                        	else {
                        		mpPhidToXCADSyncValidObj.put( objphid, "Unsync" );
                        	}
                        	
                        }
                    }

                }

            }
        }
        long timeTaken=System.nanoTime() - timeStart;
        _log.debug("ENOXEProperties:getSyncStatus timeTaken: "+timeTaken);
        return mpPhidToXCADSyncValidObj;
        
    }
    
    
    /**
     * Maps component physical id to the physical id of its representation, as returned by the XCAD
     * navigation service for each CAD master. Components with no representation in the service
     * output get no entry. An empty phid list for a CAD master is skipped, and an empty map
     * returns an empty map.
     */
    private Map<String, String> getRepresentationsObjectIds(Context context,
                                                            Map<String, List<String>> mpCMtoPhidList) throws Exception {

        long timeStart = System.nanoTime();
        Map<String, String> mpObjRepInfo = new HashMap<String, String>();
        Iterator<String> itr = mpCMtoPhidList.keySet().iterator();
        final IOxidService iOxidService = IdentificationServicesProvider.getOxidService();
        final INavBusProvider iNavBusProvider = NavigationServicesProvider.getNavBusProvider();
        IPrdXCADNavigationServices iPrdXCADSvc = ProductBrowseProvider.getPrdXCADNavigationServices();
        while (itr.hasNext()) {
        	String iCADOrigin = itr.next();
        	ArrayList<String> listPhids = (ArrayList<String>) mpCMtoPhidList.get(iCADOrigin);
        		_log.debug("ENOXEProperties:getRepresentationsObjectIds iCADOrigin: "+iCADOrigin + " , number of objects: "+listPhids.size());
        		if (listPhids.size() > 0) {
        			Map<String, INavBusObject> mpPubIDToBusObj = new HashMap<String, INavBusObject>();
            		// Resolves phids to Oxids and then to navigation business objects. The map is
            		// keyed by each Oxid's own physical id, so ids that do not resolve simply drop
            		// out.
            		List<Oxid> oxidlist = iOxidService.getOxidsFromPids(context , listPhids );
                    for(Oxid oxidObj: oxidlist) {
                    	INavBusObject iNavBusObj = iNavBusProvider.createNavBusObject(context, oxidObj);
                    	mpPubIDToBusObj.put(oxidObj.getPhysicalid(), iNavBusObj);
                    }
        			
                    List<INavBusObject> lstInputBusObjects=new ArrayList<INavBusObject>(mpPubIDToBusObj.values());  
        			
        			// The same business-object instances used as keys here are then used to look
        			// up the output, so the lookup depends on the service returning those keys or
        			// ones equal to them.
        			Map<INavBusObject, INavBusObject> mpRepInOutobjs = iPrdXCADSvc.getRepresentationsWithXCADFileAllInputs(context, lstInputBusObjects,iCADOrigin);
        			Iterator<String> compPhysIDsitr = mpPubIDToBusObj.keySet().iterator();
                    while(compPhysIDsitr.hasNext()) {
                    	String objCompPhysID = compPhysIDsitr.next();
                        INavBusObject iBusObjComp = mpPubIDToBusObj.get(objCompPhysID);
                    	 if(mpRepInOutobjs.containsKey( iBusObjComp ) )
                         {
                             INavBusObject objRep = mpRepInOutobjs.get( iBusObjComp );
                             // The representation's physical id is read by casting it to
                             // IOxIdentifiable, so returned objects are expected to implement that
                             // interface.
                             String dbReptPhysicalId = ((IOxIdentifiable) objRep).getOxid().getPhysicalid();
 							 mpObjRepInfo.put( objCompPhysID,dbReptPhysicalId );
                                  
                         }
                    }
        			       			
        		}
        	}
        long timeTaken=System.nanoTime() - timeStart;
        _log.debug("ENOXEProperties:getRepresentationsObjectIds timeTaken: "+timeTaken);
        return mpObjRepInfo;
    }
    
    /**
     * Maps representation physical id to its authoring file size as a decimal string, for example
     * 20480 bytes becomes "20480". Ids that do not resolve, or that the stream service does not
     * size, are absent.
     */
    private Map<String, String> getFileSizes(Context context,
    										List<String> repphids) throws Exception {
        long timeStart = System.nanoTime();
    	Map<String, String> mpObjRepFileSizeInfo = new HashMap<String, String>();
        final IXCADStreamServices xcadStrSvc = StreamManagementProvider.getXCADStreamServices();
        final IOxidService iOxidService = IdentificationServicesProvider.getOxidService();
        final INavBusProvider iNavBusProvider = NavigationServicesProvider.getNavBusProvider();
        List<INavBusObject> listInputRepObjsType = new ArrayList<INavBusObject>();
        List<Oxid> oxidlist = iOxidService.getOxidsFromPids(context , repphids );
        for(Oxid oxidObj: oxidlist) {
        	INavBusObject iNavBusObj = iNavBusProvider.createNavBusObject(context, oxidObj);
        	listInputRepObjsType.add(iNavBusObj);
        }
        
        Map<INavBusObject, Long> lst_iscad = xcadStrSvc.getFileSize(context, listInputRepObjsType).getAuthoringFileSizes();
        Set<INavBusObject> keyObjset =  lst_iscad.keySet();
        for (INavBusObject objKey: keyObjset) {
        	String objPhyID = ((IOxIdentifiable) objKey).getOxid().getPhysicalid();
        	// Unboxes the size; each key comes from the map's own key set.
        	long objVal = lst_iscad.get(objKey);
        	
        	mpObjRepFileSizeInfo.put( objPhyID, Long.toString(objVal) );
        }
        long timeTaken=System.nanoTime() - timeStart;
        _log.debug("ENOXEProperties:getFileSizes timeTaken: "+timeTaken);
        return mpObjRepFileSizeInfo;
    }
    
    /**
     * Builds an object with a "results" array of each result's JSON in list order. The input
     * "structures" array is copied through unchanged when present, and nothing is added when it is
     * absent.
     */
    private JsonObject prepareOutputJson(List<ENOXEResult> lObjResult, JsonObject jsonInput) {
        JsonObjectBuilder jsonOutPutBuilder = Json.createObjectBuilder();
        
        JsonArrayBuilder resultsJAB = Json.createArrayBuilder();
        for (ENOXEResult objEnoxeResult : lObjResult) {
            resultsJAB.add(objEnoxeResult.toJson());
        }
        jsonOutPutBuilder.add("results", resultsJAB);
        
        if (jsonInput.containsKey("structures")) {
            jsonOutPutBuilder.add("structures", jsonInput.getJsonArray("structures"));
        }
        return jsonOutPutBuilder.build();
        
    }
    
    /**
     * Adds the phid to the CAD master's list only if not already there, creating an ArrayList on
     * first use. The linear contains check keeps lists free of duplicates.
     */
    private void updateValidSyncPhidListMap(final String sCMName, final String sCompPhid) {
        if (mpCADMasterToValidSyncPhidList.keySet().contains( sCMName )) {
            List<String> list = mpCADMasterToValidSyncPhidList.get( sCMName );
            if (!list.contains( sCompPhid )) {
                list.add( sCompPhid );
            }
        }else {
            List<String> list = new ArrayList<String>();
            list.add( sCompPhid );
            mpCADMasterToValidSyncPhidList.put( sCMName, list );
        }
    }
    
    /**
     * Same add-once logic for the representation lists read by getRepresentationsObjectIds.
     */
    private void updateValidRepPhidListMap(final String sCMName, final String sCompPhid) {
        if (mpCADMasterToValidRepPhidList.keySet().contains( sCMName )) {
            List<String> list = mpCADMasterToValidRepPhidList.get( sCMName );
            if (!list.contains( sCompPhid )) {
                list.add( sCompPhid );
            }
        }else {
            List<String> list = new ArrayList<String>();
            list.add( sCompPhid );
            mpCADMasterToValidRepPhidList.put( sCMName, list );
        }
    }
    
    /**
     * Builds one ENOXEResult per input phid, using the phid for both constructor arguments, and
     * fills the nine attributes when the service returned them. Phids the service did not return
     * still yield a result with only the ids set, so the output size always equals the set size.
     */
    public static List<ENOXEResult> getProperties(IENOXContext context, Set<String> set_phids) throws Exception {
      
        long timeStart = System.nanoTime();
        List<ENOXEResult> listOutputResults = new ArrayList<ENOXEResult>();  
        Map<String, Map<String, String>> mpPhidToObjProps= getENOXProperties( context, set_phids, lComponentProperties );

        for (String phid : set_phids) {
            ENOXEResult objResult = new ENOXEResult(phid, phid);
            if( mpPhidToObjProps.containsKey(phid)) {
                Map<String, String> compAttrVal= mpPhidToObjProps.get( phid );
                objResult.setTitle(compAttrVal.get( ENOXDeclarations.sTitle ));
                objResult.setName(compAttrVal.get( ENOXDeclarations.sName ));
                objResult.setRevision(compAttrVal.get( ENOXDeclarations.sRevision ));
                objResult.setCADMaster(compAttrVal.get( ENOXDeclarations.sCADMaster ));
                objResult.setKind(compAttrVal.get( ENOXDeclarations.sKind ));
                objResult.setFileName(compAttrVal.get( ENOXDeclarations.sXCADFileName ));
                objResult.setState(compAttrVal.get( ENOXDeclarations.sStatus ));
                objResult.setRealType(compAttrVal.get( ENOXDeclarations.sRealType ));
                objResult.setSymbolicType(compAttrVal.get( ENOXDeclarations.sSymbolicType ));
            }
            listOutputResults.add(objResult);
        }
        long timeTaken=System.nanoTime() - timeStart;
        _log.debug("ENOXEProperties:getProperties with set timeTaken: "+timeTaken);
        return listOutputResults;
    }
    
    /**
     * Completes existing results in place with CAD master, kind and symbolic type, and returns the
     * same list. Null or empty physical ids are left out of the query. Results the service does
     * not return keep their current values.
     */
    public static List<ENOXEResult> getProperties(IENOXContext context, List<ENOXEResult> lObjResult)
            throws Exception {
        long timeStart = System.nanoTime();
        Set<String> set_phids = new HashSet<String>();      
        for (ENOXEResult objRes : lObjResult) {
            String strPhid = objRes.getPhysicalId();
            // Only non-empty ids are queried; duplicates across results collapse in the set, and
            // each matching result receives the same values.
            if(strPhid !=null && !strPhid.isEmpty()) {
                set_phids.add(strPhid);
            }
        }
        
        Map<String, Map<String, String>> mpPhidToObjProps = getENOXProperties( context, set_phids, lComponentPropertiesForCompletion );
        
        for (ENOXEResult objRes : lObjResult) {
            String strPhid = objRes.getPhysicalId();
            if (mpPhidToObjProps.containsKey( strPhid )) {
                Map<String, String> compAttrVal = mpPhidToObjProps.get( strPhid );
                objRes.setCADMaster(compAttrVal.get( ENOXDeclarations.sCADMaster ));
                objRes.setKind(compAttrVal.get( ENOXDeclarations.sKind ));
                objRes.setSymbolicType(compAttrVal.get( ENOXDeclarations.sSymbolicType ));
            }

        }
        long timeTaken=System.nanoTime() - timeStart;
        _log.debug("ENOXEProperties:getProperties with list timeTaken: "+timeTaken);
        return lObjResult;
    }
    
    /**
     * Runs in three steps. First it classifies each result into the sync and representation maps.
     * Then it runs those queries, with sync first, so an unsynchronized structure throws before
     * any representation work. Finally it fixes part-file cases and file sizes and writes the
     * JSON. Results are changed in place. Each result needs a non-null download value, because it
     * is compared with equalsIgnoreCase.
     */
    public JsonObject getAdditionalInformation(Context context, IENOXContext newContext,
            List<ENOXEResult> lObjResult, JsonObject jsonInput) throws Exception {
        
        long timeStart = System.nanoTime();
        
        _log.debug( "XDP:DK1: getAdditionalInformation: inputJson>>" + jsonInput );
        
        ArrayList<String> lisCompWithFileSizes = new ArrayList<String>(); 
        for (ENOXEResult objRes : lObjResult) {
            String cadMaster = objRes.getCADMaster();
            String realType = objRes.getRealType();
            String kind = objRes.getKind();
            String sCompSymType = objRes.getSymbolicType();
            String sCompPhid = objRes.getPhysicalId();
            String fileSize= objRes.getFileSize();
            String sObjFamilyID = objRes.getFamilyId();
            String strDownload= objRes.getDownload();
            
            _log.debug( "XDP:DK1: getAdditionalInformation: each id>>" + sCompPhid );
            // Components that already report a file size are remembered so their representation is
            // not sized again later.
            if(fileSize !=null && !fileSize.isEmpty()) {
                lisCompWithFileSizes.add( sCompPhid );
            }
            // Only results that are exportable and flagged for download, with "true" compared
            // ignoring case, take part in the sync and representation queries.
            if (isValidForExport(cadMaster, realType) && strDownload.equalsIgnoreCase( "true" )) {
                _log.debug( "XDP:DK1: each id>>" + sCompPhid + "<< valid for export AND downlad is TRUE>>" );
            
                    if (isValidForSyncStatus(cadMaster, realType, kind, sCompSymType )) {  
                        _log.debug( "XDP:DK1: each id>>" + sCompPhid + "<< isValidforSyncstatus T>>" );
                        updateValidSyncPhidListMap( cadMaster, sCompPhid );
                    }

                    // check for get repr valid which is diff from syncstatus
                    if (isValidForGetRepresentation(cadMaster, realType, kind, sCompSymType,
                            sObjFamilyID )) {
                        updateValidRepPhidListMap( cadMaster, sCompPhid );
                        // For the first-handled CAD master, a "Component" is queued for the
                        // representation lookup but not marked as a valid file itself. The
                        // symbolic type is non-null here because that master's eligibility needs a
                        // listed type, and for other masters the first test fails before it is
                        // read.
                        if (!(cadMaster.equalsIgnoreCase( "SOLIDWORKS" ) && sCompSymType.equalsIgnoreCase( "Component" ))) {
                            objRes.setValidFile( true );
                        }
                    }
            } else {
                _log.debug( "XDP:DK1: each id>>" + sCompPhid
                        + "<< valid for export AND downlad is FALSE>>" );
            }
            _log.debug( "XDP:DK1:each id>>" + sCompPhid + "<<SyncIdList at this step>>" + mpCADMasterToValidSyncPhidList );
        }
        
        //Logic for Sync Status 
        _log.debug( "ENOXEProperties:prepareJsonWithProperties>> Now calling getSyncStatus with input>> "+mpCADMasterToValidSyncPhidList );
        Map<String, String> mpPhidToXCADSyncValidObj = getSyncStatus(newContext, mpCADMasterToValidSyncPhidList);
        _log.debug( "ENOXEProperties:prepareJsonWithProperties>> mpPhidToXCADSyncValidObj>> "+mpPhidToXCADSyncValidObj );
        
        //Logic for  Representation
        Map<String, String> mpObjRepInfo = getRepresentationsObjectIds(context,
                mpCADMasterToValidRepPhidList);
        _log.debug( "ENOXEProperties:prepareJsonWithProperties>> mpObjRepInfo>> "+mpObjRepInfo );
        
        // For a "Component" whose file name ends in one particular part-file extension and whose
        // CAD master is not the one matching that format, the component stops being a valid file.
        // The result in the same list with the representation's phid is marked valid and given
        // that representation id. The nested scan is linear per match. A missing representation,
        // or one absent from the list, changes nothing else.
        for (ENOXEResult objRes : lObjResult) {
            String cadMaster = objRes.getCADMaster();
            String sCompSymType = objRes.getSymbolicType();
            String sCompPhid = objRes.getPhysicalId();
            String sXCADFileName = objRes.getFileName();
            String sExt="";
            // The extension runs from the last dot to the end, for example "bracket.v2.prt" gives
            // ".prt". No dot leaves it empty, so no match.
            if(sXCADFileName !=null && sXCADFileName.contains( "." )) {
                sExt = sXCADFileName.substring( sXCADFileName.lastIndexOf( '.' ) );
            }
            if(!"CATIAV5".equalsIgnoreCase( cadMaster ) && 
                    "Component".equalsIgnoreCase( sCompSymType ) && 
                    ".CATPart".equalsIgnoreCase( sExt ) ) {
                //update repid to rep obj only and set downlaod to false for parent obj
                objRes.setValidFile( false );
                String sRepId = mpObjRepInfo.get(sCompPhid);
                for (ENOXEResult ReObjRes : lObjResult) {
                    if (sRepId != null && sRepId.equalsIgnoreCase(ReObjRes.getPhysicalId())) {
                        ReObjRes.setValidFile( true );
                        ReObjRes.setRepresentationId(sRepId);
                    }
                }
            }
            
        }
        
        
        // Gathers representation ids only for components that did not already report a file size,
        // so getFileSizes gets just the missing ones. Null or empty representation ids are
        // skipped.
        List<String> listRepObjof_EGExpob = new ArrayList<String>();
        Iterator<String> itrComp = mpObjRepInfo.keySet().iterator();
        while( itrComp.hasNext() ) {
        	String iCompPhid = itrComp.next();
        	
        	if(!lisCompWithFileSizes.contains( iCompPhid )) {
                    String iRepObjPhid = mpObjRepInfo.get( iCompPhid );
                    if(iRepObjPhid!= null && !iRepObjPhid.isEmpty())
                    	listRepObjof_EGExpob.add( iRepObjPhid );
            }
        	   
        }
       
        Map<String, String> mpObjRepFileSizeInfo = getFileSizes(context,listRepObjof_EGExpob);
        _log.debug( "ENOXEProperties:prepareJsonWithProperties>> mpObjRepFileSizeInfo>> "+mpObjRepFileSizeInfo );
        for (ENOXEResult objRes : lObjResult) {
            String sCompPhid = objRes.getPhysicalId();
            
            // Only ids that went through getSyncStatus get a status; others keep whatever was set
            // before.
            if(mpPhidToXCADSyncValidObj.containsKey(sCompPhid)) {
                String sSyncStatus=mpPhidToXCADSyncValidObj.get(sCompPhid) ;
                objRes.setSyncStatus(sSyncStatus);
            }
            
            // Every component with a representation gets its id, which may overwrite a value set
            // above. A file size is set only when one was fetched, so components that already had
            // a size keep it.
            if(mpObjRepInfo.containsKey( sCompPhid )) {
                String sRepId = mpObjRepInfo.get(sCompPhid);  
                if(sRepId!=null && !sRepId.isEmpty()) {
                    objRes.setRepresentationId( sRepId  );
                    if(mpObjRepFileSizeInfo.containsKey( sRepId )) {
                        objRes.setFileSize( mpObjRepFileSizeInfo.get(sRepId) );
                    }
                }
            }
            
        }
        
        JsonObject jsonOutPutObj = prepareOutputJson(lObjResult, jsonInput);
        long timeTaken=System.nanoTime() - timeStart;
        _log.debug("ENOXEProperties:getAdditionalInformation timeTaken: "+timeTaken);
        return jsonOutPutObj;
        
    }

}
