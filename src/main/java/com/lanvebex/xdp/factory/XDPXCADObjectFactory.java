/*
 * Logs the JSON entry at debug level and wraps it in a new XDPXCADObject; each call returns a
 * fresh object.
 */
package com.lanvebex.xdp.factory;

import com.lanvebex.xdp.bean.XDPXCADObject;
import com.lanvebex.xdp.bean.itf.IXDPXCADObject;

import jakarta.json.JsonObject;

import org.slf4j.Logger;

public class XDPXCADObjectFactory {

	public static IXDPXCADObject getXDPXCADObject(JsonObject jsonXCADObject, Logger logger) {
		logger.debug("XDPXCADObjectFactory:getXDPXCADObject " + jsonXCADObject);
		return new XDPXCADObject(jsonXCADObject);
	}
}
