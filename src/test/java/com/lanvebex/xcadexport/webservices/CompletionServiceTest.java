/*
 * Tests executeCompletion, which turns an expand result into entries with CAD data, sync status,
 * representation and file size. One test feeds it a real executeExpand answer. The others use the
 * fixed TWO_PARTS result against a store from twoPartStore to check drawing inclusion, how each
 * cad master handles an unsynchronized part, mixed cad masters and the object limit. byPhid and
 * errorCode assert the HTTP status before unpacking the answer.
 */
package com.lanvebex.xcadexport.webservices;

import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.json;
import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.JsonObject;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CompletionServiceTest {

	/** An expand result of assembly S1 with instance SI1 of part S2, as executeExpand answers it. */
	private static final String TWO_PARTS = """
			{"results":[{"id":"1","phid":"S1","type":"VPMReference"},{"id":"2","phid":"SI1","type":"VPMInstance"},
			 {"id":"3","phid":"S2","type":"VPMReference"}],
			 "structures":[{"structure":[{"id":"1","children":[{"id":"2","children":[{"id":"3"}]}]}]}]}""";

	/**
	 * The three placeholders are filled in order: the assembly's CADMaster, the part's CADMaster
	 * and the part's Synchronized value.
	 */
	private static String twoPartStore(String cadMaster, String partCadMaster, String partSynchronized) {
		return """
				{ "objects": [
				  { "physicalid": "S1", "type": "VPMReference", "name": "s1", "file": "files/s1.asm",
				    "attributes": { "CADMaster": "%s", "SymbolicType": "Assembly" } },
				  { "physicalid": "S2", "type": "VPMReference", "name": "s2", "file": "files/s2.prt",
				    "attributes": { "CADMaster": "%s", "SymbolicType": "Component", "Synchronized": "%s" } } ],
				  "relationships": [ { "physicalid": "SI1", "type": "VPMInstance", "from": "S1", "to": "S2",
				    "attributes": { "CADLinkType": "assemblyComponent" } } ] }"""
				.formatted(cadMaster, partCadMaster, partSynchronized);
	}

	/**
	 * The expand result is spliced in as raw JSON, and the request is an array holding one group.
	 */
	static HttpResponse<String> complete(String cadMaster, boolean includeDrawing, String expandResult) throws Exception {
		return post("executeCompletion", "[{\"cadmaster\":\"" + cadMaster + "\",\"type\":\"VPMReference\",\"appid\":"
				+ "\"ENOPSTR_AP\",\"incldrawing\":" + includeDrawing + ",\"expandResult\":" + expandResult + "}]");
	}

	private static Map<String, JsonObject> byPhid(HttpResponse<String> response) {
		assertEquals(200, response.statusCode(), response.body());
		Map<String, JsonObject> entries = new HashMap<>();
		// Reads only the first result group; entries are keyed by phid, so a repeated phid keeps
		// the last one.
		for (JsonObject entry : json(response.body()).getJsonArray("result").getJsonObject(0).getJsonArray("results")
				.getValuesAs(JsonObject.class))
			entries.put(entry.getString("phid"), entry);
		return entries;
	}

	private static String errorCode(HttpResponse<String> response) {
		assertEquals(500, response.statusCode(), response.body());
		return json(response.body()).getString("errorcode");
	}

	@Test
	void completingAnExpandGivesCadDataSyncStatusRepresentationAndFileSize() throws Exception {
		Path store = ServiceTestSupport.gearbox();
		// Adds an incldrawing option at the front of the expand options; the drawing D1 is
		// expected in the completed set.
		HttpResponse<String> expanded = post("executeExpand", ExpandServiceTest.expandRequest("ENOPSTR_AP", "CREO",
				"VPMReference", "A1", "[]", "-1").replace("\"options\":[", "\"options\":[{\"key\":\"incldrawing\",\"value\":true},"));
		String expandAnswer = json(expanded.body()).getJsonArray("result").toString();

		// The expand answer's result array goes in unchanged, so this test ties the output of
		// executeExpand to the input of executeCompletion.
		HttpResponse<String> completed = post("executeCompletion", expandAnswer);
		Map<String, JsonObject> entries = byPhid(completed);
		assertEquals("success", json(completed.body()).getString("status"));
		// Instance entries I1 and I2 are completed along with the references.
		assertEquals(Set.of("A1", "I1", "P1", "I2", "P2", "D1"), entries.keySet());
		for (String[] object : new String[][] { { "A1", "Assembly", "gearbox.asm" }, { "P1", "Component", "shaft.prt" },
				{ "P2", "Component", "gear.prt" } }) {
			JsonObject entry = entries.get(object[0]);
			assertEquals("CREO", entry.getString("cadmaster"));
			assertEquals(object[1], entry.getString("symbolictype"));
			assertEquals("Sync", entry.getString("status"));
			assertTrue(entry.getBoolean("validfile"));
			assertEquals(object[0], entry.getString("repphid"));
			assertEquals(object[2], entry.getString("filename"));
			// File size is a string and must match the byte size of the file on disk under the
			// store's files folder.
			assertEquals(Long.toString(Files.size(store.resolve("files").resolve(object[2]))), entry.getString("filesize"));
		}
		assertEquals("assemblyComponent", entries.get("I1").getString("cadlinktype"));
		assertEquals("12", entries.get("I1").getString("childdocid"));
		assertTrue(entries.get("D1").getBoolean("validfile"));
		assertEquals("Drawing", entries.get("D1").getString("symbolictype"));
	}

	@Test
	void drawingsAreAddedOnlyWhenAsked() throws Exception {
		ServiceTestSupport.gearbox();
		String expandResult = """
				{"results":[{"id":"1","phid":"P1","type":"VPMReference"}],"structures":[{"structure":[{"id":"1"}]}]}""";
		// The same one-part expand result, once with the drawing flag and once without.
		assertEquals(Set.of("P1", "D1"), byPhid(complete("CREO", true, expandResult)).keySet());
		assertEquals(Set.of("P1"), byPhid(complete("CREO", false, expandResult)).keySet());
	}

	@Test
	void anUnsynchronizedPartFailsACreoStructureButIsMarkedInASolidworksOne() throws Exception {
		ServiceTestSupport.store(twoPartStore("CREO", "CREO", "false"), "s1.asm", "s2.prt");
		// For this cad master one unsynchronized part fails the whole completion.
		assertEquals("XEError.UnsynchronizedStructure", errorCode(complete("CREO", false, TWO_PARTS)));

		ServiceTestSupport.store(twoPartStore("SOLIDWORKS", "SOLIDWORKS", "false"), "s1.asm", "s2.prt");
		// The same structure under the other cad master completes, marking only the part Unsync
		// and its file invalid.
		Map<String, JsonObject> entries = byPhid(complete("SOLIDWORKS", false, TWO_PARTS));
		assertEquals("Unsync", entries.get("S2").getString("status"));
		assertEquals("Sync", entries.get("S1").getString("status"));
		assertFalse(entries.get("S2").getBoolean("validfile"));
	}

	@Test
	void aPartOfAnotherCadMasterIsRefused() throws Exception {
		ServiceTestSupport.store(twoPartStore("CREO", "SOLIDWORKS", "true"), "s1.asm", "s2.prt");
		// The assembly and the part differ only in CADMaster.
		assertEquals("XEError.DifferentCADMasterInStructure", errorCode(complete("CREO", false, TWO_PARTS)));
	}

	@Test
	void anExpandOfMoreThan5500ObjectsIsRefused() throws Exception {
		ServiceTestSupport.store("{}");
		StringBuilder results = new StringBuilder();
		// Builds 11002 entries alternating by the parity of i, 5501 of each type, so either type
		// alone exceeds 5500; the structures array is empty.
		for (int i = 0; i < 2 * 5501; i++)
			results.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"phid\":\"O").append(i)
					.append("\",\"type\":\"").append(i % 2 == 0 ? "VPMReference" : "VPMInstance").append("\"}");
		assertEquals("XEError.ExportObjectLimitExceeded",
				errorCode(complete("CREO", false, "{\"results\":[" + results + "],\"structures\":[]}")));
	}
}
