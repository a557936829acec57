// Stand-in for the PLM platform: its string resource bundles, read from the class path.
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {

	public static ResourceBundle getBundle(Context context, String baseName, String language) {
		return ResourceBundle.getBundle(baseName, Locale.forLanguageTag(language));
	}
}
