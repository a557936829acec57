/*
 * Holds the fields of one export entry as strings plus a valid-file flag, and turns them into a
 * JSON object with short keys. Setters only store values; toJson decides what appears. It writes a
 * string field only when it is non-null and non-empty, so unset fields are left out rather than
 * written as empty strings. Status and the valid-file flag are written only alongside a type that
 * is not one of the listed relation types.
 */
package com.lanvebex.xcadexport.api;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

public class ENOXEResult {
	
	/**
	 * An empty string means unset; toJson omits such fields.
	 */
	private String strId = "";
	private String strPhysicalId = "";
	private String strTitle = "";
	private String strName = "";
	private String strRevision = "";
	private String strCADMaster = "";
	private String strFileSize = "";
	private String strFileName = "";
	private String strKind = "";
	private String strChildDocId = "";
	private String strState = "";
	private String strRealType = "";
	private String strSymbolicType = "";
	/**
	 * Defaults to "NA", so a non-relation entry with a type carries a status even when none was
	 * set.
	 */
	private String strSyncStatus = "NA";
	private String strRepresentationId = "";
	private String strCADLinkType = "";
	private String strFamilyId = "";
	private String strDownload = "true";
	/**
	 * Written only with a non-relation type; false unless set.
	 */
	private boolean bValidFile = false;
	
	// relation types: no sync status / valid file flag in the JSON output
	private static final List<String> lRelTypes = new ArrayList<>();
	
	/**
	 * Filled once at class load; afterwards toJson only reads it through contains.
	 */
	static 
	{
		lRelTypes.add("VPMInstance");
		lRelTypes.add("VPMRepInstance");
		lRelTypes.add("XCADItem");
		lRelTypes.add("XCADBaseDependency");
		lRelTypes.add("XCADAssemblyRepInstance");
		lRelTypes.add("XCADComposition");
	}

	/**
	 * Package-private, so only this package creates results; id and physical id are the only
	 * values given up front.
	 */
	ENOXEResult (String aId, String aPhysicalId)
	{
		strId = aId;
		strPhysicalId = aPhysicalId;
	}
	
	public String getId() {
		return strId;
	}
	
	public void setId(String aId) 
	{
		strId = aId;
	}
	
	public String getPhysicalId() {
		return strPhysicalId;
	}
	
	public void setPhysicalId(String aPhysicalId) 
	{
		strPhysicalId = aPhysicalId;
	}

	public String getTitle() {
		return strTitle;
	}

	public void setTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	
	public String getName() {
		return strName;
	}

	public void setName(String strName) {
		this.strName = strName;
	}

	public String getRevision() {
		return strRevision;
	}

	public void setRevision(String strRevision) {
		this.strRevision = strRevision;
	}

	public String getCADMaster() {
		return strCADMaster;
	}

	public void setCADMaster(String strCADMaster) {
		this.strCADMaster = strCADMaster;
	}

	public String getFileSize() {
		return strFileSize;
	}

	public void setFileSize(String strFileSize) {
		this.strFileSize = strFileSize;
	}
	
	public String getFileName() {
		return strFileName;
	}

	public void setFileName(String strFileName) {
		this.strFileName = strFileName;
	}

	public String getKind() {
		return strKind;
	}

	public void setKind(String strKind) {
		this.strKind = strKind;
	}

	public String getChildDocId() {
		return strChildDocId;
	}

	public void setChildDocId(String strChildDocId) {
		this.strChildDocId = strChildDocId;
	}
	
	public String getState() {
		return strState;
	}

	public void setState(String strState) {
		this.strState = strState;
	}
	
	public String getRealType() {
		return strRealType;
	}

	public void setRealType(String strRealType) {
		this.strRealType = strRealType;
	}
	
	public String getSymbolicType() {
		return strSymbolicType;
	}
	
	public void setSymbolicType(String strSymbolicType) {
		this.strSymbolicType = strSymbolicType;
	}
	
	public String getSyncStatus() {
		return strSyncStatus;
	}
	
	public void setSyncStatus(String strSyncStatus) {
		this.strSyncStatus = strSyncStatus;
	}
	
	public String getRepresentationId() {
		return strRepresentationId;
	}
	
	public void setRepresentationId(String astrRepresentationId) {
		this.strRepresentationId = astrRepresentationId;
	}
	
	public void setCADLinkType(String aCADLinkType) {
		this.strCADLinkType = aCADLinkType;
	}
	
	public String getCADLinkType() {
		return strCADLinkType;
	}
	
	public boolean isValidFile() {
		return bValidFile;
	}
	
	public void setValidFile(boolean aValidFile) {
		this.bValidFile = aValidFile;
	}
	
	public String getFamilyId() {
		return strFamilyId;
	}
	
	public void setFamilyId(String aFamilyId) {
		this.strFamilyId = aFamilyId;
	}

	public String getDownload() {
		return strDownload;
	}
	
	public void setDownload(String aDownload) {
		this.strDownload = aDownload;
	}

	/**
	 * Example: with real type XCADItem the object gets "type" only. With a type outside the list
	 * and the defaults left in place, it also gets "status": "NA" and "validfile": false.
	 */
	public JsonObject toJson() 
	{
		JsonObjectBuilder jsonObject = Json.createObjectBuilder();
		
		// Null is checked before isEmpty because every setter accepts null.
		if(strId != null && !strId.isEmpty())
			jsonObject.add("id", strId);
		if(strPhysicalId != null && !strPhysicalId.isEmpty())
			jsonObject.add("phid", strPhysicalId);
		if(strCADMaster != null && !strCADMaster.isEmpty())
			jsonObject.add("cadmaster", strCADMaster);
		if(strName != null && !strName.isEmpty())
			jsonObject.add("name", strName);
		if(strRevision != null && !strRevision.isEmpty())
			jsonObject.add("revision", strRevision);
		if(strTitle != null && !strTitle.isEmpty())
			jsonObject.add("title", strTitle);
		if(strFileName != null && !strFileName.isEmpty())
			jsonObject.add("filename", strFileName);
		if(strChildDocId != null && !strChildDocId.isEmpty())
			jsonObject.add("childdocid", strChildDocId);
		if(strFileSize != null && !strFileSize.isEmpty())
			jsonObject.add("filesize", strFileSize);
		if(strRepresentationId != null && !strRepresentationId.isEmpty())
			jsonObject.add("repphid", strRepresentationId);
		if(strCADLinkType != null && !strCADLinkType.isEmpty())
			jsonObject.add("cadlinktype", strCADLinkType);
		// Without a real type, neither status nor validfile is written, whatever their values.
		if(strRealType != null && !strRealType.isEmpty())
		{
			
			jsonObject.add("type", strRealType);
			// The lookup is an exact, case-sensitive string match.
			if(!lRelTypes.contains(strRealType))
			{
				jsonObject.add("status", strSyncStatus);
				jsonObject.add("validfile", bValidFile);
			}
		}
		if(strFamilyId != null && !strFamilyId.isEmpty())
			jsonObject.add("familyid", strFamilyId);
		if(strSymbolicType != null && !strSymbolicType.isEmpty())
			jsonObject.add("symbolictype", strSymbolicType);
		
		return jsonObject.build();
	}
	
	 
}
