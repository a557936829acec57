/*
 * Holds the string keys and values shared by the export classes: JSON field names, parameter names
 * for the completion call, type and relation names, CAD master identifiers and status literals.
 * Nothing here is computed. Each constant is a compile-time literal, so classes compiled against
 * it embed the value and must be recompiled when one changes.
 */
package com.lanvebex.xcadexport.api;

public class ENOXEConstants {

	/**
	 * This is the name of the array that getXEResultsFromCompletionResult reads from a completion
	 * result.
	 */
	public static final String RESULTS = "results";
	public static final String STR_EXPAND_RESULT="expandResult";
	public static final String STR_COMPLETION_RESULT="completionResult";
	/**
	 * The expanders look up path arrays under this capitalised key. PATH differs only by case and
	 * is a separate JSON key.
	 */
	public static final String STR_Path="Path";
	public static final String PATH="path";
	/**
	 * PHYSICAL_ID, ROOT_PHID and STR_PHID are three distinct keys: physicalid, physical_id and
	 * phid.
	 */
	public static final String PHYSICAL_ID = "physicalid";
	/**
	 * The expanders keep a non-path entry only if its value under this key is among the ids of a
	 * kept path.
	 */
	public static final String RESOURCE_ID = "resourceid";
	public static final String DS6W_TYPE = "ds6w:type";
	public static final String DS6W_LABEL = "ds6w:label";
	public static final String DS6W_CAD_MASTER = "ds6w:cadMaster";
	/**
	 * This has the same value as STR_XCADBaseDependency below, so either name matches the same
	 * relation.
	 */
	public static final String REL_XCADBaseDependency = "XCADBaseDependency";
	public static final String REL_ReferenceDocument = "Reference Document";

	public static final String ROOT_PATH_PHYSICALID = "root_path_physicalid";
	public static final String NO_TYPE_FILTER_REL = "no_type_filter_rel";
	public static final String ITR_FILTER_QUERY_BO = "q.iterative_filter_query_bo";
	public static final String ROOT_PHID = "physical_id";
	public static final String UQL = "uql";
	public static final String DESC_CONDITION_OBJ = "descending_condition_object";
	public static final String DESC_CONDITION_REL = "descending_condition_relation";
	public static final String GRAPH = "graph";
	public static final String ALL = "all";
	public static final String FILTER = "filter";
	public static final String BATCH = "batch";
	public static final String EXPANDS = "expands";
	public static final String SELECT_OBJECT = "select_object";
	public static final String SELECT_RELATION = "select_relation";
	public static final String FORMAT = "format";
	public static final String ENTITY_REL_OCCURENCE = "entity_relation_occurrence";

	public static final String OUTPUTS = "outputs";
	public static final String STR_STRUCTURES = "structures";
	public static final String STR_NAME = "name";
	public static final String STR_VALUE = "value";
	public static final String STR_DID = "did";
	public static final String STR_ATTRIBUTES = "attributes";

	public static final String STR_3DEXPERIENCE = "3DEXPERIENCE";
	public static final String STR_VPMReference = "VPMReference";
	public static final String STR_VPMInstance = "VPMInstance";
	public static final String STR_VPMRepInstance = "VPMRepInstance";
	public static final String STR_XCADItem = "XCADItem";
	public static final String STR_XCADBaseDependency = "XCADBaseDependency";
	public static final String STR_XCADAssemblyRepInstance = "XCADAssemblyRepInstance";
	public static final String STR_XCADComposition = "XCADComposition";
	public static final String STR_XCADModelRepReference = "XCADModelRepReference";
	public static final String STR_3DShape = "3DShape";
	public static final String STR_3DPart = "3DPart";
	public static final String STR_Drawing = "Drawing";
	public static final String STR_Document = "Document";
	public static final String STR_QualitySystemDocument = "Quality System Document";
	public static final String STR_TechnicalDocument = "Technical Document";
	public static final String STR_PLMDMTDocument = "PLMDMTDocument";

	// attribites
	public static final String STR_EXPOSED_TYPE = "Exposed Type";
	public static final String STR_CADOrigin = "XCADExtension.V_CADOrigin";
	public static final String STR_SYMBOLICTYPE = "symbolictype";

	// transreverse expand
	public static final String STR_IntentAttributes = "IntentAttributes";
	/**
	 * Together with STR_IntentAttributes above and STR_ReverseExpand below, these are the
	 * parameter-map keys that ENOXECompletion passes to handleExportExpand. ReverseExpand is set
	 * only for reverse expands.
	 */
	public static final String STR_ExpandRel = "ExpandRel";
	public static final String STR_ExpandPointed = "ExpandPointed";
	public static final String STR_ReverseExpand = "ReverseExpand";
	public static final String STR_UseIndex = "UseIndex";
	/**
	 * STR_ID and STR_PHID are read with getString for every completion entry, so both must be
	 * present in each one. STR_FAMILYID and STR_DOWNLOAD are read only if present.
	 */
	public static final String STR_ID = "id";
	public static final String STR_PHID = "phid";
	/**
	 * STR_CADMASTER, STR_APP_ID, STR_TYPE, STR_INCLUDE_DRAWING and STR_EXPAND_RESULT hold the same
	 * values as the literal keys that the CV5 and Deltagen expanders write. Those expanders use
	 * the literals, though, so editing these constants does not change their output.
	 */
	public static final String STR_CADMASTER = "cadmaster";
	public static final String STR_FILENAME = "filename";
	public static final String STR_FAMILYID = "familyid";
	public static final String STR_DOWNLOAD = "download";
	public static final String STR_SELECT = "select";
	public static final String STR_CHILDREN = "children";
	public static final String STR_STRUCTURE = "structure";

