// Stand-in for the PLM platform: the stream management service.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IXCADStreamServices;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import plm.store.PlmStore;

public class StreamManagementProvider {

	public static IXCADStreamServices getXCADStreamServices() {
		return (context, objects) -> {
			Map<INavBusObject, Long> sizes = new HashMap<>();
			for (INavBusObject object : objects) {
				Path file = PlmStore.get().file(PlmStore.get().find(((IOxIdentifiable) object).getOxid().getPhysicalid()));
				if (file != null)
					sizes.put(object, Files.size(file));
			}
			return () -> sizes;
		};
	}
}
