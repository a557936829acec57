// Stand-in for the PLM platform's CAD integration adapter: the names of completion attributes.
package com.lanvebex.enoxief.adapterservices.itf.utility;

public class ENOXIEFConstants {

	public static final String sAuthoringFileSize = "AuthoringFileSize";
	public static final String sExposedType = "ExposedType";
	public static final String sDisplayedName = "DisplayedName";
	public static final String sMaturityState = "MaturityState";
	public static final String sExternalIdentifier = "ExternalIdentifier";
	public static final String sRevision = "Revision";
	public static final String sProjectionFileName = "ProjectionFileName";
	public static final String sDocId = "DocId";
	public static final String sCADLinkType = "CADLinkType";
	public static final String sInternalIdentifier = "InternalIdentifier";
}
