// Stand-in for the PLM platform: selects on objects of the store.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;
import plm.store.PlmStore;

public class BusinessObject {

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, StringList ids,
			StringList selects, boolean preserve) {
		PlmStore store = PlmStore.get();
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String id : ids) {
			Map<String, Object> o = store.find(id);
			if (o == null)
				continue;
			Map<String, String> values = new HashMap<>();
			for (String select : selects)
				values.put(select, store.select(o, select));
			list.add(new BusinessObjectWithSelect(values));
		}
		return list;
	}
}
