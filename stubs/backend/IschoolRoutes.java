package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's discover and learn bag endpoints (seeded by ischool.json). Discover
 * (/mapi_app/getDiscoverInfoV2): kinds "discoverBanners" (title, image, uri) and "discoverServices"
 * (title, subTitle, uri, image, isNew), each in id order. The learn bag, the tv host's
 * /Mainbo/Studybag/getStudyList ("account": the child's uid, "pageNo" from 1, 20 a page, newest
 * first), kind "learnBagFiles" (account, title, send_time "yyyy-MM-dd HH:mm:ss", s_creator_name,
 * subject, content: the file's text), each served for download under /Mainbo/Studybag/file/{id}.
 * That host is another service: it takes the account and no session.
 */
final class IschoolRoutes {
	private static final int LEARN_BAG_PAGE = 20;
	private static final String FILE_PATH = "/Mainbo/Studybag/file/";

	private IschoolRoutes() {
	}

	static void register(BackendServer s) {
		Store store = s.store;
		s.route("/mapi_app/getDiscoverInfoV2", c -> {
			c.user();
			JsonArray banners = new JsonArray();
			for (JsonObject b : byId(store.all("discoverBanners"))) {
				banners.add(copy(b, "id", "title", "image", "uri"));
			}
			JsonArray services = new JsonArray();
			for (JsonObject v : byId(store.all("discoverServices"))) {
				services.add(copy(v, "id", "title", "subTitle", "uri", "image", "isNew"));
			}
			JsonObject data = new JsonObject();
			data.add("banners", banners);
			data.add("serviceGroups", services);
			return BackendServer.under("data", data);
		});
		s.route("/Mainbo/Studybag/getStudyList", c -> {
			String account = c.need("account");
			int pageNo = c.param("pageNo") == null ? 1 : Integer.parseInt(c.param("pageNo").trim());
			if (pageNo < 1) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "页码不正确");
			}
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject f : store.all("learnBagFiles")) {
				if (account.equals(f.get("account").getAsString())) {
					found.add(f);
				}
			}
			found.sort(Comparator.comparing((JsonObject f) -> f.get("send_time").getAsString()).reversed()
					.thenComparing(f -> -f.get("id").getAsLong()));
			JsonArray list = new JsonArray();
			for (int i = (pageNo - 1) * LEARN_BAG_PAGE; i < found.size() && i < pageNo * LEARN_BAG_PAGE; i++) {
				JsonObject f = found.get(i);
				JsonObject o = copy(f, "title", "send_time", "s_creator_name", "subject");
				o.addProperty("file_id", f.get("id").getAsString());
				o.addProperty("file_url", c.base + FILE_PATH + f.get("id").getAsString());
				o.addProperty("size", f.get("content").getAsString().getBytes(StandardCharsets.UTF_8).length);
				list.add(o);
			}
			return BackendServer.under("data", BackendServer.under("data", list));
		});
		s.route(FILE_PATH, c -> {
			JsonObject f = store.get("learnBagFiles", c.rest);
			if (f == null) {
				throw new BackendServer.ApiError(404, "no such file");
			}
			c.rawReply = f.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
			c.rawType = "application/octet-stream";
			return new JsonObject();
		});
	}

	private static List<JsonObject> byId(List<JsonObject> records) {
		List<JsonObject> list = new ArrayList<>(records);
		list.sort(Comparator.comparingLong(o -> o.get("id").getAsLong()));
		return list;
	}

	private static JsonObject copy(JsonObject from, String... names) {
		JsonObject o = new JsonObject();
		for (String name : names) {
			if (from.has(name)) {
				o.add(name, from.get(name));
			}
		}
		return o;
	}
}
