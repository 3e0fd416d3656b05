package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's endpoints of the app's start screens (seeded by start.json): the apps of
 * the home and app tabs and the caller's own home apps ("favorApps", by uid), the app filters, the
 * ads by position, the "me" menu and a parent's children.
 */
final class StartRoutes {
	/** The ad positions the app asks for (/mapi/adv/<position>). */
	private static final String[] AD_POSITIONS = {"app_object_banner", "welcome"};

	private StartRoutes() {
	}

	static void register(BackendServer s) {
		Store store = s.store;
		s.route("/api_app_object/getMyAppObject", c -> BackendServer.under("list", appGroups(store, c)));
		s.route("/api_app_object/getAppObjectType", c -> {
			c.user();
			JsonObject data = new JsonObject();
			for (String type : new String[]{"grades", "subjects", "categories"}) {
				data.add(type, new JsonArray());
			}
			for (JsonObject t : sorted(store.all("appTypes"), "value")) {
				JsonObject o = new JsonObject();
				o.add("value", t.get("value"));
				o.add("name", t.get("name"));
				data.getAsJsonArray(t.get("type").getAsString()).add(o);
			}
			return BackendServer.under("data", data);
		});
		s.route("/api_app_object/setMyAppObject", c -> {
			String uid = c.uid();
			JsonArray ids = new JsonArray();
			for (String id : c.need("object_ids").split(",")) {
				if (store.get("apps", id.trim()) == null) {
					throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "应用不存在：" + id);
				}
				ids.add(Integer.parseInt(id.trim()));
			}
			JsonObject favor = new JsonObject();
			favor.add("ids", ids);
			store.put("favorApps", uid, favor);
			return new JsonObject();
		});
		for (String position : AD_POSITIONS) {
			s.route("/mapi/adv/" + position, c -> {
				c.user();
				long now = System.currentTimeMillis() / 1000;
				JsonArray list = new JsonArray();
				for (JsonObject ad : sorted(store.all("ads"), "order")) {
					if (ad.get("position").getAsString().equals(position) && ad.get("offlineTime").getAsLong() > now) {
						JsonObject o = ad.deepCopy();
						o.remove("position");
						o.addProperty("id", ad.get("id").getAsLong());
						list.add(o);
					}
				}
				return BackendServer.under("list", list);
			});
		}
		s.route("/mapi/getMeMenuList", c -> {
			c.user();
			JsonArray items = new JsonArray();
			for (JsonObject m : sorted(store.all("meMenus"), "order")) {
				JsonObject o = new JsonObject();
				o.add("name", m.get("name"));
				o.add("uri", m.get("uri"));
				o.add("iconUrl", m.get("iconUrl"));
				items.add(o);
			}
			JsonObject group = new JsonObject();
			group.add("list", items);
			JsonArray groups = new JsonArray();
			groups.add(group);
			return BackendServer.under("groupList", groups);
		});
		s.route("/mapi_user/getChildInfoList", c -> {
			JsonObject parent = store.get("parents", c.uid());
			JsonArray list = new JsonArray();
			if (parent != null) {
				for (JsonElement id : parent.getAsJsonArray("children")) {
					JsonObject student = store.get("students", id.getAsString());
					JsonObject o = new JsonObject();
					o.addProperty("uid", student.get("id").getAsLong());
					o.add("username", student.get("uname"));
					o.add("avatar", student.get("avatar"));
					JsonArray classes = new JsonArray();
					// the same classes as the older clients read them (ChildInfo)
					JsonArray ownClasses = new JsonArray();
					JsonObject group = store.get("groups", student.get("groupId").getAsString());
					if (group != null) {
						JsonObject cls = new JsonObject();
						cls.addProperty("classId", group.get("id").getAsLong());
						cls.add("className", group.get("cName"));
						classes.add(cls);
						JsonObject own = new JsonObject();
						own.addProperty("groupid", group.get("id").getAsLong());
						own.add("fullName", group.get("cName"));
						ownClasses.add(own);
					}
					o.add("ouwClasses", classes);
					o.add("ownClasses", ownClasses);
					list.add(o);
				}
			}
			return BackendServer.under("list", list);
		});
	}

	/**
	 * The app groups for the caller: type 1 (the home tab) the caller's home apps; type 2 (the app
	 * tab) every group of apps; none (the edit screen) the home apps first, then every group.
	 */
	private static JsonArray appGroups(Store store, BackendServer.Call c) {
		String uid = c.uid();
		String type = c.param("type");
		JsonArray groups = new JsonArray();
		if (!"2".equals(type)) {
			JsonObject favor = store.get("favorApps", uid);
			List<JsonObject> apps = new ArrayList<>();
			if (favor != null) {
				for (JsonElement id : favor.getAsJsonArray("ids")) {
					JsonObject app = store.get("apps", id.getAsString());
					if (app != null) {
						apps.add(app);
					}
				}
			}
			groups.add(group(store.setting("favorTitle"), 0, apps));
		}
		if (!"1".equals(type)) {
			for (JsonObject g : sorted(store.all("appGroups"), "order")) {
				List<JsonObject> apps = new ArrayList<>();
				for (JsonObject app : store.all("apps")) {
					if (app.get("groupId").getAsString().equals(g.get("id").getAsString())) {
						apps.add(app);
					}
				}
				groups.add(group(g.get("title").getAsString(), g.get("order").getAsDouble(), apps));
			}
		}
		return groups;
	}

	/** A NewMenuModel: title, order and its items (id, title, url, icon, filters, is_edit, uid). */
	private static JsonObject group(String title, double order, List<JsonObject> apps) {
		JsonArray list = new JsonArray();
		for (JsonObject app : apps) {
			JsonObject o = app.deepCopy();
			o.remove("groupId");
			o.addProperty("id", app.get("id").getAsInt());
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("order", order);
		o.add("list", list);
		return o;
	}

	private static List<JsonObject> sorted(List<JsonObject> records, String field) {
		records.sort(Comparator.comparingDouble(r -> r.get(field).getAsDouble()));
		return records;
	}
}
