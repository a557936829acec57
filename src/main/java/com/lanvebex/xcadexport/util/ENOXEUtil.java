/*
 * Turns an exception into a JAX-RS response. For an ENOXEException, the response carries that
 * exception's HTTP code and a JSON body such as
 * {"status":"failure","errorcode":"XEError.InvalidInputJson"}, without the message. Any other
 * exception gets an empty 500 response.
 */
package com.lanvebex.xcadexport.util;

import com.lanvebex.xcadexport.exception.ENOXEException;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEUtil {
	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	/**
	 * Function to prepare error response
	 * 
	 * @param exception
	 * @return
	 */
	public static Response getErrorResponse(Exception exception) {
		if (exception instanceof ENOXEException) {
			int httpCode = ((ENOXEException) exception).getHttpCode();
			String errorCode = ((ENOXEException) exception).getErrorCode();
			JsonObjectBuilder jsonData = Json.createObjectBuilder();
			jsonData.add("status", "failure");
			jsonData.add("errorcode", errorCode);
			return Response.status(httpCode).entity(jsonData.build().toString()).build();
		} else {
			// Exceptions other than ENOXEException produce no body, so the client cannot tell what
			// failed.
			return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
		}
	}

}
