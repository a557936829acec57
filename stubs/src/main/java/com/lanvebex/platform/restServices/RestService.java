// Stand-in for the PLM platform: sign-in of its REST services; the user is the one the HTTP Basic header names.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import matrix.db.Context;

public class RestService {

	protected Context getAuthenticatedContext(HttpServletRequest request, boolean checkCSRF) throws Exception {
		String header = request.getHeader("Authorization");
		if (header == null || !header.startsWith("Basic "))
			throw new Exception("Not signed in");
		String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		String user = credentials.split(":", 2)[0];
		if (user.isEmpty())
			throw new Exception("Not signed in");
		return new Context(user);
	}
}
