// Stand-in for the PLM platform: its environment settings, read from the store's settings.
package matrix.db;

import plm.store.PlmStore;

public class Environment {

	public static String getValue(Context context, String name) {
		String value = PlmStore.get().setting(name);
		if (value == null)
			value = System.getenv(name);
		if (value == null && "MATRIXINSTALL".equals(name))
			value = PlmStore.get().dir().toString();
		return value;
	}
}
