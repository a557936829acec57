// Stand-in for the PLM platform: the representation that holds an object's CAD file.
package com.lanvebex.platform.model.product.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IPrdXCADNavigationServices {

	Map<INavBusObject, INavBusObject> getRepresentationsWithXCADFileAllInputs(Context context,
			List<INavBusObject> objects, String cadOrigin) throws Exception;
}