	public static final String MSGEXPAND = "msgExpand";
	public static final String EXPAND = "expand";
	public static final String EXPAND_ITER = "expand_iter";
	public static final String UNION = "union";
	public static final String SELECT_BO = "select_bo";
	public static final String SELECT_REL = "select_rel";
	public static final String LABEL = "label";
	public static final String XCADMULTIEXPAND = "XCADMULTIExpand_";
	public static final String XCADEXPANDV2 = "XCADExportAsExpand_";
	
	
	public static final String AGG_PROCESSORS = "aggregation_processors";

	public static final String TRUNCATE = "truncate";
	public static final String PREFIX_FILTER = "prefix_filter";
	public static final String MAXDIST_FROM_PREFIX = "max_distance_from_prefix";
	public static final String PREFIX_PATH = "prefix_path";
	public static final String PHID_PATH = "physical_id_path";

	
	/**
	 * ENOXECompletion compares cadMaster against these values with equals, so matches are exact
	 * and case-sensitive. CATIAV5 has no branch there and receives the default relation filters.
	 */
	public static final String STR_CM_SOLIDWORKS = "SOLIDWORKS";
	public static final String STR_CM_CATIAV5 = "CATIAV5";
	public static final String STR_CM_INVENTOR ="INVENTOR";
	public static final String STR_CM_CREO ="CREO";
	public static final String STR_CM_NX ="NX";
	public static final String STR_CM_SOLIDEDGE ="SOLIDEDGE";
	/**
	 * Deltagen maps to empty relation filters in ENOXECompletion.
	 */
	public static final String STR_CM_DELTAGEN ="3DEXCITEDELTAGENUPSAPP";
	
	// JSON PARSE KEYS 
    public static final String STR_APP_DATA = "appdata";
	public static final String STR_DATA = "data";
	public static final String STR_COMPUTED_SELECTED = "computedselected";
	public static final String STR_ROOT = "root";
	public static final String STR_OPTIONS = "options";
	public static final String STR_INCLUDE_DRAWING = "incldrawing";
	public static final String STR_ZIPOUTPUT_OPTION = "zipoutput";
	public static final String STR_EXPANDLEVEL_OPTION = "expandlevel";
	public static final String STR_USEINDEXFORCOMPLETION_OPTION = "useIndexForCompletion";
	/**
	 * STR_TITLE_OPTION and STR_TITLE both hold title, so they address the same key.
	 */
	public static final String STR_TITLE_OPTION = "title";
	public static final String STR_3DREGISTRY_OPTION = "3dregistry";
	public static final String STR_KEY = "key";
	public static final String STR_IDS = "ids";
	public static final String STR_TRUE = "true";
	public static final String STR_APP_ID = "appid";
    public static final String STR_TYPE = "type";
	public static final String STR_REVISION = "revision";
	public static final String STR_TITLE = "title";
	public static final String STR_REP_PHID = "repphid";
	public static final String STR_CAD_LINK_TYPE = "cadlinktype";
	public static final String STR_VALIDFILE = "validfile";
	public static final String STR_FILESIZE ="filesize";
	public static final String STR_CHILD_DOC_ID = "childdocid";
	public static final String STR_STATUS = "status";
	public static final String STR_ERROR_CODE = "errorcode";
	public static final String STR_MESSAGE ="message";
	/**
	 * The status values are failure and success. STR_STATUS_CODE is a separate key from
	 * STR_STATUS.
	 */
	public static final String STR_STATUS_FAIL = "failure";
	public static final String STR_STATUS_SUCCESS ="success";
	public static final String STR_STATUS_CODE = "statusCode";
	public static final String STR_ENTITY = "entity";
	public static final String STR_RESULT = "result";
	public static final String STR_EMPTY_STRING= "";
	public static final String SYNCSTATUS_SYNC= "Sync";
    public static final String SYNCSTATUS_UNSYNC= "Unsync";
    public static final String SYNCSTATUS_NA= "NA";
    public static final String STR_TICKET = "ticket"; 
    public static final String STR_URL = "url";
    public static final String STR_TGT_FILENAME = "tgtfilename";
    public static final String STR_TGT_SUB_DIR = "tgtsubdir";
    
    public static final String STR_DEFAULT_CO_ID = "ID";
    public static final String PROPERTY_FILE_NAME = "enoXCADExportStringResource";
    public static final String KEY_REQUEST_SUBMITTED = "xcad.export.ExportRequestSubmitted";
    public static final String PREFIX_XCADITEM_ID = "XCADItem_";

	public static final String ON_PREMISE = "OnPremise";
	public static final int iExportObjectLimit = 5500; 
	public static final String STR_ROOT_AS_EC = "rootasec";
	public static final String STR_ENOPSTR_AP = "ENOPSTR_AP";
	public static final String STR_ENOSCEN_AP = "ENOSCEN_AP";
	public static final String STR_APP_ORIGIN_LIST_OBJ_TYPE = "ListObjTypeApp";
	public static final String STR_APP_ORIGIN_EXPAND_STR_TYPE = "ExpandStructureTypeApp";
}
