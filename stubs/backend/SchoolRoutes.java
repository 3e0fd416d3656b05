package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The stand-in's school-management endpoints: a teacher's schools (/api_group/getTeacherSchoolList:
 * the groups of type 2 the caller is staff of), a school's face server (/ischoolapi/childGetSchoolServer:
 * this server itself), the recognised people's details (/ischoolapi/getUserInfo) and the face
 * server's /{school}/0/recong.do. Kind "faces" (id: the student's uid, sid: the school, mark: the
 * pattern that stands for that face in a photo): a photo shows a face when its bytes contain the mark.
 * Kind "ischoolNotices" (sid, classify, mtype, action, createTs in ms, image): the ischool tabs'
 * notices, /ischoolapi/getNotify/{offset}/{count}?classify= (the app's CategoryFragment sends the
 * offset and the page size there), newest first, of the caller's schools.
 */
class SchoolRoutes {
	private final BackendServer server;

	private SchoolRoutes(BackendServer server) {
		this.server = server;
	}

	static void register(BackendServer s) {
		SchoolRoutes r = new SchoolRoutes(s);
		s.route("/api_group/getTeacherSchoolList", r::teacherSchools);
		s.route("/ischoolapi/childGetSchoolServer", r::schoolServer);
		s.route("/ischoolapi/getUserInfo", r::userInfo);
		s.route("/ischoolapi/getNotify/", r::notices);
		for (JsonObject g : s.store.all("groups")) {
			if (g.get("groupType").getAsInt() == 2) {
				final String sid = g.get("id").getAsString();
				s.route("/" + sid + "/0/recong.do", c -> r.recognise(c, sid));
			}
		}
	}

	private Store store() {
		return server.store;
	}

	private JsonObject teacherSchools(BackendServer.Call c) {
		JsonObject me = c.user();
		JsonArray list = new JsonArray();
		for (com.google.gson.JsonElement e : me.getAsJsonArray("groups")) {
			JsonObject m = e.getAsJsonObject();
			JsonObject g = store().get("groups", m.get("groupId").getAsString());
			if (g != null && g.get("groupType").getAsInt() == 2 && m.get("memberType").getAsInt() != 0) {
				JsonObject o = new JsonObject();
				o.add("groupId", g.get("id"));
				o.add("className", g.get("cName"));
				list.add(o);
			}
		}
		return BackendServer.under("data", BackendServer.under("list", list));
	}

	/** The face server of a school is this server: its host and port. */
	private JsonObject schoolServer(BackendServer.Call c) {
		c.user();
		JsonObject g = store().get("groups", c.need("sid"));
		if (g == null || g.get("groupType").getAsInt() != 2) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "没有该学校");
		}
		String host = c.base.substring(c.base.indexOf("://") + 3);
		JsonObject o = new JsonObject();
		o.addProperty("extip", host);
		o.addProperty("intip", host);
		o.addProperty("srv", c.base);
		return BackendServer.under("data", o);
	}

	/** The school's students among uid (comma-separated), with their class name. */
	private JsonObject userInfo(BackendServer.Call c) {
		c.user();
		String sid = c.need("sid");
		JsonArray list = new JsonArray();
		for (String uid : c.need("uid").split(",")) {
			JsonObject s = store().get("students", uid.trim());
			JsonObject cls = s == null ? null : store().get("groups", s.get("groupId").getAsString());
			if (cls != null && sid.equals(cls.get("upstreamid").getAsString())) {
				JsonObject o = new JsonObject();
				o.addProperty("uid", uid.trim());
				o.add("name", s.get("uname"));
				o.add("avatar", s.get("avatar"));
				o.add("class_name", cls.get("alias"));
				list.add(o);
			}
		}
		return BackendServer.under("list", list);
	}

	private JsonObject notices(BackendServer.Call c) {
		JsonObject me = c.user();
		String[] page = c.rest == null ? new String[0] : c.rest.split("/");
		int offset = page.length > 0 ? Integer.parseInt(page[0]) : 0;
		int count = page.length > 1 ? Integer.parseInt(page[1]) : 10;
		java.util.Set<String> schools = new java.util.HashSet<>();
		for (com.google.gson.JsonElement e : me.getAsJsonArray("groups")) {
			JsonObject g = store().get("groups", e.getAsJsonObject().get("groupId").getAsString());
			if (g != null) {
				schools.add(g.get("groupType").getAsInt() == 2 ? g.get("id").getAsString() : g.get("upstreamid").getAsString());
			}
		}
		String classify = c.param("classify");
		java.util.List<JsonObject> found = new java.util.ArrayList<>();
		for (JsonObject n : store().all("ischoolNotices")) {
			if (schools.contains(n.get("sid").getAsString())
					&& (classify == null || classify.equals(n.get("classify").getAsString()))) {
				found.add(n);
			}
		}
		found.sort((a, b) -> Long.compare(b.get("createTs").getAsLong(), a.get("createTs").getAsLong()));
		JsonArray list = new JsonArray();
		for (int i = offset; i < found.size() && i < offset + count; i++) {
			list.add(found.get(i));
		}
		return BackendServer.under("list", list);
	}

	/** The school's faces found in the uploaded "image". */
	private JsonObject recognise(BackendServer.Call c, String sid) {
		byte[] image = c.files.get("image");
		if (image == null || image.length == 0) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "缺少图片");
		}
		String bytes = new String(image, StandardCharsets.ISO_8859_1);
		JsonArray list = new JsonArray();
		for (JsonObject f : store().all("faces")) {
			String mark = f.get("mark").getAsString();
			if (sid.equals(f.get("sid").getAsString()) && bytes.contains(mark)) {
				JsonObject o = new JsonObject();
				o.addProperty("uid", f.get("id").getAsLong());
				o.addProperty("similarity", 90);
				o.addProperty("face_area", 1.0);
				list.add(o);
			}
		}
		return BackendServer.under("list", list);
	}
}
