// Stand-in for the PLM platform: the navigation service; its objects are equal when their physicalids are.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

public class NavigationServicesProvider {

	public static INavBusProvider getNavBusProvider() {
		return (context, oxid) -> new NavBusObject(oxid.getPhysicalid());
	}

	private record NavBusObject(String physicalid) implements INavBusObject, IOxIdentifiable {
		@Override
		public Oxid getOxid() {
			return new Oxid(physicalid);
		}
	}
}
