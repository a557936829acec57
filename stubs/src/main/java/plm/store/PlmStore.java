// Stand-in for the PLM platform: the in-memory PLM database ("store") that all platform stand-ins work on.
package plm.store;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store is the folder named by the system property {@code plm.store}: its {@code store.json}
 * (settings, objects, relationships, registeredApps, notifications, exportRequests) and the files
 * that objects point at. Every change is saved back to {@code store.json}.
 */
@SuppressWarnings("unchecked")
public final class PlmStore {

	private static PlmStore current;

	private final Path dir;
	private final Map<String, Object> data;

	private PlmStore(Path dir) {
		this.dir = dir;
		try (Reader r = Files.newBufferedReader(dir.resolve("store.json"), StandardCharsets.UTF_8);
				JsonReader jr = Json.createReader(r)) {
			data = (Map<String, Object>) toJava(jr.readObject());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the PLM store in " + dir, e);
		}
		for (String list : new String[] { "objects", "relationships", "registeredApps", "notifications", "exportRequests" })
			data.putIfAbsent(list, new ArrayList<>());
		data.putIfAbsent("settings", new LinkedHashMap<>());
	}

	/** The store of the folder that {@code plm.store} names now; loaded again when the property changes. */
	public static synchronized PlmStore get() {
		String folder = System.getProperty("plm.store");
		if (folder == null)
			throw new IllegalStateException("System property plm.store is not set");
		Path dir = Paths.get(folder).toAbsolutePath().normalize();
		if (current == null || !current.dir.equals(dir))
			current = new PlmStore(dir);
		return current;
	}

	public Path dir() {
		return dir;
	}

	/** The store's file location, as the file server's URL. */
	public String url() {
		return dir.toUri().toString();
	}

	public synchronized String setting(String name) {
		Object value = ((Map<String, Object>) data.get("settings")).get(name);
		return value == null ? null : value.toString();
	}

	public synchronized List<Object> list(String name) {
		return new ArrayList<>((List<Object>) data.get(name));
	}

	public synchronized void append(String list, Object value) {
		((List<Object>) data.get(list)).add(value);
		save();
	}

	public synchronized List<Map<String, Object>> objects() {
		return (List<Map<String, Object>>) (List<?>) list("objects");
	}

	public synchronized List<Map<String, Object>> relationships() {
		return (List<Map<String, Object>>) (List<?>) list("relationships");
	}

	/** An object or a relationship by its physicalid, or null. */
	public synchronized Map<String, Object> find(String id) {
		for (String list : new String[] { "objects", "relationships" })
			for (Object o : (List<Object>) data.get(list))
				if (((Map<String, Object>) o).get("physicalid").equals(id))
					return (Map<String, Object>) o;
		return null;
	}

	public static String attribute(Map<String, Object> o, String name) {
		Map<String, Object> attributes = (Map<String, Object>) o.get("attributes");
		Object value = attributes == null ? null : attributes.get(name);
		return value == null ? "" : value.toString();
	}

	/** The object's file in the store, or null when it has none. */
	public Path file(Map<String, Object> o) {
		Object file = o == null ? null : o.get("file");
		return file == null ? null : dir.resolve(file.toString());
	}

	/** Creates an object with a generated physicalid and name. */
	public synchronized Map<String, Object> create(String type, String policy, String owner, String current) {
		List<Object> objects = (List<Object>) data.get("objects");
		String id = "OBJ" + (objects.size() + ((List<Object>) data.get("relationships")).size() + 1);
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("physicalid", id);
		o.put("type", type);
		o.put("name", type + "-" + id);
		o.put("revision", "A");
		o.put("policy", policy);
		o.put("current", current);
		o.put("owner", owner);
		o.put("attributes", new LinkedHashMap<String, Object>());
		objects.add(o);
		save();
		return o;
	}

	public synchronized Map<String, Object> connect(String type, String from, String to) {
		List<Object> rels = (List<Object>) data.get("relationships");
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("physicalid", "REL" + (rels.size() + 1));
		r.put("type", type);
		r.put("from", from);
		r.put("to", to);
		r.put("attributes", new LinkedHashMap<String, Object>());
		rels.add(r);
		save();
		return r;
	}

