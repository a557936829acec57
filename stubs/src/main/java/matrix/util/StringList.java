// Stand-in for the PLM platform: its list of strings.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(int size) {
		super(size);
	}
}
