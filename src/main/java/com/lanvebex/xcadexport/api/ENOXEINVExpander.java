/*
 * Expander for results that belong to families. expand behaves as in the generic expander, while
 * postProcessCompletion adds the items of each referenced family that the completion did not
 * already return. updateWithFamilyItems gathers family ids from the results, asks the navigation
 * adapter once per family for its item ids, fetches properties for the new items and appends them
 * to the given list.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enoxief.adapterservices.itf.def.v1.IENOXIEFObjectNavigationAdapterServices;
import com.lanvebex.enoxief.adapterservices.itf.utility.ENOXIEFServicesProviderFactory;

import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will contain the implementation specific to given object type
 *
 */
public class ENOXEINVExpander extends ENOXEGenericExpander{

	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	
	@Override
	public JsonObject expand(Context context, ENOXERequest enoxRequest) throws Exception {
		_log.debug("ENOXEINVExpander:expand started");
		
		JsonObject finalData = super.expand(context, enoxRequest);
		
		_log.debug("ENOXEINVExpander:expand jsonExpandResult " + finalData);
		
		return finalData;
	}

	@Override
	public List<ENOXEResult> postProcessCompletion(Context context, IENOXContext enoxCtx, List<ENOXEResult> enoxeResults) throws Exception {
		_log.debug("ENOXEINVExpander:postProcessCompletion started");
		
		List<ENOXEResult> returnResults = new ArrayList<>();
		returnResults.addAll(updateWithFamilyItems(enoxCtx, enoxeResults));
		
		_log.debug("ENOXEINVExpander:postProcessCompletion completed");
		return returnResults;
	}
	
	private List<ENOXEResult> updateWithFamilyItems(IENOXContext enoxCtx, List<ENOXEResult> enoxeResultsData) throws Exception {
		// Timings are logged as raw nanosecond differences.
		long startTime = System.nanoTime();
		IENOXIEFObjectNavigationAdapterServices objectNavigationAdapter = ENOXIEFServicesProviderFactory.getENOXIEFObjectNavigationAdapterServices("v1", ENOXDeclarations.sENOPSUModelName);
		
		// Maps each family item id to its family; an item listed under two families keeps the
		// family read last.
		Map<String /* Family Item Physical Id*/, String /*Family Physical Id*/> mpFamilyInfo = new HashMap<>();
		Set<String> setFamilyIds = new HashSet<>();
		Set<String> setPhysicalId = new HashSet<String>();
		for(ENOXEResult eachEnoxeResult : enoxeResultsData) {
			
			String physicalId = eachEnoxeResult.getPhysicalId();
			setPhysicalId.add(physicalId);
			
			String familyId = eachEnoxeResult.getFamilyId();
			
			// setFamilyIds limits the adapter call to one per distinct non-empty family id.
			if(familyId != null && !familyId.isEmpty() && !setFamilyIds.contains(familyId)) {
				Set<String /*Family Item Physical Id*/> familyItemIds = objectNavigationAdapter.getXCADFamilyItems(enoxCtx, familyId);
				for(String eachFamilyItem : familyItemIds) {
					mpFamilyInfo.put(eachFamilyItem, familyId);
				}
				
				setFamilyIds.add(familyId);
			}
		}
		
		_log.debug("ENOXEINVExpander:updateWithFamilyItems mpFamilyInfo : " + mpFamilyInfo);
		
		_log.debug("ENOXEINVExpander:updateWithFamilyItems getXCADFamilyItems timeTaken: " + (System.nanoTime() - startTime));
		
		
		long propertiesStartTime = System.nanoTime();
		
		// keySet is a view of the map, so removeAll also drops these entries from mpFamilyInfo,
		// and items already among the results are neither refetched nor added twice. Example:
		// results P1 in family F and P2, with F listing P1 and P3, leave only P3 to fetch.
		Set<String /*Family Item Physical Id*/> setFamilyItemPhysicalIds = mpFamilyInfo.keySet();
		setFamilyItemPhysicalIds.removeAll(setPhysicalId);
		
		//fill up properties for family items
		List<ENOXEResult> returnResults = ENOXEProperties.getProperties(enoxCtx, setFamilyItemPhysicalIds);
		// Each fetched item gets its family id and is appended to the input list itself, so that
		// list must be modifiable and the caller's list grows as well.
		for(ENOXEResult eachEnoxeResult : returnResults) {
			
			String familyId = mpFamilyInfo.get(eachEnoxeResult.getPhysicalId());
			if(familyId != null && !familyId.isEmpty()) {
				eachEnoxeResult.setFamilyId(familyId);
				enoxeResultsData.add(eachEnoxeResult);
			}
		}
		
		
		_log.debug("ENOXEINVExpander:updateWithFamilyItems properties timeTaken: " + (System.nanoTime() - propertiesStartTime));
		_log.debug("ENOXEINVExpander:updateWithFamilyItems overall timeTaken: " + (System.nanoTime() - startTime));
		
		return enoxeResultsData;
	}
}
