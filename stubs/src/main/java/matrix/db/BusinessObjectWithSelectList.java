// Stand-in for the PLM platform: the selected values of several objects.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

	private static final long serialVersionUID = 1L;

	public BusinessObjectWithSelect getElement(int index) {
		return get(index);
	}
}
