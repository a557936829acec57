/*
 * Hosts ENOXCADExportModeler through Jersey on an embedded Jetty server so tests can call its
 * services over real HTTP. The server starts lazily on the first request and is kept for later
 * calls. Tests first write a JSON store with store or gearbox, which points the JVM-wide plm.store
 * property at a new temporary folder. They then POST JSON bodies with post, signed in by Basic
 * authentication, and read results with json or savedStore. savedStore reads the folder that the
 * last store call set, so it fails with a NullPointerException if no store was written first.
 */
package com.lanvebex.xcadexport.webservices;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.servlet.ServletContainer;

/** Runs the service as the platform hosts it (Jersey serving ENOXCADExportModeler) on an embedded Jetty. */
final class ServiceTestSupport {

	/** A CREO gearbox assembly A1 with parts P1 (STEP output) and P2 by instances I1, I2, and drawing D1 of P1. */
	static final String GEARBOX = """
			{ "settings": { "notificationUrl": "http://localhost/notify" },
			  "objects": [
			    { "physicalid": "A1", "type": "VPMReference", "name": "prd-1", "revision": "A", "current": "IN_WORK",
			      "owner": "alice", "file": "files/gearbox.asm",
			      "attributes": { "CADMaster": "CREO", "SymbolicType": "Assembly", "Title": "Gearbox" } },
			    { "physicalid": "P1", "type": "VPMReference", "name": "prd-2", "revision": "A", "current": "IN_WORK",
			      "owner": "alice", "file": "files/shaft.prt",
			      "attributes": { "CADMaster": "CREO", "SymbolicType": "Component", "Title": "Shaft", "PLMEntity.V_Name": "Shaft" },
			      "derivedoutputs": [ { "format": "STEP", "file": "files/shaft.stp", "sync": true } ] },
			    { "physicalid": "P2", "type": "VPMReference", "name": "prd-3", "revision": "A", "current": "IN_WORK",
			      "owner": "alice", "file": "files/gear.prt",
			      "attributes": { "CADMaster": "CREO", "SymbolicType": "Component", "Title": "Gear" } },
			    { "physicalid": "D1", "type": "Drawing", "name": "drw-1", "revision": "A", "current": "IN_WORK",
			      "owner": "alice", "file": "files/shaft.drw",
			      "attributes": { "CADMaster": "CREO", "SymbolicType": "Drawing", "Title": "Shaft drawing" } }
			  ],
			  "relationships": [
			    { "physicalid": "I1", "type": "VPMInstance", "from": "A1", "to": "P1",
			      "attributes": { "CADLinkType": "assemblyComponent", "DocId": "12" } },
			    { "physicalid": "I2", "type": "VPMInstance", "from": "A1", "to": "P2",
			      "attributes": { "CADLinkType": "assemblyComponent", "DocId": "13" } },
			    { "physicalid": "R1", "type": "drawing", "from": "D1", "to": "P1" }
			  ],
			  "registeredApps": ["ENOBUPS_AP"] }""";

	/**
	 * Stays null until the first baseUrl call starts the server. It is then shared by every test
	 * in the JVM, and only the synchronized baseUrl touches it.
	 */
	private static Server server;
	/**
	 * One client is reused for all requests.
	 */
	private static final HttpClient client = HttpClient.newHttpClient();

	private ServiceTestSupport() {
	}

	/** Writes a store into a new temporary folder, with files/NAME holding "content of NAME", and points plm.store at it. */
	static Path store(String storeJson, String... fileNames) throws Exception {
		// Each call makes a fresh folder, so files from earlier tests are not seen. Nothing here
		// deletes the folder.
		Path dir = Files.createTempDirectory("plm-store");
		Files.writeString(dir.resolve("store.json"), storeJson);
		for (String name : fileNames) {
			// The files folder does not exist yet, so its parent is created first. A name with a
			// slash, such as "sub/a.prt", also creates files/sub.
			Path file = dir.resolve("files").resolve(name);
			Files.createDirectories(file.getParent());
			// For example, "shaft.stp" is written holding "content of shaft.stp".
			Files.writeString(file, "content of " + name);
		}
		// System properties are JVM-wide, so the most recent store call decides which folder every
		// later request and savedStore use.
		System.setProperty("plm.store", dir.toString());
		return dir;
	}

	/** The gearbox store with all its files. */
	static Path gearbox() throws Exception {
		// These five names match the file and derivedoutputs paths listed in GEARBOX.
		return store(GEARBOX, "gearbox.asm", "shaft.prt", "gear.prt", "shaft.drw", "shaft.stp");
	}

	/**
	 * Signs in as the user that owns every GEARBOX object.
	 */
	static HttpResponse<String> post(String service, String body) throws Exception {
		return post("alice", service, body);
	}

	/** POSTs a JSON body to a service, signed in as user (null: not signed in). */
	static HttpResponse<String> post(String user, String service, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl() + service))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
		// Only the user name varies and the password is always "x". For example, "bob" is sent as
		// "Basic " plus the Base64 of "bob:x". With a null user no header is sent.
		if (user != null)
			request.header("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8)));
		// Blocks until the reply arrives. HttpClient returns error statuses such as 400 or 401 as
		// ordinary responses rather than throwing, so tests can assert on them.
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static JsonObject json(String text) {
		// readObject fails with an exception when the text is not a JSON object. The reader is
		// closed by try-with-resources.
		try (JsonReader reader = Json.createReader(new StringReader(text))) {
			return reader.readObject();
		}
	}

	/** The store as it was saved after its last change. */
	static JsonObject savedStore() throws Exception {
		return json(Files.readString(Path.of(System.getProperty("plm.store"), "store.json")));
	}

	/**
	 * Synchronized so that two tests posting at the same time cannot both start a server.
	 */
	private static synchronized String baseUrl() throws Exception {
		if (server == null) {
			// Port 0 lets the operating system pick a free port, which is read back after start.
			server = new Server(0);
			ServletContextHandler context = new ServletContextHandler();
			ServletHolder jersey = new ServletHolder(new ServletContainer());
			// Jersey's ServletContainer reads this init parameter to create the application class
			// that defines the services.
			jersey.setInitParameter("jakarta.ws.rs.Application", ENOXCADExportModeler.class.getName());
			context.addServlet(jersey, "/resources/xcadexport/*");
			server.setHandler(context);
			server.start();
		}
		// The connector at index 0 is the one new Server(0) created. Its local port is only known
		// after start.
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/resources/xcadexport/services/";
	}
}
