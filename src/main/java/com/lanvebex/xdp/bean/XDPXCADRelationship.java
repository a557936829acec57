/*
 * Holds one parent link of a CAD object: the parent object and the child document id under it,
 * both fixed at construction.
 */
package com.lanvebex.xdp.bean;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;
import com.lanvebex.xdp.bean.itf.IXDPXCADRelationship;

public class XDPXCADRelationship implements IXDPXCADRelationship {

	private final IXDPXCADObject _fromObject;
	private final String sChildDocId;

	public XDPXCADRelationship(IXDPXCADObject iFromObject, String iChildDocId) {
		_fromObject = iFromObject;
		sChildDocId = iChildDocId;
	}

	@Override
	public IXDPXCADObject getFromObject() {
		return _fromObject;
	}

	@Override
	public String getChildDocId() {
		return sChildDocId;
	}
}
