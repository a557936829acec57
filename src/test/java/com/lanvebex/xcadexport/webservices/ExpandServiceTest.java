/*
 * Tests executeExpand. One cad master expands the selection through the stored relationships,
 * others cut the Path lists of the request data, and a model selected from a list app expands each
 * of its family items. expandRequest builds requests, expand and expandResult unwrap a successful
 * answer, and trees and phids render a result as short strings so each case is one assertion. The
 * last test checks which missing values the validator refuses.
 */
package com.lanvebex.xcadexport.webservices;

import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.json;
import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ExpandServiceTest {

	/** CREO drive unit A2 -I3-> gearbox A1 -I1-> P1, -I2-> P2 */
	private static final String DRIVE_UNIT = """
			{ "objects": [
			  { "physicalid": "A2", "type": "VPMReference" }, { "physicalid": "A1", "type": "VPMReference" },
			  { "physicalid": "P1", "type": "VPMReference" }, { "physicalid": "P2", "type": "VPMReference" } ],
			  "relationships": [
			  { "physicalid": "I3", "type": "VPMInstance", "from": "A2", "to": "A1" },
			  { "physicalid": "I1", "type": "VPMInstance", "from": "A1", "to": "P1" },
			  { "physicalid": "I2", "type": "VPMInstance", "from": "A1", "to": "P2" },
			  { "physicalid": "X1", "type": "XCADBaseDependency", "from": "P1", "to": "P2" } ] }""";

	/** Request data of a structure S1 -SI1-> S2 -SI2-> S3, as the CAD apps send it. */
	private static final String DATA = """
			[{"Path":["S1"]},{"Path":["S1","SI1","S2"]},{"Path":["S1","SI1","S2","SI2","S3"]},
			 {"resourceid":"S1","type":"VPMReference"},{"resourceid":"SI1","type":"VPMInstance"},
			 {"resourceid":"S2","type":"VPMReference"},{"resourceid":"SI2","type":"VPMInstance"},
			 {"resourceid":"S3","type":"VPMReference"}]""";

	static String expandRequest(String appId, String cadMaster, String type, String id, String data, String level) {
		// A null data omits the data key, which the validator cases use; "[]" sends an empty
		// array. The level is sent as a string, "-1" for all levels.
		return "{\"appid\":\"" + appId + "\",\"appdata\":{" + (data == null ? "" : "\"data\":" + data + ",")
				+ "\"computedselected\":[{\"physicalid\":\""
				+ id + "\",\"type\":\"" + type + "\",\"cadmaster\":\"" + cadMaster + "\",\"root\":[]}]},"
				+ "\"options\":[{\"key\":\"expandlevel\",\"value\":\"" + level + "\"}]}";
	}

	/** The first entry of executeExpand's answer: {"cadmaster",..,"expandResult"}. */
	private static JsonObject expand(String request) throws Exception {
		HttpResponse<String> response = post("executeExpand", request);
		assertEquals(200, response.statusCode(), response.body());
		JsonObject answer = json(response.body());
		assertEquals("success", answer.getString("status"));
		return answer.getJsonArray("result").getJsonObject(0);
	}

	private static JsonObject expandResult(String request) throws Exception {
		return expand(request).getJsonObject("expandResult");
	}

	/** Each structure tree of an expand result, written with the entries' phids: "A(I(P),I2(P2))". */
	private static String trees(JsonObject expandResult) {
		// Structure nodes refer to entry ids, so ids are mapped to phids for printing.
		Map<String, String> phids = new HashMap<>();
		for (JsonObject entry : expandResult.getJsonArray("results").getValuesAs(JsonObject.class))
			phids.put(entry.getString("id"), entry.getString("phid"));
		// Prints only the first root of each structure and joins structures with a space, as in
		// "C1(CI1(C3)) C2".
		return expandResult.getJsonArray("structures").getValuesAs(JsonObject.class).stream()
				.map(s -> tree(s.getJsonArray("structure").getJsonObject(0), phids)).collect(Collectors.joining(" "));
	}

	private static String tree(JsonObject node, Map<String, String> phids) {
		JsonArray children = node.getJsonArray("children");
		// A node without children prints its phid alone; children are joined with commas inside
		// parentheses, giving "A2(I3(A1(I1(P1),I2(P2))))".
		return phids.get(node.getString("id")) + (children == null ? "" : children.getValuesAs(JsonObject.class)
				.stream().map(c -> tree(c, phids)).collect(Collectors.joining(",", "(", ")")));
	}

	private static String phids(JsonObject expandResult) {
		// Sorted, so the comparison does not depend on the order of results.
		return expandResult.getJsonArray("results").getValuesAs(JsonObject.class).stream()
				.map(e -> e.getString("phid")).sorted().collect(Collectors.joining(","));
	}

	@Test
	void creoAssemblyExpandsThroughTheIndexToAllLevelsOrToTheLevelAsked() throws Exception {
		ServiceTestSupport.store(DRIVE_UNIT);

		JsonObject entry = expand(expandRequest("ENOPSTR_AP", "CREO", "VPMReference", "A2", "[]", "-1"));
		assertEquals("CREO", entry.getString("cadmaster"));
		assertEquals("ENOPSTR_AP", entry.getString("appid"));
		JsonObject allResult = entry.getJsonObject("expandResult");
		// X1, the XCADBaseDependency from P1 to P2, is not among the results.
		assertEquals("A1,A2,I1,I2,I3,P1,P2", phids(allResult));
		assertEquals("A2(I3(A1(I1(P1),I2(P2))))", trees(allResult));

		JsonObject first = expandResult(expandRequest("ENOPSTR_AP", "CREO", "VPMReference", "A2", "[]", "1"));
		// Level 1 stops after the first instance and the reference it points to.
		assertEquals("A1,A2,I3", phids(first));
		assertEquals("A2(I3(A1))", trees(first));
	}

	@Test
	void expandersOfTheRequestDataCutItsPathsToTheExpandLevel() throws Exception {
		ServiceTestSupport.store("{}");
		for (String cadMaster : new String[] { "SOLIDWORKS", "CATIAV5", "3DEXCITEDELTAGENUPSAPP" }) {
			// Level 1 cuts every path after S1, SI1, S2, so SI2 and S3 drop out.
			JsonObject first = expandResult(expandRequest("ENOPSTR_AP", cadMaster, "VPMReference", "S1", DATA, "1"));
			assertEquals("S1,S2,SI1", phids(first), cadMaster);
			assertEquals("S1(SI1(S2))", trees(first), cadMaster);

			JsonObject all = expandResult(expandRequest("ENOPSTR_AP", cadMaster, "VPMReference", "S1", DATA, "-1"));
			assertEquals("S1,S2,S3,SI1,SI2", phids(all), cadMaster);
			assertEquals("S1(SI1(S2(SI2(S3))))", trees(all), cadMaster);
		}
	}

	@Test
	void solidworksModelFromAListAppExpandsEachOfItsFamilyItems() throws Exception {
		ServiceTestSupport.store("""
				{ "objects": [
				  { "physicalid": "M1", "type": "XCADModelRepReference" },
				  { "physicalid": "C1", "type": "VPMReference", "attributes": { "familyid": "M1" } },
				  { "physicalid": "C2", "type": "VPMReference", "attributes": { "familyid": "M1" } },
				  { "physicalid": "C3", "type": "VPMReference" } ],
				  "relationships": [ { "physicalid": "CI1", "type": "VPMInstance", "from": "C1", "to": "C3" } ] }""");

		// The model M1 itself is not in the results; its family items C1 and C2 each head their
		// own tree, and C3 comes in only through CI1.
		JsonObject model = expandResult(expandRequest("ENOXCAD_AP", "SOLIDWORKS", "XCADModelRepReference", "M1", "[]", "-1"));
		assertEquals("C1,C2,C3,CI1", phids(model));
		assertEquals("C1(CI1(C3)) C2", trees(model));
	}

	@Test
	void validatorRefusesSelectionsWithoutTheirMandatoryValues() throws Exception {
		ServiceTestSupport.store("{}");
		// Cases: an empty physicalid, data missing for two cad masters with their own codes, a
		// selection lacking type and cadmaster, and no appdata at all.
		String[][] cases = {
				{ expandRequest("ENOPSTR_AP", "CREO", "VPMReference", "", "[]", "-1"), "XEError.MandAttrsMissing" },
				{ expandRequest("ENOPSTR_AP", "SOLIDWORKS", "VPMReference", "S1", null, "-1"), "XEError.MandDataAttrMissing" },
				{ expandRequest("ENOPSTR_AP", "CATIAV5", "VPMReference", "S1", null, "-1"), "XEError.MandCV5AttrsMissing" },
				{ "{\"appid\":\"ENOPSTR_AP\",\"appdata\":{\"computedselected\":[{\"physicalid\":\"S1\"}]}}", "XEError.InvalidInputJson" },
				{ "{\"appid\":\"ENOPSTR_AP\"}", "XEError.InvalidInputJson" } };
		for (String[] refused : cases) {
			HttpResponse<String> response = post("executeExpand", refused[0]);
			// Every refusal answers 400; the request is the assertion message so a failing case is
			// named.
			assertEquals(400, response.statusCode(), refused[0]);
			assertEquals(refused[1], json(response.body()).getString("errorcode"), refused[0]);
		}
	}
}
