// Stand-in for the PLM platform: what to check out of an object (its authoring file in the store).
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.nio.file.Path;

public interface IStreamCheckoutInfosBuilder {

	Path buildAuthoringStreamCheckoutInfo(INavBusObject object, String id) throws Exception;
}
