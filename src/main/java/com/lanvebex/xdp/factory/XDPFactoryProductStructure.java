/*
 * Builds the object list of one expand result group in two passes. First each entry of results
 * becomes an object and is indexed by its id, together with its raw entry. Then each structure
 * tree is walked recursively, giving object nodes a parent relationship. Relation-type nodes get
 * none themselves but hand the parent above them and their own childdocid down, so parent,
 * relation, child becomes one relationship from parent to child.
 */
package com.lanvebex.xdp.factory;

import com.lanvebex.xcadexport.api.ENOXEConstants;
import com.lanvebex.xdp.bean.XDPProductStructure;
import com.lanvebex.xdp.bean.XDPXCADRelationship;
import com.lanvebex.xdp.bean.itf.IXDPXCADObject;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class XDPFactoryProductStructure {

	/**
	 * Entry types treated as relation nodes during the tree walk.
	 */
	private static final List<String> lRelTypes = List.of(ENOXEConstants.STR_VPMInstance,
			ENOXEConstants.STR_VPMRepInstance, ENOXEConstants.STR_XCADItem, ENOXEConstants.STR_XCADBaseDependency,
			ENOXEConstants.STR_XCADAssemblyRepInstance, ENOXEConstants.STR_XCADComposition);

	/**
	 * Builds the objects of one result group, {"results":[..],"structures":[{"structure":[{"id":..,"children":[..]}]}]},
	 * and gives each object its parent relationships from the structure tree.
	 */
	public static XDPProductStructure getProductStructureFromExpandResponse(JsonObject jsonResultGroup, Logger logger) {
		XDPProductStructure productStructure = new XDPProductStructure();
		// Keyed by the entry's id, not its phid; a repeated id replaces the earlier map value
		// although both objects stay in the list.
		Map<String, JsonObject> mpIdToEntry = new HashMap<String, JsonObject>();
		Map<String, IXDPXCADObject> mpIdToObject = new HashMap<String, IXDPXCADObject>();

		JsonArray results = jsonResultGroup.getJsonArray(ENOXEConstants.RESULTS);
		for (int i = 0; i < results.size(); i++) {
			JsonObject entry = results.getJsonObject(i);
			IXDPXCADObject xcadObject = XDPXCADObjectFactory.getXDPXCADObject(entry, logger);
			productStructure.getAllObjects().add(xcadObject);
			mpIdToEntry.put(entry.getString(ENOXEConstants.STR_ID, ""), entry);
			mpIdToObject.put(entry.getString(ENOXEConstants.STR_ID, ""), xcadObject);
		}

		JsonArray structures = jsonResultGroup.getJsonArray(ENOXEConstants.STR_STRUCTURES);
		// A missing structures or structure array leaves every object without parents.
		for (int i = 0; structures != null && i < structures.size(); i++) {
			JsonArray roots = structures.getJsonObject(i).getJsonArray(ENOXEConstants.STR_STRUCTURE);
			for (int j = 0; roots != null && j < roots.size(); j++) {
				// Roots start with no parent, so a root object gets no relationship.
				addParentRelationships(roots.getJsonObject(j), null, null, mpIdToEntry, mpIdToObject);
			}
		}
		logger.debug("XDPFactoryProductStructure: objects " + productStructure.getAllObjects());
		return productStructure;
	}

	/*
	 * A relation node passes its parent object and its childdocid on to its children; an object node gets a
	 * parent relationship from the parent object above it.
	 */
	private static void addParentRelationships(JsonObject node, IXDPXCADObject parentObject, String sRelChildDocId,
			Map<String, JsonObject> mpIdToEntry, Map<String, IXDPXCADObject> mpIdToObject) {
		String sId = node.getString(ENOXEConstants.STR_ID);
		JsonObject entry = mpIdToEntry.get(sId);
		// An id missing from results gives nulls here: the node adds nothing and its children get
		// no parent.
		IXDPXCADObject xcadObject = mpIdToObject.get(sId);
		IXDPXCADObject childrenParent = xcadObject;
		String sChildrenDocId = null;

		if (entry != null && lRelTypes.contains(entry.getString(ENOXEConstants.STR_TYPE, ""))) {
			childrenParent = parentObject;
			sChildrenDocId = entry.getString(ENOXEConstants.STR_CHILD_DOC_ID, "");
		} else if (parentObject != null && xcadObject != null) {
			// A childdocid inherited from the relation above wins; e.g. object A, a relation with
			// childdocid "7", then object B gives B the relationship (A, "7"), while B placed
			// directly under A uses B's own childdocid.
			String sChildDocId = sRelChildDocId != null ? sRelChildDocId
					: entry.getString(ENOXEConstants.STR_CHILD_DOC_ID, "");
			xcadObject.getParentRelationship().add(new XDPXCADRelationship(parentObject, sChildDocId));
		}

		JsonArray children = node.getJsonArray(ENOXEConstants.STR_CHILDREN);
		for (int i = 0; children != null && i < children.size(); i++) {
			addParentRelationships(children.getJsonObject(i), childrenParent, sChildrenDocId, mpIdToEntry, mpIdToObject);
		}
	}
}
