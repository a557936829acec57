// Stand-in for the PLM platform: symbolic names and auto-named objects.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import plm.store.PlmStore;

public class FrameworkUtil {

	public static String getAliasForAdmin(Context context, String adminType, String name, boolean cache) {
		return adminType + "_" + name;
	}

	public static String autoName(Context context, String typeAlias, String policyAlias) {
		return (String) PlmStore.get().create(PropertyUtil.getSchemaProperty(context, typeAlias),
				PropertyUtil.getSchemaProperty(context, policyAlias), context.getUser(), "IN_WORK").get("physicalid");
	}
}
