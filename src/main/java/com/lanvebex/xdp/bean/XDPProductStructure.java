package com.lanvebex.xdp.bean;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;

import java.util.ArrayList;
import java.util.List;

/*
 * The CAD objects of one expand result group, with their parent relationships
 */
public class XDPProductStructure {

	private final List<IXDPXCADObject> lObjects = new ArrayList<IXDPXCADObject>();

	/**
	 * Returns the live list, not a copy; the factory fills the structure by adding to it.
	 */
	public List<IXDPXCADObject> getAllObjects() {
		return lObjects;
	}
}
