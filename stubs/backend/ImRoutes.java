package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The IM's HTTP side (/sxim/*): chat groups ("chatGroups": name, image, setting, version,
 * max_members, members [{uid, nickname, permission}]; each change raises the version), the unread
 * messages the IM stand-in keeps ("imMessages") as sessions, the push token of a device
 * ("pushTokens") and the publish accounts' messages ("pubMessages": pid, type, title, content, link,
 * linkname, image, ts, canForward).
 */
final class ImRoutes {
	/** A member's rights: receive, send, add members, quit, rename self, rename and re-icon the group. */
	private static final long PERMISSION_DEFAULT = 855;
	private static final long PERMISSION_ADMIN = 0xFFFF;
	private static final long PERMISSION_GRP_NAME = 0x0100;

	private ImRoutes() {
	}

	static void register(BackendServer s) {
		s.route("/sxim/getGroupChatInfoByID", c -> groups(s, c));
		s.route("/sxim/createGroupChat", c -> create(s, c));
		s.route("/sxim/setGroupChat", c -> rename(s, c));
		s.route("/sxim/groupChatAddMember", c -> members(s, c, true));
		s.route("/sxim/groupChatRemoveMember", c -> members(s, c, false));
		s.route("/sxim/getSessions", c -> sessions(s, c));
		s.route("/sxim/getPubAccountInfoByID", c -> pubAccounts(s, c));
		s.route("/mapi/pubMessageBatch", c -> pubMessages(s, c));
		s.route("/mapi/pubAccountMessages", c -> accountMessages(s, c));
		s.route("/mapi/setPushToken", c -> {
			JsonObject token = new JsonObject();
			token.addProperty("uid", c.uid());
			token.addProperty("token", c.need("token"));
			token.addProperty("service", c.need("service"));
			token.addProperty("app_platform", c.param("app_platform"));
			s.store.put("pushTokens", c.need("deviceId"), token);
			return new JsonObject();
		});
	}

	static boolean isMember(JsonObject group, String uid) {
		return member(group, uid) != null;
	}

	private static JsonObject member(JsonObject group, String uid) {
		for (JsonElement m : group.getAsJsonArray("members")) {
			if (m.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				return m.getAsJsonObject();
			}
		}
		return null;
	}

	/** "gids" comma-separated; "data": those of the caller's groups. */
	private static JsonObject groups(BackendServer s, BackendServer.Call c) {
		String uid = c.uid();
		JsonArray data = new JsonArray();
		for (String gid : c.need("gids").split(",")) {
			JsonObject g = s.store.get("chatGroups", gid.trim());
			if (g != null && isMember(g, uid)) {
				data.add(groupJson(g));
			}
		}
		return BackendServer.under("data", data);
	}

	/** A group of "name", "image" and the "members" (JSON [{uid}]) with the caller as its admin. */
	private static JsonObject create(BackendServer s, BackendServer.Call c) {
		String uid = c.uid();
		JsonObject g = new JsonObject();
		g.addProperty("name", c.param("name") != null ? c.param("name") : "");
		g.addProperty("image", c.param("image") != null ? c.param("image") : "");
		g.addProperty("setting", 0);
		g.addProperty("version", 1);
		g.addProperty("max_members", 500);
		g.add("members", new JsonArray());
		addMember(s, g, uid, PERMISSION_ADMIN);
		for (JsonElement m : JsonParser.parseString(c.need("members")).getAsJsonArray()) {
			addMember(s, g, m.getAsJsonObject().get("uid").getAsString(), PERMISSION_DEFAULT);
		}
		synchronized (s.store) {
			long gid = 5000;
			for (JsonObject other : s.store.all("chatGroups")) {
				gid = Math.max(gid, other.get("id").getAsLong());
			}
			s.store.put("chatGroups", gid + 1, g);
		}
		return BackendServer.under("data", groupJson(g));
	}

	/** Sets the group's "name" and "image" where given; needs the right to rename the group. */
	private static JsonObject rename(BackendServer s, BackendServer.Call c) {
		JsonObject g = ownGroup(s, c);
		JsonObject me = member(g, c.uid());
		if ((me.get("permission").getAsLong() & PERMISSION_GRP_NAME) == 0) {
			throw new BackendServer.ApiError(BackendServer.ERR_AUTH, "没有修改群名称的权限");
		}
		if (c.param("name") != null) {
			g.addProperty("name", c.param("name"));
		}
		if (c.param("image") != null) {
			g.addProperty("image", c.param("image"));
		}
		return changed(s, g);
	}

	/** Adds or removes the "members" (JSON [{uid}]) of group "gid"; one may always remove oneself. */
	private static JsonObject members(BackendServer s, BackendServer.Call c, boolean add) {
		JsonObject g = ownGroup(s, c);
		for (JsonElement m : JsonParser.parseString(c.need("members")).getAsJsonArray()) {
			String uid = m.getAsJsonObject().get("uid").getAsString();
			if (add) {
				addMember(s, g, uid, PERMISSION_DEFAULT);
			} else if (isMember(g, uid)) {
				g.getAsJsonArray("members").remove(member(g, uid));
			}
		}
		return changed(s, g);
	}

