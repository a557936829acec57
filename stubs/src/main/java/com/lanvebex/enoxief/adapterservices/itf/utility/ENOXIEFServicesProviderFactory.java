// Stand-in for the PLM platform's CAD integration adapter: family items are the objects whose familyid names the family.
package com.lanvebex.enoxief.adapterservices.itf.utility;

import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFObjectNavigationAdapterServices;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import plm.store.PlmStore;

public class ENOXIEFServicesProviderFactory {

	public static IENOXIEFObjectNavigationAdapterServices getENOXIEFObjectNavigationAdapterServices(String version,
			String model) {
		return (context, familyId) -> {
			Set<String> items = new HashSet<>();
			for (Map<String, Object> o : PlmStore.get().objects())
				if (familyId.equals(PlmStore.attribute(o, "familyid")))
					items.add((String) o.get("physicalid"));
			return items;
		};
	}
}
