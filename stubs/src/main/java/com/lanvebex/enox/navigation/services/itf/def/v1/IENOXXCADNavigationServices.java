// Stand-in for the PLM platform's ENOX navigation services: properties and synchronization of components.
package com.lanvebex.enox.navigation.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IENOXXCADNavigationServices {

	Map<IENOXObjectId, Map<String, Map<String, IENOXProperty>>> getENOXProperties(IENOXContext context,
			List<List<IENOXObjectId>> ids, Map<String, List<String>> filter, Map<String, String> flags,
			Map<String, Object> options) throws Exception;

	Map<IENOXComponentId, Boolean> isXCADComponentsSynchronizedWithStructure(IENOXContext context,
			Set<IENOXComponentId> ids, String cadMaster) throws Exception;
}
