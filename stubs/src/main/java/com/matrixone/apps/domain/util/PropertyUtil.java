// Stand-in for the PLM platform: resolves symbolic schema names.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {

	public static String getSchemaProperty(Context context, String symbolicName) {
		return symbolicName.substring(symbolicName.indexOf('_') + 1);
	}
}
