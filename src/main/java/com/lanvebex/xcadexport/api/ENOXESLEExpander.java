/*
 * Expands a request by delegating unchanged to ENOXEGenericExpander.expand, adding only debug
 * logging at the start and of the result object returned to the caller.
 */
package com.lanvebex.xcadexport.api;

import jakarta.json.JsonObject;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXESLEExpander extends ENOXEGenericExpander {

	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	@Override
	public JsonObject expand(Context aContext, ENOXERequest aXERequest) throws Exception {
		_log.debug("ENOXESLEExpander:expand started");
		JsonObject jsonExpandResult = super.expand(aContext, aXERequest);
		_log.debug("ENOXESLEExpander:expand jsonExpandResult " + jsonExpandResult);

		return jsonExpandResult;
	}
}
