/*
 * Calls the validate service over HTTP through ServiceTestSupport and checks both status and exact
 * body. With a store of three typed objects, a selection of supported types yields an empty object
 * while one including the T1 template yields UnsupportedInputDatatype, both with 200. A non-JSON
 * body gets 400 and an unsigned request gets 401, each with a failure status and error code.
 */
package com.lanvebex.xcadexport.webservices;

import static com.lanvebex.xcadexport.webservices.ServiceTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class ValidateServiceTest {

	/**
	 * Builds one selected entry; the cadmaster value is fixed for every entry.
	 */
	private static String selection(String physicalId, String type) {
		return "{\"physicalid\":\"" + physicalId + "\",\"type\":\"" + type + "\",\"cadmaster\":\"CREO\"}";
	}

	@Test
	void validateAcceptsSupportedTypesAndFlagsAnUnsupportedOne() throws Exception {
		// The objects differ only by type and kindof list, and no files are written.
		ServiceTestSupport.store("""
				{ "objects": [
				  { "physicalid": "A1", "type": "VPMReference", "kindof": ["PLMReference"] },
				  { "physicalid": "D1", "type": "CREODrawing", "kindof": ["Drawing"] },
				  { "physicalid": "T1", "type": "XCADTemplate", "kindof": ["XCADNonPSBaseRepReference"] } ] }""");

		HttpResponse<String> supported = post("validate",
				"{\"computedselected\":[" + selection("A1", "VPMReference") + "," + selection("D1", "CREODrawing") + "]}");
		assertEquals(200, supported.statusCode());
		assertEquals("{}", supported.body());

		// The unsupported type is reported in the body while the status stays 200.
		HttpResponse<String> unsupported = post("validate",
				"{\"computedselected\":[" + selection("A1", "VPMReference") + "," + selection("T1", "XCADTemplate") + "]}");
		assertEquals(200, unsupported.statusCode());
		assertEquals("{\"errorcode\":\"XEError.UnsupportedInputDatatype\"}", unsupported.body());
	}

	@Test
	void validateRefusesABodyThatIsNotJsonAndARequestWithoutSignIn() throws Exception {
		ServiceTestSupport.store("{}");
		String body = "{\"computedselected\":[" + selection("A1", "VPMReference") + "]}";

		HttpResponse<String> notJson = post("validate", "not json");
		assertEquals(400, notJson.statusCode());
		assertEquals("{\"status\":\"failure\",\"errorcode\":\"XEError.CannotReadJsonInputStream\"}", notJson.body());

		// A null user sends no Authorization header.
		HttpResponse<String> anonymous = post(null, "validate", body);
		assertEquals(401, anonymous.statusCode());
		assertEquals("{\"status\":\"failure\",\"errorcode\":\"XEError.FailedToInitializeContext\"}", anonymous.body());
	}
}
