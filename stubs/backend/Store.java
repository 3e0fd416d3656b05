package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's data, kept in memory: per kind ("users", "groups", "sessions", ...) a
 * collection of JSON records keyed by their "id". Seeded from JSON files whose array members are
 * the kinds and whose other members are settings. Each kind counts its changes.
 */
class Store {
	private final Map<String, Map<String, JsonObject>> kinds = new HashMap<>();
	private final Map<String, Long> changes = new HashMap<>();
	private final JsonObject settings = new JsonObject();

	/** Seeds from every *.json file of the folder (seed.json, and one per area of the app). */
	static Store load(Path folder) throws IOException {
		Store store = new Store();
		List<Path> seeds = new ArrayList<>();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.json")) {
			files.forEach(seeds::add);
		}
		Collections.sort(seeds);
		for (Path seed : seeds) {
			JsonObject root = JsonParser.parseString(
					new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : root.entrySet()) {
				if (e.getValue().isJsonArray()) {
					for (JsonElement rec : e.getValue().getAsJsonArray()) {
						JsonObject o = rec.getAsJsonObject();
						store.put(e.getKey(), o.get("id").getAsString(), o);
					}
				} else {
					store.settings.add(e.getKey(), e.getValue());
				}
			}
		}
		return store;
	}

	String setting(String name) {
		return settings.get(name).getAsString();
	}

	synchronized JsonObject get(String kind, Object id) {
		return id == null ? null : collection(kind).get(id.toString());
	}

	synchronized List<JsonObject> all(String kind) {
		return new ArrayList<>(collection(kind).values());
	}

	/** Stores rec under id (also written into rec as its "id"). */
	synchronized void put(String kind, Object id, JsonObject rec) {
		rec.addProperty("id", id.toString());
		collection(kind).put(id.toString(), rec);
		changes.merge(kind, 1L, Long::sum);
	}

	synchronized JsonObject remove(String kind, Object id) {
		JsonObject rec = collection(kind).remove(id.toString());
		if (rec != null) {
			changes.merge(kind, 1L, Long::sum);
		}
		return rec;
	}

	/** How many times the kind has changed, seeding included: a version for clients to compare. */
	synchronized long changes(String kind) {
		return changes.getOrDefault(kind, 0L);
	}

	private Map<String, JsonObject> collection(String kind) {
		return kinds.computeIfAbsent(kind, k -> new LinkedHashMap<>());
	}
}
