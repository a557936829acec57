// Stand-in for the PLM platform: a list of selected values, one map per object.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

public class MapList extends ArrayList<Map<String, String>> {

	private static final long serialVersionUID = 1L;
}
