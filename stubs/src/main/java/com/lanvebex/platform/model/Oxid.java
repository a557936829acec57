// Stand-in for the PLM platform: the identifier of a store object.
package com.lanvebex.platform.model;

public class Oxid {

	private final String physicalid;

	public Oxid(String physicalid) {
		this.physicalid = physicalid;
	}

	public String getPhysicalid() {
		return physicalid;
	}
}
