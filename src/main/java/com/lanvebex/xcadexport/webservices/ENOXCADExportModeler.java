/*
 * Registers the export services class as the JAX-RS resource under /resources/xcadexport.
 */
package com.lanvebex.xcadexport.webservices;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/xcadexport")
public class ENOXCADExportModeler extends ModelerBase {

	@Override
	public Class<?>[] getServices() {
		return new Class<?>[] { ENOXCADExportServices.class };

	}

}
