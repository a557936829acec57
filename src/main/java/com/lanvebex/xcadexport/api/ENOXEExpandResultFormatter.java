/*
 * Turns an array of index-server expand responses into one JSON object holding a flat "results"
 * list and a "structures" list of trees. getFormattedExpandData rejects null input, then makes two
 * independent passes over the same array. buildResultsFromJson reads each result's "attributes"
 * into id, phid and type entries, and buildStructureFromJson merges each result's "path" into Tree
 * objects keyed by the first path id. Node and Tree are inner classes, so they are created through
 * a formatter instance and log through its logger; nodeToJson and getStructure then serialize the
 * trees recursively.
 */
package com.lanvebex.xcadexport.api;

import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.xcadexport.exception.ENOXEException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEExpandResultFormatter {

	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	/**
	 * Tree vertex whose children keep insertion order; child ids stay unique under one parent as
	 * long as children are added through addChildIfAbsent.
	 */
	public class Node {
		public String id;
		public Boolean selected;
		public ArrayList<Node> children;

		public Node(String id, Boolean selected) {
			super();
			this.id = id;
			this.selected = selected;
			this.children = new ArrayList<Node>();

		}

		/**
		 * Returns the existing child with this id, or appends a new one and returns it, so walking
		 * the same path twice reuses nodes; selected is applied only when the child is created.
		 */
		public Node addChildIfAbsent(String id, Boolean selected) {
			int index = hasChild(id);
			if (index == -1) {
				_log.info("node " + id + "does not exist");
				Node child = new Node(id, selected);
				children.add(child);
				return children.get(children.size() - 1);
			}
			_log.info("node " + id + " exist");
			return children.get(index);
		}

		/**
		 * Linear scan that stops at the first matching id; returns -1 when there are no children
		 * or no match.
		 */
		private int hasChild(String id) {
			boolean isSearchOngoing = true;
			int index = -1;
			for (int i = 0; i < children.size() && isSearchOngoing; i++) {
				if (children.get(i).id.equals(id)) {
					isSearchOngoing = false;
					index = i;
				}
			}
			return index;
		}

		public JsonObject nodeToJson() {

			JsonObjectBuilder myNode = Json.createObjectBuilder();
			myNode.add("id", this.id);
			// selected is unboxed here, so it must be non-null; the "select" key is written only
			// when it is true.
			if (this.selected) {
				myNode.add("select", this.selected);
			}

			// Leaves get no "children" key rather than an empty array; children are serialized
			// depth-first in insertion order.
			if (this.children.size() > 0) {
				JsonArrayBuilder childArray = Json.createArrayBuilder();
				for (int i = 0; i < this.children.size(); i++) {
					childArray.add(this.children.get(i).nodeToJson());
				}
				myNode.add("children", childArray.build());
			}
			return myNode.build();
		}
	}

	public class Tree {
		private Node root;
		public Tree(String rootId, Boolean selected) {
			super();
			this.root = new Node(rootId, selected);
			root.children = new ArrayList<Node>();
		}

		/**
		 * Takes a String, so this overloads rather than overrides Object.equals and compares only
		 * the root id.
		 */
		public Boolean equals(String checkRootId) {
			return root.id.equals(checkRootId);

		}

		public Node getRoot() {
			return root;
		}

		/**
		 * Produces {"structure":[{"id":...,"children":[...]}]}, with the root wrapped in a
		 * one-element array.
		 */
		public JsonObject getStructure() {

			JsonObjectBuilder structure = Json.createObjectBuilder();
			JsonArrayBuilder treeArray = Json.createArrayBuilder();
			treeArray.add(root.nodeToJson());
			structure.add("structure", treeArray.build());
			return structure.build();
		}

	}

	public JsonObject getFormattedExpandData(JsonArray jsonPSExpandResult) throws Exception {

		JsonObjectBuilder fullExpandData = Json.createObjectBuilder();
		if (jsonPSExpandResult == null) {
			throw new ENOXEException("XEError.FailedToExpandWithIndexServer", "Failed to expand with index server");
		}

		// Results are built first, so an exception there stops the call before structures are
		// built.
		fullExpandData.add("results", buildResultsFromJson(jsonPSExpandResult));
		fullExpandData.add("structures", buildStructureFromJson(jsonPSExpandResult));

		return fullExpandData.build();
	}

	private JsonArray buildResultsFromJson(JsonArray jsonPSExpandResult) throws Exception {
		_log.info("start buildResultsFromJson ");

		JsonArrayBuilder expandResults = Json.createArrayBuilder();

		for (int i = 0; i < jsonPSExpandResult.size(); i++) {
			// Each entry must hold a "results" array; an empty one makes the whole call fail.
			JsonArray eachArrayResults = jsonPSExpandResult.getJsonObject(i).getJsonArray("results");
			_log.info("nb results (attributes and path) in expand response = " + Integer.toString(eachArrayResults.size()));	

			if (eachArrayResults.size() <= 0) {
				throw new ENOXEException("XEError.FailedToExpandWithIndexServer", "Failed to expand with index server");
			}

			for (int index = 0; index < eachArrayResults.size(); index++) {
				JsonObject eachResultElem = eachArrayResults.getJsonObject(index);
				String physicalid = "";
				String type = "";
				String did = "";
				String cadLinkType = "";

				// from the attributes
				JsonArray myArrayList = eachResultElem.getJsonArray("attributes");
				// A result without an "attributes" array adds no entry; one with it always adds an
				// entry, even if none of the four names match.
				if(myArrayList != null) {
					_log.info("nb attributes in the result expand response = " + Integer.toString(myArrayList.size()));				
					// Every attribute needs a string "name"; when a name repeats, the last value
					// wins, and absent names keep the empty defaults.
					for (int j = 0; j < myArrayList.size(); j++) {
						JsonObject eachArrayList = myArrayList.getJsonObject(j);

						if (eachArrayList.getString("name").equals("physicalid")) {
							physicalid = eachArrayList.getString("value");
						}

						if (eachArrayList.getString("name").equals("did")) {
							did = eachArrayList.getString("value");
						}
						if (eachArrayList.getString("name").equals("type")) {
							type = eachArrayList.getString("value");
						}
						if (eachArrayList.getString("name").equals(ENOXDeclarations.sCADLinkType)) {
							cadLinkType = eachArrayList.getString("value");
						}

					}
					_log.info("-- attribute physId = " + physicalid  + ", type = " + type);
					// id comes from did and phid from physicalid, either possibly empty, while
					// type and the CAD link type are added only when non-empty.
					JsonObjectBuilder expandResultData = Json.createObjectBuilder();
					expandResultData.add("id", did);
					expandResultData.add("phid", physicalid);
					if(!type.isEmpty()) {
						expandResultData.add("type", type);
					}
					if(!cadLinkType.isEmpty()) {
						expandResultData.add(ENOXDeclarations.sCADLinkType, cadLinkType);
					}

					expandResults.add(expandResultData.build());
				}
			}
		}
		return expandResults.build();
	}

	private JsonArray buildStructureFromJson(JsonArray jsonPSExpandResult) throws Exception {
		ArrayList<Tree> treeList = new ArrayList<Tree>();

		for (int i = 0; i < jsonPSExpandResult.size(); i++) {
			int myChildIndex = -1;
			JsonArray resultsArray = jsonPSExpandResult.getJsonObject(i).getJsonArray("results");
			// The first path id selects or creates a root Tree, and each later id descends one
			// level, reusing a child with that id. For example, [A,B,C] and [A,B,D] give one tree
			// A>B>{C,D}, and [E,F] adds a second tree rooted at E.
			if (resultsArray.size() > 0) {
				for (int k = 0; k < resultsArray.size(); k++) {
					
					Node currentNode = null;
					JsonArray myPath = resultsArray.getJsonObject(k).getJsonArray("path");
					if (myPath != null && myPath.size() > 0) {
						for (int j = 0; j < myPath.size(); j++) {
							String childId = "";
							// Path ids may be strings or numbers; a number such as 42 is read with
							// getInt and stored as "42".
							if(myPath.get(j).getValueType().equals(JsonValue.ValueType.STRING)) {
								childId = myPath.getString(j);
							}
							else {
								childId = Integer.toString(myPath.getInt(j));
							}
							Boolean isSelected = false;

							if (j == 0) {
								myChildIndex = hasRoot(treeList, childId);
								if (myChildIndex == -1) {
									_log.info("adding root with id :" + childId);
									treeList.add(new Tree(childId, isSelected));
									currentNode = treeList.get(treeList.size() - 1).getRoot();
								} else {
									_log.info("root with id :" + childId + " exists");
									currentNode = treeList.get(myChildIndex).getRoot();
								}

							} else {
								// search from this root, is node with id exist
								_log.info("Node with id :" + childId + " created with parentid" + currentNode.id);
								// currentNode is always set by the j == 0 branch before this runs;
								// the returned node becomes the parent of the next path id.
								currentNode = currentNode.addChildIfAbsent(childId, isSelected);
							}
						}
					}
				}
			}

		}
		// write into JSON
		return treeListToStructureJson(treeList);

	}

	/**
	 * Same first-match scan as hasChild; -1 tells the caller to create a new tree.
	 */
	private int hasRoot(ArrayList<Tree> treeList, String rootId) {

		int index = -1;
		boolean isSearchOngoing = true;
		for (int i = 0; i < treeList.size() && isSearchOngoing; i++) {
			if (treeList.get(i).getRoot().id.equals(rootId)) {
				index = i;
				isSearchOngoing = false;
			}
		}

		return index;

	}

	/**
	 * Trees come out in the order their roots were first seen.
	 */
	private JsonArray treeListToStructureJson(ArrayList<Tree> treeList) {
		JsonArrayBuilder structuresArray = Json.createArrayBuilder();
		_log.info("generating the structure from treelist. Number of root : " + treeList.size());
		for (int i = 0; i < treeList.size(); i++) {
			_log.info("generating the structure from treelist. tree number : " + i);
			structuresArray.add(treeList.get(i).getStructure());
		}

		return structuresArray.build();
	}

}
