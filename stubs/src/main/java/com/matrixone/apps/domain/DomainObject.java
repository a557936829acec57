// Stand-in for the PLM platform: queries and updates of the store's objects.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;
import plm.store.PlmStore;

public class DomainObject implements DomainConstants {

	private final String id;

	DomainObject(String id) {
		this.id = id;
	}

	public static DomainObject newInstance(Context context, String id) {
		return new DomainObject(id);
	}

	public void setAttributeValue(Context context, String name, String value) {
		PlmStore.get().set(id, "attribute[" + name + "]", value);
	}

	@Override
	public String toString() {
		return id;
	}

	public static MapList getInfo(Context context, String[] ids, StringList selects) throws Exception {
		MapList result = new MapList();
		for (String id : ids) {
			Map<String, Object> o = PlmStore.get().find(id);
			if (o != null)
				result.add(selectAll(o, selects));
		}
		return result;
	}

	/**
	 * Patterns match only "*" or the exact value here, and vault and expand are ignored; the
	 * platform also takes wildcards within patterns, comma-separated type lists and, with expand,
	 * subtypes.
	 */
	public static MapList findObjects(Context context, String type, String name, String revision, String owner,
			String vault, String where, boolean expand, StringList selects) throws Exception {
		PlmStore store = PlmStore.get();
		MapList result = new MapList();
		for (Map<String, Object> o : store.objects()) {
			if (matches(type, o.get("type")) && matches(name, o.get("name")) && matches(revision, o.get("revision"))
					&& matches(owner, o.get("owner")) && store.matches(o, where))
				result.add(selectAll(o, selects));
		}
		return result;
	}

	private static boolean matches(String pattern, Object value) {
		return "*".equals(pattern) || pattern.equals(value);
	}

	private static Map<String, String> selectAll(Map<String, Object> o, StringList selects) {
		Map<String, String> values = new HashMap<>();
		for (String select : selects)
			values.put(select, PlmStore.get().select(o, select));
		return values;
	}
}
