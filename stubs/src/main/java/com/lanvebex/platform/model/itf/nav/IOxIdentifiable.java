// Stand-in for the PLM platform: something that has an identifier.
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

public interface IOxIdentifiable {

	Oxid getOxid();
}