	/** Sets a field of an object ("current", "file", ...) or, as "attribute[NAME]", one of its attributes. */
	public synchronized void set(String id, String field, String value) {
		Map<String, Object> o = find(id);
		if (o == null)
			throw new IllegalArgumentException("No object " + id);
		if (field.startsWith("attribute[") && field.endsWith("]"))
			((Map<String, Object>) o.computeIfAbsent("attributes", k -> new LinkedHashMap<>()))
					.put(field.substring(10, field.length() - 1), value);
		else
			o.put(field, value);
		save();
	}

	/** Evaluates a select on one object; a missing value is "". */
	public synchronized String select(Map<String, Object> o, String select) {
		if (o == null)
			return "";
		for (String nav : new String[] { "from[", "to[", "relationship[" }) {
			if (select.startsWith(nav)) {
				int end = select.indexOf("].");
				String relType = select.substring(nav.length(), end);
				String rest = select.substring(end + 2);
				String side = rest.startsWith("from.") ? "from" : "to";
				String endSelect = rest.substring(side.length() + 1);
				String id = (String) o.get("physicalid");
				for (Map<String, Object> r : relationships()) {
					boolean leaves = id.equals(r.get("from")), arrives = id.equals(r.get("to"));
					if (relType.equals(r.get("type")) && (nav.equals("from[") ? leaves : nav.equals("to[") ? arrives : leaves || arrives))
						return select(find((String) r.get(side)), endSelect);
				}
				return "";
			}
		}
		if (select.equals("id"))
			select = "physicalid";
		if (select.startsWith("attribute[") && select.endsWith("]"))
			return attribute(o, select.substring(10, select.length() - 1));
		if (select.startsWith("type.kindof[") && select.endsWith("]")) {
			String kind = select.substring(12, select.length() - 1);
			List<Object> kindof = (List<Object>) o.getOrDefault("kindof", List.of());
			return kind.equals(o.get("type")) || kindof.contains(kind) ? "TRUE" : "FALSE";
		}
		Object value = o.get(select);
		return value instanceof String ? (String) value : "";
	}

	/** A where clause: {@code select==value} terms joined by {@code ||}, parentheses ignored. */
	public synchronized boolean matches(Map<String, Object> o, String where) {
		if (where == null || where.isBlank())
			return true;
		for (String term : where.replace("(", "").replace(")", "").split("\\|\\|")) {
			String[] parts = term.split("==", 2);
			if (parts.length == 2 && select(o, parts[0].trim()).equals(parts[1].trim()))
				return true;
		}
		return false;
	}

	/** A file server ticket naming these store files (paths relative to the store), in order. */
	public String ticket(List<Path> files) {
		List<String> paths = new ArrayList<>();
		for (Path file : files)
			paths.add(dir.relativize(file).toString());
		return Base64.getUrlEncoder().encodeToString(String.join("\n", paths).getBytes(StandardCharsets.UTF_8));
	}

	/** The store files a ticket names, relative to the store's file location. */
	public static List<String> ticketFiles(String ticket) {
		return Arrays.asList(new String(Base64.getUrlDecoder().decode(ticket), StandardCharsets.UTF_8).split("\n"));
	}

	private void save() {
		Path file = dir.resolve("store.json");
		Path tmp = dir.resolve("store.json.tmp");
		try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8);
				JsonWriter jw = Json.createWriter(w)) {
			jw.writeObject(Json.createObjectBuilder(data).build());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot save the PLM store", e);
		}
		try {
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot save the PLM store", e);
		}
	}

	private static Object toJava(JsonValue value) {
		switch (value.getValueType()) {
		case OBJECT:
			Map<String, Object> map = new LinkedHashMap<>();
			((JsonObject) value).forEach((k, v) -> map.put(k, toJava(v)));
			return map;
		case ARRAY:
			List<Object> list = new ArrayList<>();
			((JsonArray) value).forEach(v -> list.add(toJava(v)));
			return list;
		case STRING:
			return ((JsonString) value).getString();
		case NUMBER:
			return ((JsonNumber) value).bigDecimalValue();
		case TRUE:
			return Boolean.TRUE;
		case FALSE:
			return Boolean.FALSE;
		default:
			return null;
		}
	}
}
