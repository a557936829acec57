/*
 * Mutable carrier of one export request: the CAD master, type and id of the selected object, plus
 * options that the expanders read. The data and root arrays are fixed at construction, and every
 * other field has a setter.
 */
package com.lanvebex.xcadexport.api;

import jakarta.json.JsonArray;

import java.util.Set;

public class ENOXERequest {
	
	private boolean bIncludeDrawing = false;
	private boolean bUseIndexForCompletion = true;
	/**
	 * -1 means no depth limit; ENOXEPSExpander and ENOXESWExpander both skip truncation for it.
	 */
	private int iExpandLevel = -1;
	private String strCADMaster = "";
	private String strObjectId = "";
	private String strObjectType ="";
	/**
	 * ENOXESWExpander filters these entries and expects each to hold either a "Path" array or a
	 * "resourceid".
	 */
	private JsonArray jsonDataArray = null;
	private JsonArray jsonRootArray = null;
	/**
	 * Stays null until set; ENOXEPSExpander then falls back to the single object id as its only
	 * root.
	 */
	private Set<String> strObjectIdList=null;
	private String strAppId = "";
	
	public ENOXERequest(String aCADMaster, String aObjectType, String aObjectId, JsonArray aRootArray, JsonArray aDataArray)
	{
		strCADMaster = aCADMaster;
		strObjectId = aObjectId;
		strObjectType = aObjectType;
		jsonDataArray = aDataArray;
		jsonRootArray = aRootArray;
	}
	
	public String getObjectType() {
		return strObjectType;
	}
	
	public void setObjectType(String aObjectType) 
	{
		strObjectType = aObjectType;
	}
	
	public String getCADMaster() {
		return strCADMaster;
	}
	
	public void setCADMaster(String aCADMaster) 
	{
		strCADMaster = aCADMaster;
	}
	
	public String getObjectId() {
		return strObjectId;
	}
	
	public void setObjectId(String astrObjectId) 
	{
		strObjectId = astrObjectId;
	}
	
	/**
	 * Returns the stored set itself, so changes made through it show in the request.
	 */
	public Set<String> getObjectIdList() {
		return strObjectIdList;
	}
	
	public void setObjectIdList(Set<String> astrObjectIdList) 
	{
		strObjectIdList = astrObjectIdList;
	}
	
	public String getAppId() {
		return strAppId;
	}
	
	public void setAppId(String astrAppId) 
	{
		strAppId = astrAppId;
	}
	
	public boolean getIncludeDrawingOption() {
		return bIncludeDrawing;
	}
	
	public void setIncludeDrawingOption(boolean aIncDrw) 
	{
		bIncludeDrawing = aIncDrw;
	}
	
	public int getExpandLevelOption() {
		return iExpandLevel;
	}
	
	public void setExpandLevelOption(int aExpLvl) 
	{
		iExpandLevel = aExpLvl;
	}

	public JsonArray getExpandedData() {
		return jsonDataArray;
	}
	
	public JsonArray getRoots() {
		return jsonRootArray;
	}
	
	public void setUseIndexForCompletionOption(boolean aUseIndexForCompletion) 
	{
		bUseIndexForCompletion = aUseIndexForCompletion;
	}
	
	public boolean getUseIndexForCompletionOption() {

		return bUseIndexForCompletion;
	}
	
}
