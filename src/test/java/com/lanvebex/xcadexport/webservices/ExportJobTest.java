/*
 * End-to-end tests of the export job that submitRequest starts. The job runs apart from the
 * request, so submitAndWait polls the saved store until a notification is stored. The job object,
 * the zip checked in under the job's document, its CSV report and the notification are then read
 * from that snapshot. The cases cover a normal run, files that share a name, an object reached
 * through two selected structures, a derived output that cannot be downloaded, a repeated
 * selection, an unsynchronized structure and the first notification registering the app.
 */
package com.lanvebex.xcadexport.webservices;

import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.json;
import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.post;
import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.savedStore;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.xcadexport.notifications.ENOXENotification;

import jakarta.json.JsonObject;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

class ExportJobTest {

	/**
	 * The title option names the zip, incldrawing adds the drawing, expandlevel -1 expands all
	 * levels and doFormat3D asks for STEP derived outputs.
	 */
	private static final String EXPORT_GEARBOX = "{\"appid\":\"ENOPSTR_AP\",\"appdata\":{\"data\":[],\"computedselected\":"
			+ "[{\"physicalid\":\"A1\",\"type\":\"VPMReference\",\"cadmaster\":\"CREO\",\"root\":[]}]},\"options\":["
			+ "{\"key\":\"title\",\"value\":\"Gearbox export\"},{\"key\":\"incldrawing\",\"value\":\"true\"},"
			+ "{\"key\":\"expandlevel\",\"value\":\"-1\"},{\"key\":\"doFormat3D\",\"value\":[\"STEP\"]}]}";

	/** Submits the gearbox export and waits until its job has sent its notification. */
	private static JsonObject submitAndWait() throws Exception {
		return submitAndWait(EXPORT_GEARBOX);
	}

	private static JsonObject submitAndWait(String request) throws Exception {
		HttpResponse<String> response = post("submitRequest", request);
		assertEquals(200, response.statusCode(), response.body());
		assertEquals(json("{\"status\":\"success\",\"message\":\"xcad.export.ExportRequestSubmitted\"}"), json(response.body()));
		// Waiting on a stored notification works for both outcomes, since failed jobs notify too.
		return await(store -> !store.getJsonArray("notifications").isEmpty());
	}

	private static JsonObject await(Predicate<JsonObject> condition) throws Exception {
		// 600 tries 100 ms apart give the job about a minute.
		for (int i = 0; i < 600; i++) {
			// A read while the store is being written can throw; the catch below skips that try
			// and retries.
			try {
				JsonObject store = savedStore();
				if (condition.test(store))
					return store;
			} catch (RuntimeException e) {
				// the store is being saved
			}
			Thread.sleep(100);
		}
		// The final savedStore call puts the store's contents in the failure message.
		throw new AssertionError("timed out: " + savedStore());
	}

	private static JsonObject object(JsonObject store, String type) {
		// First object of that type; orElseThrow fails the test when none exists.
		return store.getJsonArray("objects").getValuesAs(JsonObject.class).stream()
				.filter(o -> o.getString("type").equals(type)).findFirst().orElseThrow();
	}

	/** The entries of the zip checked in under the job's Document: name to content. */
	private static Map<String, String> checkedInZip(Path storeDir, JsonObject store) throws Exception {
		JsonObject job = object(store, "ENOXCADExportJob");
		// The job's Reference Document relationship gives the id of the document that holds the
		// zip.
		String docId = store.getJsonArray("relationships").getValuesAs(JsonObject.class).stream()
				.filter(r -> r.getString("type").equals("Reference Document") && r.getString("from").equals(job.getString("physicalid")))
				.findFirst().orElseThrow().getString("to");
		JsonObject document = store.getJsonArray("objects").getValuesAs(JsonObject.class).stream()
				.filter(o -> o.getString("physicalid").equals(docId)).findFirst().orElseThrow();
		// The zip is stored under the document's id folder and named after the title option.
		assertEquals("files/" + docId + "/Gearbox export.zip", document.getString("file"));
		// TreeMap keeps entry names sorted, which keeps failure messages stable.
		Map<String, String> entries = new TreeMap<>();
		try (ZipFile zip = new ZipFile(storeDir.resolve(document.getString("file")).toFile())) {
			for (ZipEntry entry : zip.stream().toList())
				entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
		}
		return entries;
	}

	private static JsonObject notification(JsonObject store) {
		return store.getJsonArray("notifications").getJsonObject(0).getJsonArray("items").getJsonObject(0);
	}

