// Stand-in for the PLM platform: the identification service.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;

import java.util.ArrayList;
import java.util.List;

public class IdentificationServicesProvider {

	public static IOxidService getOxidService() {
		return (context, physicalIds) -> {
			List<Oxid> oxids = new ArrayList<>();
			for (String physicalId : physicalIds)
				oxids.add(new Oxid(physicalId));
			return oxids;
		};
	}
}
