// Stand-in for the PLM platform: the product browse service.
package com.lanvebex.platform.model.product.services;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADNavigationServices;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.Oxid;

import java.util.HashMap;
import java.util.Map;

import plm.store.PlmStore;

public class ProductBrowseProvider {

	/** An object with a file is its own representation; else the first VPMRepInstance target with a file. */
	public static IPrdXCADNavigationServices getPrdXCADNavigationServices() {
		return (context, objects, cadOrigin) -> {
			PlmStore store = PlmStore.get();
			Map<INavBusObject, INavBusObject> representations = new HashMap<>();
			for (INavBusObject object : objects) {
				String id = ((IOxIdentifiable) object).getOxid().getPhysicalid();
				if (store.file(store.find(id)) != null) {
					representations.put(object, object);
					continue;
				}
				for (Map<String, Object> r : store.relationships()) {
					if ("VPMRepInstance".equals(r.get("type")) && id.equals(r.get("from"))
							&& store.file(store.find((String) r.get("to"))) != null) {
						representations.put(object, NavigationServicesProvider.getNavBusProvider()
								.createNavBusObject(context, new Oxid((String) r.get("to"))));
						break;
					}
				}
			}
			return representations;
		};
	}
}
