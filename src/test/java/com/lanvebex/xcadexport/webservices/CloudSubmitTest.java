/*
 * Tests submitRequest for a store whose settings name a tenant. With an XDP service URL the export
 * is accepted and recorded, a repeat of the same request is refused, and without the URL the
 * submit fails. Both failures answer 500 with an error code.
 */
package com.lanvebex.xcadexport.webservices;

import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.json;
import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.post;
import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.savedStore;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class CloudSubmitTest {

	private static final String EXPORT = "{\"appid\":\"ENOPSTR_AP\",\"appdata\":{\"data\":[],\"computedselected\":"
			+ "[{\"physicalid\":\"A1\",\"type\":\"VPMReference\",\"cadmaster\":\"CREO\",\"root\":[]}]},"
			+ "\"options\":[{\"key\":\"title\",\"value\":\"Gearbox export\"}]}";

	private static void cloudStore(String xdpServiceUrl) throws Exception {
		// The argument is spliced into the settings as raw JSON with its own leading comma, so
		// passing "" leaves xdpServiceUrl out entirely.
		ServiceTestSupport.store("{ \"settings\": { \"tenant\": \"R1132100001\"" + xdpServiceUrl + " },"
				+ " \"objects\": [ { \"physicalid\": \"A1\", \"type\": \"VPMReference\" } ] }");
	}

	@Test
	void aCloudTenantHandsTheExportToTheXdpService() throws Exception {
		cloudStore(", \"xdpServiceUrl\": \"http://localhost/xdp\"");
		HttpResponse<String> response = post("submitRequest", EXPORT);
		assertEquals(200, response.statusCode(), response.body());
		assertEquals(json("{\"status\":\"success\",\"message\":\"xcad.export.ExportRequestSubmitted\"}"), json(response.body()));
		// The recorded request keeps only the user and the selected ids.
		assertEquals(json("{\"user\":\"alice\",\"ids\":[\"A1\"]}"), savedStore().getJsonArray("exportRequests").getJsonObject(0));
	}

	@Test
	void theXdpServiceRefusesASimilarRequestAndAMissingServiceUrlFails() throws Exception {
		cloudStore(", \"xdpServiceUrl\": \"http://localhost/xdp\"");
		assertEquals(200, post("submitRequest", EXPORT).statusCode());
		// Same payload again, while the first request is still recorded.
		HttpResponse<String> again = post("submitRequest", EXPORT);
		assertEquals(500, again.statusCode());
		assertEquals("XEError.SimilarExportDataJobExists", json(again.body()).getString("errorcode"));

		// Rewrites the store without the URL before the third submit.
		cloudStore("");
		HttpResponse<String> noService = post("submitRequest", EXPORT);
		assertEquals(500, noService.statusCode());
		assertEquals("XEError.UnableToRetreiveXDPServiceUrl", json(noService.body()).getString("errorcode"));
	}
}
