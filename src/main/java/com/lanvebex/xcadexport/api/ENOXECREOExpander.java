/*
 * Adds debug logging before and after the inherited generic expand and returns the parent's JSON
 * result unchanged.
 */
package com.lanvebex.xcadexport.api;

import jakarta.json.JsonObject;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXECREOExpander extends ENOXEGenericExpander {
    private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

    @Override
    public JsonObject expand(Context context,ENOXERequest request) throws Exception {
        _log.debug("ENOXECREOExpander:expand started");
        // All expansion work happens in the superclass, and this override neither reads nor alters
        // the request or the result.
        JsonObject jsonExpandResult = super.expand(context, request);
        _log.debug("ENOXECREOExpander:expand jsonExpandResult " +jsonExpandResult);
        return jsonExpandResult;
    }
}
