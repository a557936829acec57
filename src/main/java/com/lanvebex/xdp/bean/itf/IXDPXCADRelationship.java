package com.lanvebex.xdp.bean.itf;

/*
 * A parent relationship of a CAD object: the parent object and the child's document id in it
 */
public interface IXDPXCADRelationship {

	/**
	 * The parent side of the link, not the child.
	 */
	IXDPXCADObject getFromObject();

	String getChildDocId();
}
