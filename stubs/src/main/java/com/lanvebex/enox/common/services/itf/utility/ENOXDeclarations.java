// Stand-in for the PLM platform's ENOX services: their declared names.
package com.lanvebex.enox.common.services.itf.utility;

public class ENOXDeclarations {

	public static final String sENOPSUModelName = "ENOPSUModel";
	public static final String sIsXCADContext = "IsXCADContext";
	public static final String sAttributesRequestWithIntentedListParameter = "AttributesRequestWithIntentedList";

	public static final String sSymbolicType = "SymbolicType";
	public static final String sCADMaster = "CADMaster";
	public static final String sKind = "Kind";
	public static final String sStatus = "Status";
	public static final String sRealType = "RealType";
	public static final String sXCADFileName = "XCADFileName";
	public static final String sTitle = "Title";
	public static final String sName = "Name";
	public static final String sRevision = "Revision";
	public static final String sCADLinkType = "CADLinkType";
}
