package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The backend stand-in's endpoints of the web view and updating (seeded by web.json): the update
 * check, which offers a platform's latest version ("appVersions", by platform) only when it is
 * newer than the caller's, and the web pages ("webPages", by id) served as HTML under /web/page/,
 * each greeting the signed-in user and linking the ischool:// commands it sends; the learning
 * page (学堂) of the school tab is the page "xuetang". The other pages the app opens are served the
 * same way, with their "text" as a line saying what they are: the resource tab's ("resourceLibrary"),
 * the settings' /deploy/html/{id}, the subscription's /web/reg ("reg", also over plain http), the
 * home's apps (/app/...) and ads (/ads/...) from their records in start.json, and an update's
 * package at its "url" (/download/...): a small file naming the version.
 */
final class WebRoutes {
	private WebRoutes() {
	}

	static void register(BackendServer s) {
		Store store = s.store;
		s.route("/mapi/checkUpdate", c -> {
			String current = c.need("version");
			JsonObject latest = store.get("appVersions", c.need("platform"));
			JsonObject data = new JsonObject();
			if (latest != null && compareVersions(latest.get("version").getAsString(), current) > 0) {
				for (String key : new String[]{"version", "url", "title", "content", "recommend", "force"}) {
					data.add(key, latest.get(key));
				}
				data.addProperty("isLastVer", true);
			} else {
				data.addProperty("version", current);
				data.addProperty("isLastVer", false);
			}
			return data;
		});
		s.route("/web/page/", c -> page(store, c, c.rest));
		s.route("/webview/webview_login/xuetang/index/xuetang", c -> page(store, c, "xuetang"));
		s.route("/webview/webview_login/resourceLibrary/index/resourceLibrary", c -> page(store, c, "resourceLibrary"));
		s.route("/deploy/html/", c -> page(store, c, c.rest));
		s.route("/web/reg", c -> page(store, c, "reg"));
		s.route("/app/", c -> linkedPage(store, c, "apps", "/app/" + c.rest, "校园应用"));
		s.route("/ads/", c -> linkedPage(store, c, "ads", "/ads/" + c.rest, "活动推荐"));
		s.route("/download/", c -> {
			JsonObject version = linked(store, "appVersions", "/download/" + c.rest);
			c.rawReply = (version.get("title").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
			c.rawType = "application/vnd.android.package-archive";
			return new JsonObject();
		});
	}

	/** The record of the kind whose "url" is at this path, or a 404. */
	private static JsonObject linked(Store store, String kind, String path) {
		for (JsonObject o : store.all(kind)) {
			if (o.get("url").getAsString().endsWith(path)) {
				return o;
			}
		}
		throw new BackendServer.ApiError(404, "no such page");
	}

	/** The page of a home app or ad: its title, and a line naming what it is. */
	private static JsonObject linkedPage(Store store, BackendServer.Call c, String kind, String path, String what) {
		JsonObject page = new JsonObject();
		page.add("title", linked(store, kind, path).get("title"));
		page.addProperty("text", what + "：" + page.get("title").getAsString());
		page.add("commands", new JsonArray());
		return html(store, c, page);
	}

	private static JsonObject page(Store store, BackendServer.Call c, String id) {
		JsonObject page = store.get("webPages", id);
		if (page == null) {
			throw new BackendServer.ApiError(404, "no such page");
		}
		return html(store, c, page);
	}

	private static JsonObject html(Store store, BackendServer.Call c, JsonObject page) {
		JsonObject session = c.session() == null ? null : store.get("sessions", c.session());
		JsonObject user = session == null ? null : store.get("users", session.get("uid").getAsString());
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(page.get("title").getAsString())).append("</title></head><body>")
				.append("<h1>").append(escape(page.get("title").getAsString())).append("</h1>")
				.append(page.has("text") ? "<p id=\"about\">" + escape(page.get("text").getAsString()) + "</p>" : "")
				.append("<p id=\"user\">").append(user == null ? "未登录" : escape(user.get("name").getAsString()))
				.append("</p><ul>");
		for (JsonElement command : page.getAsJsonArray("commands")) {
			JsonObject o = command.getAsJsonObject();
			html.append("<li><a href=\"").append(escape(o.get("uri").getAsString())).append("\">")
					.append(escape(o.get("name").getAsString())).append("</a></li>");
		}
		html.append("</ul><pre id=\"results\"></pre><script>")
				.append("function onShouxinerSchemeCallback(seq, result) {")
				.append(" document.getElementById('results').textContent += seq + ': ' + JSON.stringify(result) + '\\n'; }")
				.append("</script></body></html>");
		c.rawReply = html.toString().getBytes(StandardCharsets.UTF_8);
		c.rawType = "text/html; charset=utf-8";
		return new JsonObject();
	}

	/** Dotted versions compared part by part as numbers ("1.10" is after "1.9"; "2.0" equals "2"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
