/*
 * Tests the ticket services getSingleDownloadTicket and getDODetails. Each ticket is then redeemed
 * through XDPFileDownloadExecutor the way the export job does, and the downloaded contents are
 * compared in order. It also checks derived output file names, one shared ticket for several
 * outputs, and the refusal of incomplete requests.
 */
package com.lanvebex.xcadexport.webservices;

import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.json;
import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.xdp.fileexport.XDPFileDownloadExecutor;

import jakarta.json.JsonObject;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import matrix.db.Context;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class DownloadServiceTest {

	/** Redeems a ticket as the export job does, into the given file names of a new folder; answers their contents. */
	private static List<String> redeem(JsonObject ticket, List<String> fileNames) throws Exception {
		// A fresh folder per call keeps files of earlier redemptions out of the comparison.
		String dir = Files.createTempDirectory("download") + "/";
		// One copy of the folder per file name, so every file lands in the same folder and both
		// lists have the same length.
		new XDPFileDownloadExecutor(new Context("alice"), dir, LoggerFactory.getLogger("PowerByUX_Logger"))
				.fileDownload(ticket, Collections.nCopies(fileNames.size(), dir), fileNames);
		return fileNames.stream().map(name -> {
			try {
				return Files.readString(Path.of(dir, name));
			} catch (Exception e) {
				// A missing file becomes a marker string instead of an exception, so the list
				// comparison shows which file failed.
				return "no file " + name;
			}
		}).toList();
	}

	@Test
	void aTicketForTwoPartsYieldsTheirFilesInOrder() throws Exception {
		ServiceTestSupport.gearbox();
		HttpResponse<String> response = post("getSingleDownloadTicket",
				"{\"ids\":[\"P1\",\"P2\"],\"options\":[{\"key\":\"zipoutput\",\"value\":\"true\"}]}");
		assertEquals(200, response.statusCode(), response.body());
		JsonObject answer = json(response.body());
		assertEquals("success", answer.getString("status"));

		// The caller chooses the target names; the contents must follow the order of the ids P1,
		// P2.
		assertEquals(List.of("content of shaft.prt", "content of gear.prt"),
				redeem(answer.getJsonObject("result"), List.of("shaft.prt.1", "gear.prt.1")));
	}

	@Test
	void derivedOutputsGetTheirFileNamesAndOneTicket() throws Exception {
		ServiceTestSupport.store("""
				{ "objects": [
				  { "physicalid": "PR", "type": "VPMReference", "attributes": { "EnterpriseExtension.V_PartNumber": "PN-1" } },
				  { "physicalid": "R1", "type": "3DShape", "name": "rep-1", "revision": "A",
				    "attributes": { "PLMEntity.V_Name": "Body" },
				    "derivedoutputs": [ { "format": "STEP", "file": "files/r1.stp", "sync": true },
				                        { "format": "JT", "file": "files/r1.jt", "sync": true } ] },
				  { "physicalid": "R2", "type": "3DShape", "name": "rep-2", "revision": "A",
				    "attributes": { "PLMEntity.V_Name": "Body" },
				    "derivedoutputs": [ { "format": "STEP", "file": "files/r2.stp", "sync": false } ] },
				  { "physicalid": "D1", "type": "Drawing", "name": "drw-1", "revision": "B",
				    "attributes": { "PLMEntity.V_Name": "Sheet" },
				    "derivedoutputs": [ { "format": "PDF", "file": "files/d1.pdf", "sync": true } ] } ],
				  "relationships": [
				  { "physicalid": "RI1", "type": "VPMRepInstance", "from": "PR", "to": "R1" },
				  { "physicalid": "RI2", "type": "VPMRepInstance", "from": "PR", "to": "R2" } ] }""",
				"r1.stp", "r1.jt", "r2.stp", "d1.pdf");

		// Only STEP is asked for 3D and PDF for 2D, so R1's JT output is not listed.
		HttpResponse<String> response = post("getDODetails", "{\"data\":{\"componentids\":[\"R1\",\"R2\"],"
				+ "\"drawingids\":[\"D1\"]},\"doformats\":{\"3d\":[\"STEP\"],\"2d\":[\"PDF\"]}}");
		assertEquals(200, response.statusCode(), response.body());
		JsonObject answer = json(response.body());
		assertEquals("success", answer.getString("status"));
		JsonObject data = answer.getJsonObject("data");
		// The expected name joins the parent reference's part number and the revision,
		// "PN-1_A.stp"; R2 has the same parent and revision, so it expects "PN-1_A(1).stp".
		assertEquals(json("""
				{"id":"R1","3d_format":"STEP","filename":"PN-1_A.stp","dosyncstatus":true,"reptitle":"Body"}"""),
				data.getJsonArray("components").getJsonObject(0));
		// dosyncstatus follows the sync flag of the STEP output, false for R2.
		assertEquals(json("""
				{"id":"R2","3d_format":"STEP","filename":"PN-1_A(1).stp","dosyncstatus":false,"reptitle":"Body"}"""),
				data.getJsonArray("components").getJsonObject(1));
		// A drawing's name joins its V_Name, name and revision: Sheet, drw-1, B.
		assertEquals(json("""
				{"id":"D1","2d_format":"PDF","filename":"Sheet_drw-1_B.pdf","dosyncstatus":true,"reptitle":"Sheet"}"""),
				data.getJsonArray("drawings").getJsonObject(0));

		JsonObject ticket = data.getJsonArray("tickets").getJsonObject(0);
		List<String> fileNames = ticket.getJsonArray("filenames").getValuesAs(jakarta.json.JsonString::getString);
		// One ticket holds all three files, components before drawings.
		assertEquals(List.of("PN-1_A.stp", "PN-1_A(1).stp", "Sheet_drw-1_B.pdf"), fileNames);
		assertEquals(List.of("content of r1.stp", "content of r2.stp", "content of d1.pdf"), redeem(ticket, fileNames));
	}

	@Test
	void incompleteRequestsAreRefused() throws Exception {
		ServiceTestSupport.gearbox();
		// Empty ids, missing ids and an empty id among others are each refused with 400 and
		// InvalidInputJson.
		for (String body : new String[] { "{\"ids\":[]}", "{\"options\":[]}", "{\"ids\":[\"P1\",\"\"]}" }) {
			HttpResponse<String> response = post("getSingleDownloadTicket", body);
			assertEquals(400, response.statusCode(), body);
			assertEquals("XEError.InvalidInputJson", json(response.body()).getString("errorcode"), body);
		}
		ServiceTestSupport.store("{ \"objects\": [ { \"physicalid\": \"N1\", \"type\": \"VPMReference\" } ] }");
		// N1 has no file, so the ticket request fails with 500.
		assertEquals(500, post("getSingleDownloadTicket", "{\"ids\":[\"N1\"]}").statusCode());

		// Without doformats the call still answers 200 but reports status failed.
		HttpResponse<String> noFormats = post("getDODetails", "{\"data\":{\"componentids\":[\"P1\"],\"drawingids\":[]}}");
		assertEquals(200, noFormats.statusCode());
		assertEquals("failed", json(noFormats.body()).getString("status"));
	}
}