	@Test
	void exportJobZipsTheFilesChecksTheZipInAndNotifiesTheUser() throws Exception {
		Path storeDir = ServiceTestSupport.gearbox();
		JsonObject store = submitAndWait();

		JsonObject job = object(store, "ENOXCADExportJob");
		assertEquals("Completed", job.getString("current"));
		assertEquals("Succeeded", job.getJsonObject("attributes").getString("Completion Status"));
		Map<String, String> zip = checkedInZip(storeDir, store);
		// Native files get a ".1" suffix, the shaft's STEP output is named from its title, name
		// and revision, and the report is added as its own entry.
		assertEquals(Set.of("gearbox.asm.1", "shaft.prt.1", "gear.prt.1", "shaft.drw.1", "Shaft_prd-2_A.stp",
				"CADFileDownloadReport.csv"), zip.keySet());
		assertEquals("content of shaft.prt", zip.get("shaft.prt.1"));
		assertEquals("content of shaft.stp", zip.get("Shaft_prd-2_A.stp"));
		// One report row per derived output: title, file name, dimension, format and true.
		assertTrue(zip.get("CADFileDownloadReport.csv").contains("Shaft,Shaft_prd-2_A.stp,3D,STEP,true"));

		JsonObject notification = notification(store);
		assertEquals("alice", notification.getJsonArray("users_target").getString(0));
		assertEquals("xcad.export.notifications.job.msg", notification.getJsonObject("message").getJsonObject("nls").getString("msg"));
		assertEquals("xcad.export.notifications.successjob", notification.getJsonObject("service").getString("notificationID"));
	}

	@Test
	void filesThatShareANameAreRenamedAndReported() throws Exception {
		// Points the gear at other/shaft.prt, so two parts share the name shaft.prt.
		Path storeDir = ServiceTestSupport.store(ServiceTestSupport.GEARBOX.replace("files/gear.prt", "files/other/shaft.prt"),
				"gearbox.asm", "shaft.prt", "shaft.drw", "shaft.stp", "other/shaft.prt");
		JsonObject store = submitAndWait();

		Map<String, String> zip = checkedInZip(storeDir, store);
		assertEquals(Set.of("gearbox.asm.1", "shaft(1).prt.1", "shaft(2).prt.1", "shaft.drw.1", "Shaft_prd-2_A.stp",
				"CADFileDownloadReport.csv"), zip.keySet());
		// Which part gets (1) and which gets (2) is not fixed, so the contents are compared as a
		// set.
		assertEquals(Set.of("content of shaft.prt", "content of other/shaft.prt"),
				Set.of(zip.get("shaft(1).prt.1"), zip.get("shaft(2).prt.1")));
		String report = zip.get("CADFileDownloadReport.csv");
		// A conflict section heads the report, with one row per instance under gearbox.asm; the
		// two rows differ only in the 12 and 13 after gearbox.asm.
		assertTrue(report.startsWith("Details of filename conflicts"), report);
		assertTrue(report.contains("shaft.prt,VPMReference,prd-2,A,Shaft,shaft("), report);
		assertTrue(report.contains(",gearbox.asm,12,VPMReference prd-1 A,Gearbox"), report);
		assertTrue(report.contains(",gearbox.asm,13,VPMReference prd-1 A,Gearbox"), report);
	}

	@Test
	void anObjectInSeveralSelectedStructuresIsReportedUnderTheNameItIsZippedUnder() throws Exception {
		// Adds assembly A2 with instance I3 of A1 and selects A2 as well as A1, so A1's structure
		// is reached through two selections.
		Path storeDir = ServiceTestSupport.store(ServiceTestSupport.GEARBOX.replace("files/gear.prt", "files/other/shaft.prt")
				.replace("\"objects\": [", """
						"objects": [ { "physicalid": "A2", "type": "VPMReference", "name": "prd-4", "revision": "A",
						  "owner": "alice", "file": "files/driveunit.asm", "attributes": { "CADMaster": "CREO" } },""")
				.replace("\"relationships\": [", """
						"relationships": [ { "physicalid": "I3", "type": "VPMInstance", "from": "A2", "to": "A1",
						  "attributes": { "CADLinkType": "assemblyComponent" } },"""),
				"driveunit.asm", "gearbox.asm", "shaft.prt", "shaft.drw", "shaft.stp", "other/shaft.prt");
		JsonObject store = submitAndWait(EXPORT_GEARBOX.replace("\"computedselected\":[",
				"\"computedselected\":[{\"physicalid\":\"A2\",\"type\":\"VPMReference\",\"cadmaster\":\"CREO\",\"root\":[]},"));

		Map<String, String> zip = checkedInZip(storeDir, store);
		assertTrue(zip.keySet().containsAll(Set.of("driveunit.asm.1", "gearbox.asm.1", "shaft(1).prt.1", "shaft(2).prt.1")), zip.keySet().toString());
		String report = zip.get("CADFileDownloadReport.csv");
		// The report must use the renamed names, the same ones the zip uses.
		assertTrue(report.contains(",shaft(1).prt.1,") && report.contains(",shaft(2).prt.1,"), report);
	}

