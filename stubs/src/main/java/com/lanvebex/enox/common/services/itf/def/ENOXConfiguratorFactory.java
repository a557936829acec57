// Stand-in for the PLM platform's ENOX services: the CAD integration of a CAD origin (the origin itself).
package com.lanvebex.enox.common.services.itf.def;

import matrix.db.Context;

public class ENOXConfiguratorFactory {

	public static ENOXConfiguratorFactory getConfigurator(Context context) {
		return new ENOXConfiguratorFactory();
	}

	public String getIntegrationNameFromCadOrigin(String cadOrigin) {
		return cadOrigin;
	}
}