	private static JsonObject ownGroup(BackendServer s, BackendServer.Call c) {
		JsonObject g = s.store.get("chatGroups", c.need("gid"));
		if (g == null || !isMember(g, c.uid())) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "群不存在");
		}
		return g.deepCopy();
	}

	private static JsonObject changed(BackendServer s, JsonObject g) {
		g.addProperty("version", g.get("version").getAsInt() + 1);
		s.store.put("chatGroups", g.get("id").getAsString(), g);
		return BackendServer.under("data", groupJson(g));
	}

	private static void addMember(BackendServer s, JsonObject g, String uid, long permission) {
		JsonObject user = s.store.get("users", uid);
		if (user == null || isMember(g, uid)) {
			return;
		}
		JsonObject m = new JsonObject();
		m.addProperty("uid", Long.parseLong(uid));
		m.add("nickname", user.get("name"));
		m.addProperty("permission", permission);
		g.getAsJsonArray("members").add(m);
	}

	private static JsonObject groupJson(JsonObject g) {
		JsonObject o = g.deepCopy();
		o.remove("id");
		o.addProperty("gid", g.get("id").getAsLong());
		return o;
	}

	/**
	 * "data": the caller's unread chat messages, each an IMPack {t, v, d: the message}; the IM
	 * stand-in then no longer holds them back for the caller's next connection.
	 */
	private static JsonObject sessions(BackendServer s, BackendServer.Call c) {
		String uid = c.uid();
		JsonArray data = new JsonArray();
		synchronized (s.store) {
			for (JsonObject m : s.store.all("imMessages")) {
				if (!m.getAsJsonArray("unread").contains(new JsonPrimitive(uid))) {
					continue;
				}
				m.getAsJsonArray("waiting").remove(new JsonPrimitive(uid));
				s.store.put("imMessages", m.get("id").getAsString(), m);
				JsonObject d = new JsonObject();
				for (String key : new String[]{"from", "to", "ts", "msg", "id", "sid", "gver"}) {
					if (m.has(key)) {
						d.add(key, m.get(key));
					}
				}
				d.addProperty("stats", 0);
				JsonObject pack = new JsonObject();
				pack.add("t", m.get("t"));
				pack.addProperty("v", ImServer.PACK_VERSION);
				pack.add("d", d);
				data.add(pack);
			}
		}
		return BackendServer.under("data", data);
	}

	/** "pids" comma-separated; "data": {id, name, logo, introduction} of each. */
	private static JsonObject pubAccounts(BackendServer s, BackendServer.Call c) {
		c.uid();
		JsonArray data = new JsonArray();
		for (String pid : c.need("pids").split(",")) {
			JsonObject p = s.store.get("pubAccounts", pid.trim());
			if (p != null) {
				JsonObject o = new JsonObject();
				o.addProperty("id", p.get("id").getAsLong());
				o.add("name", p.get("name"));
				o.add("logo", p.get("logo"));
				o.add("introduction", p.get("intraduction"));
				data.add(o);
			}
		}
		return BackendServer.under("data", data);
	}

	/**
	 * "mids" comma-separated; "list": per message its account {uid, username, avatar} and "list",
	 * the message's items.
	 */
	private static JsonObject pubMessages(BackendServer s, BackendServer.Call c) {
		c.uid();
		JsonArray list = new JsonArray();
		Set<String> seen = new HashSet<>();
		for (String mid : c.need("mids").split(",")) {
			JsonObject m = s.store.get("pubMessages", mid.trim());
			if (m == null || !seen.add(mid.trim())) {
				continue;
			}
			JsonObject account = s.store.get("pubAccounts", m.get("pid").getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("uid", m.get("pid").getAsLong());
			o.add("username", account.get("name"));
			o.add("avatar", account.get("logo"));
			o.add("list", items(m));
			list.add(o);
		}
		return BackendServer.under("list", list);
	}

	/**
	 * The messages of publish account "account", newest first: "size" of them, those before
	 * message "mid" when it is given; "list": each message's id to its items.
	 */
	private static JsonObject accountMessages(BackendServer s, BackendServer.Call c) {
		c.uid();
		String pid = c.need("account");
		JsonObject before = s.store.get("pubMessages", c.param("mid"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject m : s.store.all("pubMessages")) {
			if (m.get("pid").getAsString().equals(pid)
					&& (before == null || m.get("ts").getAsLong() < before.get("ts").getAsLong())) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparingLong((JsonObject m) -> m.get("ts").getAsLong()).reversed());
		JsonObject list = new JsonObject();
		for (JsonObject m : found.subList(0, Math.min(found.size(), Integer.parseInt(c.need("size"))))) {
			list.add(m.get("id").getAsString(), items(m));
		}
		return BackendServer.under("list", list);
	}

	/** The message's items: {mid, type, title, content, link, linkname, image, ts, canForward}. */
	private static JsonArray items(JsonObject m) {
		JsonObject item = m.deepCopy();
		item.remove("pid");
		item.addProperty("mid", m.get("id").getAsString());
		item.remove("id");
		JsonArray items = new JsonArray();
		items.add(item);
		return items;
	}
}
