// Stand-in for the PLM platform's index server: expands structures of the store.
package com.lanvebex.cv.query.expandV2;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import plm.store.PlmStore;

public class CVExpandV2 {

	private static final String SKIPPED_RELATION = "XCADBaseDependency";

	public CVExpandV2(Context context) {
	}

	/**
	 * For each expand of the request's batch: the objects and relationships reached from the root (each once)
	 * and one path per object reached, the root's own path included.
	 */
	public String runString(InputStream request) {
		JsonObject batch;
		try (JsonReader reader = Json.createReader(request)) {
			batch = reader.readObject().getJsonObject("batch");
		}
		PlmStore store = PlmStore.get();
		Set<String> reached = new LinkedHashSet<>();
		JsonArrayBuilder paths = Json.createArrayBuilder();
		JsonArray expands = batch.getJsonArray("expands");
		for (int i = 0; i < expands.size(); i++) {
			JsonObject expand = expands.getJsonObject(i);
			String root = expand.getJsonObject("root").getString("physical_id");
			int maxDistance = Integer.MAX_VALUE;
			JsonArray processors = expand.getJsonArray("aggregation_processors");
			if (processors != null && !processors.isEmpty())
				maxDistance = processors.getJsonObject(0).getJsonObject("truncate").getInt("max_distance_from_prefix");
			if (store.find(root) != null)
				walk(store, List.of(root), maxDistance, reached, paths);
		}
		JsonArrayBuilder results = Json.createArrayBuilder();
		for (String id : reached)
			results.add(Json.createObjectBuilder().add("resourceid", id).add("type", store.select(store.find(id), "type")));
		for (JsonObject path : paths.build().getValuesAs(JsonObject.class))
			results.add(path);
		return Json.createObjectBuilder().add("results", results).build().toString();
	}

	private static void walk(PlmStore store, List<String> path, int maxDistance, Set<String> reached,
			JsonArrayBuilder paths) {
		reached.addAll(path);
		paths.add(Json.createObjectBuilder().add("Path", Json.createArrayBuilder(path)));
		String last = path.get(path.size() - 1);
		if (path.size() / 2 >= maxDistance)
			return;
		for (Map<String, Object> r : store.relationships()) {
			String to = (String) r.get("to");
			if (last.equals(r.get("from")) && !SKIPPED_RELATION.equals(r.get("type")) && !path.contains(to)) {
				List<String> next = new ArrayList<>(path);
				next.add((String) r.get("physicalid"));
				next.add(to);
				walk(store, next, maxDistance, reached, paths);
			}
		}
	}
}
