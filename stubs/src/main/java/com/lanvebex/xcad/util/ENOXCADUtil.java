// Stand-in for the PLM platform's XCAD utilities: the request's locale.
package com.lanvebex.xcad.util;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

public class ENOXCADUtil {

	public Locale getLocale(HttpServletRequest request) {
		return request.getLocale();
	}
}
