package com.lanvebex.xdp.bean.itf;

import java.util.List;

/*
 * One entry of a completion result's "results": a CAD object and the file to export for it
 */
public interface IXDPXCADObject {

	String getPhid();

	String getRepphid();

	String getCadMaster();

	String getType();

	String getName();

	String getRevision();

	String getTitle();

	String getFilename();

	String getFilesize();

	String getStatus();

	String getFamilyId();

	boolean isValidFile();

	String getTargetFilename();

	void setTargetFilename(String sTargetFilename);

	String getTargetSubDirectory();

	void setTargetSubDirectory(String sTargetSubDirectory);

	/**
	 * The target subdirectory followed directly by the target file name.
	 */
	String getCompleteFilename();

	List<IXDPXCADRelationship> getParentRelationship();

	/**
	 * Adds the other object's parent relationships to this object's list.
	 */
	void merge(IXDPXCADObject iOther);
}
