// Stand-in for the PLM platform's CAD integrations: the export expand that completes an expand from the store.
package com.lanvebex.MCADIntegration.server.utility;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import plm.store.PlmStore;

public class ENOIEFExportExpandServicesProviderFactory {

	public static ENOIEFExportExpandServicesProviderFactory getENOIEFExportExpandManager() {
		return new ENOIEFExportExpandServicesProviderFactory();
	}

	@SuppressWarnings("unchecked")
	public JsonObject handleExportExpand(Context context, String integration, JsonObject expandResult,
			Map<String, Object> params) throws Exception {
		PlmStore store = PlmStore.get();
		List<String> intentAttributes = (List<String>) params.get("IntentAttributes");
		Set<String> expandRel = relTypes(params.get("ExpandRel"));
		Set<String> reverseExpand = relTypes(params.get("ReverseExpand"));

		List<JsonObject> entries = new ArrayList<>();
		Set<String> phids = new LinkedHashSet<>();
		JsonArray results = expandResult.getJsonArray("results");
		for (int i = 0; i < results.size(); i++) {
			entries.add(results.getJsonObject(i));
			phids.add(results.getJsonObject(i).getString("phid"));
		}
		JsonArrayBuilder completed = Json.createArrayBuilder();
		for (int i = 0; i < entries.size(); i++) {
			String phid = entries.get(i).getString("phid");
			Map<String, Object> o = store.find(phid);
			completed.add(complete(store, entries.get(i), o, intentAttributes));
			for (Map<String, Object> r : store.relationships()) {
				String reached = null;
				if (phid.equals(r.get("from")) && expandRel.contains(r.get("type")))
					reached = (String) r.get("to");
				else if (phid.equals(r.get("to")) && reverseExpand.contains(r.get("type")))
					reached = (String) r.get("from");
				if (reached != null && phids.add(reached))
					entries.add(Json.createObjectBuilder().add("id", reached).add("phid", reached).build());
			}
		}
		JsonObjectBuilder result = Json.createObjectBuilder().add("results", completed);
		if (expandResult.containsKey("structures"))
			result.add("structures", expandResult.get("structures"));
		return result.build();
	}

	private static Set<String> relTypes(Object types) {
		return types == null ? Set.of() : new LinkedHashSet<>(Arrays.asList(types.toString().split("\\|")));
	}

	private static JsonObject complete(PlmStore store, JsonObject entry, Map<String, Object> o, List<String> names)
			throws Exception {
		JsonObjectBuilder builder = Json.createObjectBuilder(entry);
		if (o == null)
			return builder.build();
		for (String name : names) {
			String value = PlmStore.attribute(o, name);
			if (value.isEmpty())
				value = intentValue(store, o, name);
			if (!value.isEmpty())
				builder.add(name, value);
		}
		for (String copied : new String[] { "familyid", "download" })
			if (!PlmStore.attribute(o, copied).isEmpty())
				builder.add(copied, PlmStore.attribute(o, copied));
		return builder.build();
	}

	private static String intentValue(PlmStore store, Map<String, Object> o, String name) throws Exception {
		Path file = store.file(o);
		switch (name) {
		case "AuthoringFileSize":
			return file == null ? "" : Long.toString(Files.size(file));
		case "ExposedType":
			return store.select(o, "type");
		case "DisplayedName":
			return PlmStore.attribute(o, "Title");
		case "MaturityState":
			return store.select(o, "current");
		case "ExternalIdentifier":
			return store.select(o, "name");
		case "Revision":
			return store.select(o, "revision");
		case "ProjectionFileName":
			return file == null ? "" : file.getFileName().toString();
		case "InternalIdentifier":
			return store.select(o, "physicalid");
		default:
			return "";
		}
	}
}
