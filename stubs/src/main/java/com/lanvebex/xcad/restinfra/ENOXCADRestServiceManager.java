// Stand-in for the PLM platform's client of the cloud XCAD data processor (XDP) service: where the service is.
package com.lanvebex.xcad.restinfra;

import jakarta.servlet.http.HttpSession;

import matrix.db.Context;
import plm.store.PlmStore;

public class ENOXCADRestServiceManager {

	final String serviceUrl;

	public ENOXCADRestServiceManager(Context context, HttpSession session) {
		serviceUrl = PlmStore.get().setting("xdpServiceUrl");
	}
}
