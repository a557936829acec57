/*
 * Expands every item of a family. It treats the request's object id as a family id and reads that
 * family's item ids through the navigation adapter service, inside a transaction on a newly
 * initialised ENOX context. It stores those ids as the request's object id list, then hands the
 * request to ENOXEGenericExpander.expand.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFObjectNavigationAdapterServices;
import com.lanvebex.enoxief.adapterservices.itf.utility.ENOXIEFServicesProviderFactory;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXESWModelExpander extends ENOXEGenericExpander {
	
	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	
	@Override
	public JsonObject expand(Context aContext, ENOXERequest aXERequest) throws Exception {
		_log.debug("Entering ENOXESWModelExpander:expand started");
		
		String strFamilyId = aXERequest.getObjectId();
		_log.debug("ENOXESWModelExpander:expand strFamilyId " + strFamilyId);
		
		IENOXIEFObjectNavigationAdapterServices service = ENOXIEFServicesProviderFactory
				.getENOXIEFObjectNavigationAdapterServices("v1", ENOXDeclarations.sENOPSUModelName);
		IENOXContext ctx = ENOXServicesProvider
				.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		Map<String, Object> mapParamMap = new HashMap<>();
		mapParamMap.put(ENOXDeclarations.sIsXCADContext, false);
		ctx.init(aContext, mapParamMap);
		ctx.open(true);
		ctx.startTransaction(false, null);

		Set<String> setItems;
		// Only the lookup sits inside try. The finally block ends the transaction and closes the
		// context even if getXCADFamilyItems throws.
		try {
			setItems = service.getXCADFamilyItems(ctx, strFamilyId);
		} finally {
			ctx.endTransaction();
			ctx.close();
		}
		
		_log.debug("ENOXESWModelExpander:expand setItems " + setItems.toString());
		
		// This changes the caller's request object, so the family items replace any earlier id
		// list for any later use of that request.
		aXERequest.setObjectIdList(setItems);
		
		JsonObject jsonExpandResult = super.expand(aContext, aXERequest);
		
		_log.debug("ENOXESWModelExpander:expand jsonExpandResult " + jsonExpandResult);

		return jsonExpandResult;
	}

	

	
}