	@Test
	void aDerivedOutputThatCannotBeDownloadedIsLeftOutOfTheZip() throws Exception {
		// shaft.stp is not written into the store, so the STEP output cannot be downloaded; the
		// job still zips the native files and the report.
		Path storeDir = ServiceTestSupport.store(ServiceTestSupport.GEARBOX, "gearbox.asm", "shaft.prt", "gear.prt", "shaft.drw");
		Map<String, String> zip = checkedInZip(storeDir, submitAndWait());
		assertEquals(Set.of("gearbox.asm.1", "shaft.prt.1", "gear.prt.1", "shaft.drw.1", "CADFileDownloadReport.csv"), zip.keySet());
	}

	@Test
	void aSelectionThatAJobOfTheUserStillHoldsIsRefused() throws Exception {
		// The stored job keeps its arguments URL-encoded, matching this request exactly.
		String arguments = URLEncoder.encode(EXPORT_GEARBOX, StandardCharsets.UTF_8);
		for (String state : new String[] { "Submitted", "Running" }) {
			ServiceTestSupport.store(ServiceTestSupport.GEARBOX.replace("\"objects\": [", """
					"objects": [ { "physicalid": "J1", "type": "ENOXCADExportJob", "name": "job-1", "revision": "A",
					  "owner": "alice", "current": "%s", "attributes": { "ProgramArguments": "%s" } },"""
					.formatted(state, arguments)));
			HttpResponse<String> response = post("submitRequest", EXPORT_GEARBOX);
			assertEquals(200, response.statusCode());
			// Here the refusal answers 200 with status success and the error code, and no second
			// job object is created.
			assertEquals(json("{\"status\":\"success\",\"errorcode\":\"XEError.SimilarExportDataJobExists\"}"),
					json(response.body()), state);
			assertEquals(1, savedStore().getJsonArray("objects").getValuesAs(JsonObject.class).stream()
					.filter(o -> o.getString("type").equals("ENOXCADExportJob")).count(), state);
		}
	}

	@Test
	void aJobOnAnUnsynchronizedStructureFailsAndItsNotificationSaysWhy() throws Exception {
		// Marks the part titled Gear as unsynchronized.
		ServiceTestSupport.store(ServiceTestSupport.GEARBOX.replace("\"Title\": \"Gear\"", "\"Title\": \"Gear\", \"Synchronized\": \"false\""),
				"gearbox.asm", "shaft.prt", "gear.prt", "shaft.drw", "shaft.stp");
		JsonObject store = submitAndWait();

		JsonObject job = object(store, "ENOXCADExportJob");
		assertEquals("Completed", job.getString("current"));
		assertEquals("Failed", job.getJsonObject("attributes").getString("Completion Status"));
		// The error message names the offending part P2.
		assertTrue(job.getJsonObject("attributes").getString("Error Message").contains("P2"));
		JsonObject notification = notification(store);
		assertEquals("XEError.UnsynchronizedStructure", notification.getJsonObject("message").getJsonObject("nls").getString("msg"));
		assertEquals("xcad.export.notifications.failjob", notification.getJsonObject("service").getString("notificationID"));
	}

	@Test
	void theFirstNotificationRegistersTheAppAndIsSentAgain() throws Exception {
		// Calls the notification sender directly against a store that only sets the notification
		// URL.
		ServiceTestSupport.store("{ \"settings\": { \"notificationUrl\": \"http://localhost/notify\" } }");
		assertTrue(ENOXENotification.sendExportJobStatusNotification(new Context("alice"), "J1", "Gearbox export",
				"Succeeded", ""));

		JsonObject store = savedStore();
		// After one call the app is registered and exactly one notification is stored, whose
		// action opens the job by its id.
		assertEquals("ENOBUPS_AP", store.getJsonArray("registeredApps").getString(0));
		assertEquals(1, store.getJsonArray("notifications").size());
		assertEquals("/common/emxNavigator.jsp?objectId=J1", notification(store).getJsonObject("message")
				.getJsonArray("actions").getJsonObject(0).getJsonObject("options").getJsonObject("event")
				.getJsonObject("options").getString("uri"));
	}
}
