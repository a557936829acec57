/*
 * Converts a mixed expand response, in which each entry is either a resource description or a
 * path, into a "results" list and "structures" trees. Entries without a "Path" key feed
 * buildResultsFromJson and entries with one feed buildStructureFromJson, so each entry reaches
 * exactly one of the two outputs. Paths are merged into per-root Tree objects built from inner
 * Node instances, which log through the enclosing formatter's logger and serialize recursively.
 */
package com.lanvebex.xcadexport.api;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXEExpandV2ResultFormatter {


	/**
	 * Vertex holding only an id and its ordered children; child ids stay unique when children are
	 * added through addChildIfAbsent.
	 */
	public class Node {
		public String id;
		public ArrayList<Node> children;
		
		public Node(String id) {
			this.id = id;
			this.children = new ArrayList<Node>();
		}
		
		/**
		 * Reuses a child with the same id or appends a new one, and returns the node to descend
		 * into next.
		 */
		public Node addChildIfAbsent(String id) {
			int index  = hasChild(id);
			if(index == -1) {
				_log.info("node " + id + "does not exist");
				Node child = new Node(id);
				children.add(child);
				return children.get(children.size() - 1);
			}
			_log.info("node " + id + " exist");
			return children.get(index);
		}

		private int hasChild(String id) {
			boolean isSearchOngoing = true;
			int index = -1;
			for(int i = 0; (i < children.size()) && isSearchOngoing; i++) {
				if(children.get(i).id.equals(id)) {
					isSearchOngoing = false;
					index = i;
				}
			}
			return index;
		}

		/**
		 * Leaves carry no "children" key; children are written depth-first in insertion order.
		 */
		public JsonObject nodeToJson() {

			JsonObjectBuilder myNode  = Json.createObjectBuilder();
			myNode.add("id" , this.id);
			if(this.children.size() > 0) {
				JsonArrayBuilder childArray  = Json.createArrayBuilder();
				for(int i = 0; i < this.children.size(); i++) {
					childArray.add(this.children.get(i).nodeToJson());
				}
				myNode.add("children", childArray.build());
			}
			return myNode.build();
		}
	}

	public class Tree {
		private Node root;

		public Tree(String rootId) {
			this.root = new Node(rootId);
			root.children = new ArrayList<Node>();
		}
		
		/**
		 * Overloads rather than overrides Object.equals, comparing only the root id.
		 */
		public Boolean equals(String checkRootId) {
			return root.id.equals(checkRootId);

		}

		public Node getRoot() {
			return root;
		}

		public JsonObject getStructure() { 
			JsonObjectBuilder structure = Json.createObjectBuilder();
			JsonArrayBuilder treeArray= Json.createArrayBuilder();
			treeArray.add(root.nodeToJson());
			structure.add("structure",treeArray.build());
			return structure.build();
		}
	}
	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	public JsonObject getFormattedExpandData(JsonArray jsonPSExpandResult) throws Exception {
		
		JsonObjectBuilder fullExpandData = Json.createObjectBuilder();
		// Both passes read the same array on their own; results come first, so a failure there
		// stops before structures.
		fullExpandData.add("results", buildResultsFromJson(jsonPSExpandResult));
		fullExpandData.add("structures", buildStructureFromJson(jsonPSExpandResult));
		
		return fullExpandData.build();
	}


	private JsonArray buildResultsFromJson(JsonArray jsonPSExpandResult) throws Exception {
		_log.info("start buildResultsFromJson ");

		JsonArrayBuilder expandResults  = Json.createArrayBuilder();
		for(int i = 0;  i < jsonPSExpandResult.size(); i++) {
			
			JsonObject eachResult = jsonPSExpandResult.getJsonObject(i);
			//in some case the path result should be used (an Array of path) and in other cases, the results are given
			if(!eachResult.containsKey("Path")) {
				
				// resourceid and type must both be present as strings, since getString throws
				// otherwise; the one resource id fills both id and phid.
				String eachid = eachResult.getString("resourceid");
				String eachtype = eachResult.getString("type");
				
				JsonObjectBuilder expandResultData = Json.createObjectBuilder();
				expandResultData.add("id" , eachid);
				expandResultData.add("phid", eachid);
				expandResultData.add("type", eachtype);

				expandResults.add(expandResultData.build());	
				
			}
			

		}
		return expandResults.build();
	}


	private JsonArray buildStructureFromJson(JsonArray jsonPSExpandResult) throws Exception {
		ArrayList<Tree> treeList = new ArrayList<Tree>();
		

		for(int i = 0;  i < jsonPSExpandResult.size(); i++) {
			int myChildIndex = -1;
			JsonObject eachResult = jsonPSExpandResult.getJsonObject(i);
			
			//in some case the path result should be used (an Array of path) and in other cases, the results are given
			if(eachResult.containsKey("Path")) {
				
				// Path ids must be strings here; the first selects or creates a root Tree and each
				// later one descends a level, so [A,B,C] and [A,B,D] merge into A>B>{C,D}.
				JsonArray eachPathArray = eachResult.getJsonArray("Path");
				
				Node currentNode = null;
				if(eachPathArray != null && eachPathArray.size() > 0) {
					for(int j = 0; j < eachPathArray.size(); j++) {
						String childId  = eachPathArray.getString(j);

						if( j == 0) {
							myChildIndex = hasRoot(treeList,childId);
							if(myChildIndex==-1) {
								_log.info("adding root with id :" + childId);
								treeList.add(new Tree(childId));
								currentNode = treeList.get(treeList.size() - 1).getRoot();
							}
							else {
								_log.info("root with id :" + childId + " exists");
								currentNode = treeList.get(myChildIndex).getRoot();
							}

						}
						else {
							// search from this root, is node with id exist
							_log.info("Node with id :" + childId + " created with parentid" + currentNode.id );
							// currentNode is always set by the j == 0 branch before this runs.
							currentNode = currentNode.addChildIfAbsent(childId);
						}


					}
				}
			}
		}
		// write into JSON 
		return  treeListToStructureJson(treeList);

	}

	/**
	 * First-match linear scan over root ids; -1 means no tree has this root yet.
	 */
	private int hasRoot(ArrayList<Tree> treeList, String rootId) {

		int index = -1;
		boolean isSearchOngoing = true;
		for(int i = 0; (i < treeList.size()) && isSearchOngoing; i++) {
			if(treeList.get(i).getRoot().id.equals(rootId)) {
				
				index = i;
				isSearchOngoing = false;
			}
		}
		
		return index;

	}
	/**
	 * One {"structure":[...]} object per tree, in the order each root first appeared.
	 */
	private JsonArray treeListToStructureJson(ArrayList<Tree> treeList) {
		JsonArrayBuilder structuresArray = Json.createArrayBuilder();
		_log.info("generating the structure from treelist. Number of root : " + treeList.size());
		for(int i =0; i < treeList.size(); i++) {
			_log.info("generating the structure from treelist. tree number : " + i);
			structuresArray.add(treeList.get(i).getStructure());
			
		}
		
		return structuresArray.build();
	}

}
