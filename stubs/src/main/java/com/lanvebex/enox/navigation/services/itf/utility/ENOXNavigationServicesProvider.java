// Stand-in for the PLM platform's ENOX navigation services, read from the store.
package com.lanvebex.enox.navigation.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import plm.store.PlmStore;

public class ENOXNavigationServicesProvider {

	public static IENOXXCADNavigationServices getENOXXCADNavigationServices(String version, String model) {
		return new IENOXXCADNavigationServices() {
			@Override
			public Map<IENOXObjectId, Map<String, Map<String, IENOXProperty>>> getENOXProperties(IENOXContext context,
					List<List<IENOXObjectId>> ids, Map<String, List<String>> filter, Map<String, String> flags,
					Map<String, Object> options) {
				PlmStore store = PlmStore.get();
				Map<IENOXObjectId, Map<String, Map<String, IENOXProperty>>> result = new HashMap<>();
				for (List<IENOXObjectId> group : ids) {
					for (IENOXObjectId id : group) {
						Map<String, Object> o = store.find(id.getPublicId());
						Map<String, IENOXProperty> properties = new HashMap<>();
						for (List<String> names : filter.values())
							for (String name : names)
								properties.put(name, new Property(name, property(store, o, name)));
						result.put(id, Map.of("InternalAttributes", properties));
					}
				}
				return result;
			}

			@Override
			public Map<IENOXComponentId, Boolean> isXCADComponentsSynchronizedWithStructure(IENOXContext context,
					Set<IENOXComponentId> ids, String cadMaster) {
				Map<IENOXComponentId, Boolean> result = new HashMap<>();
				for (IENOXComponentId id : ids) {
					Map<String, Object> o = PlmStore.get().find(id.getPublicId());
					result.put(id, o == null || !"false".equals(PlmStore.attribute(o, "Synchronized")));
				}
				return result;
			}
		};
	}

	private static String property(PlmStore store, Map<String, Object> o, String name) {
		switch (name) {
		case "Name":
			return store.select(o, "name");
		case "Revision":
			return store.select(o, "revision");
		case "RealType":
			return store.select(o, "type");
		case "XCADFileName":
			Path file = store.file(o);
			return file == null ? "" : file.getFileName().toString();
		default:
			return o == null ? "" : PlmStore.attribute(o, name);
		}
	}

	private record Property(String name, String value) implements IENOXProperty {
		@Override
		public String getPropertyName() {
			return name;
		}

		@Override
		public String getPropertyValue() {
			return value;
		}
	}
}
