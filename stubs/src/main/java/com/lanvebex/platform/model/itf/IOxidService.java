// Stand-in for the PLM platform: identifiers from physical ids.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.Oxid;

import java.util.List;

import matrix.db.Context;

public interface IOxidService {

	List<Oxid> getOxidsFromPids(Context context, List<String> physicalIds) throws Exception;
}
