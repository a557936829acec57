// Stand-in for the PLM platform: sizes of the objects' authoring files.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IXCADStreamServices {

	FileSizes getFileSize(Context context, List<INavBusObject> objects) throws Exception;

	interface FileSizes {
		Map<INavBusObject, Long> getAuthoringFileSizes();
	}
}
