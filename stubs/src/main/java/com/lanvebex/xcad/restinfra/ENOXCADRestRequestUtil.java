// Stand-in for the cloud XCAD data processor (XDP) service: records export requests in the store.
package com.lanvebex.xcad.restinfra;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import plm.store.PlmStore;

public class ENOXCADRestRequestUtil {

	@SuppressWarnings("unchecked")
	public static JsonObject sendToExportService(Context context, ENOXCADRestServiceManager manager, JsonObject request)
			throws Exception {
		if (manager.serviceUrl == null || manager.serviceUrl.isEmpty())
			throw new Exception("Unable to retrieve xcaddataprocessor service url");
		PlmStore store = PlmStore.get();
		List<String> ids = new ArrayList<>();
		JsonArray selected = request.getJsonObject("appdata").getJsonArray("computedselected");
		for (int i = 0; i < selected.size(); i++)
			ids.add(selected.getJsonObject(i).getString("physicalid"));
		for (Object held : store.list("exportRequests")) {
			Map<String, Object> previous = (Map<String, Object>) held;
			if (context.getUser().equals(previous.get("user"))
					&& ((List<String>) previous.get("ids")).stream().anyMatch(ids::contains))
				return answer("{\"status\":\"failure\",\"errorcode\":\"Export request already exists\"}");
		}
		store.append("exportRequests", Map.of("user", context.getUser(), "ids", ids));
		return answer("{\"status\":\"success\"}");
	}

	private static JsonObject answer(String entity) {
		return Json.createObjectBuilder().add("statusCode", 200).add("entity", entity).build();
	}
}
