/*
 * Builds one SchoolRoutes around the server and binds its methods as route handlers, then adds a
 * recong.do route for each type-2 group already in the store when register runs, so schools added
 * later get no face route. The handlers read and rewrite JSON records in the server's shared store
 * and reject bad input with ApiError and ERR_PARAM. New answers, topics and course comments take
 * nextId, which is one more than the largest stored id. Paged lists return entries
 * pageIndex×pageSize up to (pageIndex+1)×pageSize; with pageIndex 1 and pageSize 10, that is
 * entries 10 to 19.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's school-management endpoints: a teacher's schools (/api_group/getTeacherSchoolList:
 * the groups of type 2 the caller is staff of), a school's face server (/ischoolapi/childGetSchoolServer:
 * this server itself), the recognised people's details (/ischoolapi/getUserInfo) and the face
 * server's /{school}/0/recong.do. Kind "faces" (id: the student's uid, sid: the school, mark: the
 * pattern that stands for that face in a photo): a photo shows a face when its bytes contain the mark.
 * Kind "ischoolNotices" (sid, classify, mtype, action, ts in seconds, image): the ischool
 * tabs' notices, /ischoolapi/getNotify/{offset}/{count}?classify= (the app's CategoryFragment sends
 * the offset and the page size there), newest first, of the caller's schools.
 * The question community (/mapi_asks/*): kinds "questions" (senderUid, title, createTs, followers,
 * forwards: uids) and "answers" (questionId, authorUid, replyUid, content, createTs, agrees: uids).
 * The school pages: kind "schoolInfos" (id: the school's group, banner, sign, avatar, navigation:
 * [{name, avatar, uri}]) for /mapi_school/getSchoolList (the caller's schools); "sxActivities" (sid,
 * name, summary, banner, startTime, endTime, limit, participants: uids, targetUri) for
 * /mapi_user/getSxActivityList, newest first, paged, their state (0 full, 1 open, 2 over) reckoned
 * now; the micro-courses (/mapi_res/*): "microCourses" (title, introduction, poster, lecturerName,
 * categoryName, mediaInfo, praises: uids) and "microCourseComments" (courseId, senderUid, replyUid,
 * content, createTs), newest first.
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
		s.route("/mapi_asks/getQuestionList", r::questions);
		s.route("/mapi_asks/getQuestionInfo", c -> r.questionJson(c.uid(), r.question(c.need("id"))));
		s.route("/mapi_asks/getQuestionAnswerList", r::answers);
		s.route("/mapi_asks/answerQuestion", r::answer);
		s.route("/mapi_asks/followQuestion", c -> r.mark(c, "followers", "不能关注自己的问题", "已经关注过了"));
		s.route("/mapi_asks/forwardQuestion", r::forward);
		s.route("/mapi_asks/deleteQuestion", r::deleteQuestion);
		s.route("/mapi_asks/followQuestionAnswer", r::agree);
		s.route("/mapi_school/getSchoolList", r::schoolList);
		s.route("/mapi_user/getSxActivityList", r::sxActivities);
		s.route("/mapi_res/getMicroCourseInfo", r::microCourse);
		s.route("/mapi_res/getMicroCourseCommentList", r::microCourseComments);
		s.route("/mapi_res/praiseMicroCourse", r::praiseMicroCourse);
		s.route("/mapi_res/commentMicroCourse", r::commentMicroCourse);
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
		for (JsonElement e : me.getAsJsonArray("groups")) {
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

	/** The schools of the caller's groups (a school itself, or a class's school). */
	private java.util.Set<String> schoolsOf(JsonObject me) {
		java.util.Set<String> schools = new java.util.LinkedHashSet<>();
		for (JsonElement e : me.getAsJsonArray("groups")) {
			JsonObject g = store().get("groups", e.getAsJsonObject().get("groupId").getAsString());
			if (g != null) {
				schools.add(g.get("groupType").getAsInt() == 2 ? g.get("id").getAsString() : g.get("upstreamid").getAsString());
			}
		}
		return schools;
	}

	private JsonObject notices(BackendServer.Call c) {
		JsonObject me = c.user();
		String[] page = c.rest == null ? new String[0] : c.rest.split("/");
		int offset = page.length > 0 ? Integer.parseInt(page[0]) : 0;
		int count = page.length > 1 ? Integer.parseInt(page[1]) : 10;
		java.util.Set<String> schools = schoolsOf(me);
		String classify = c.param("classify");
		java.util.List<JsonObject> found = new java.util.ArrayList<>();
		for (JsonObject n : store().all("ischoolNotices")) {
			if (schools.contains(n.get("sid").getAsString())
					&& (classify == null || classify.equals(n.get("classify").getAsString()))) {
				found.add(n);
			}
		}
		found.sort((a, b) -> Long.compare(b.get("ts").getAsLong(), a.get("ts").getAsLong()));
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

	// ---------------------------- questions ----------------------------

	private JsonObject question(String id) {
		JsonObject q = store().get("questions", id);
		if (q == null) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "问题不存在");
		}
		return q;
	}

	private JsonObject userBase(String uid) {
		JsonObject u = store().get("users", uid);
		JsonObject o = new JsonObject();
		o.addProperty("uid", Long.parseLong(uid));
		o.add("userName", u == null ? null : u.get("name"));
		o.add("avatar", u == null ? null : u.get("avatar"));
		return o;
	}

	private List<JsonObject> answersOf(String questionId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : store().all("answers")) {
			if (questionId.equals(a.get("questionId").getAsString())) {
				list.add(a);
			}
		}
		list.sort((a, b) -> Long.compare(a.get("createTs").getAsLong(), b.get("createTs").getAsLong()));
		return list;
	}

	private JsonObject answerJson(String me, JsonObject a) {
		JsonObject o = new JsonObject();
		o.add("id", a.get("id"));
		o.add("author", userBase(a.get("authorUid").getAsString()));
		String reply = a.get("replyUid").getAsString();
		if (!"0".equals(reply)) {
			o.add("replyto", userBase(reply));
		}
		o.add("content", a.get("content"));
		o.addProperty("agreeCount", a.getAsJsonArray("agrees").size());
		o.addProperty("isAgree", contains(a.getAsJsonArray("agrees"), me));
		o.add("createTs", a.get("createTs"));
		return o;
	}

	private JsonObject questionJson(String me, JsonObject q) {
		JsonObject o = new JsonObject();
		String id = q.get("id").getAsString();
		o.add("id", q.get("id"));
		o.add("sender", userBase(q.get("senderUid").getAsString()));
		o.add("title", q.get("title"));
		o.add("createTs", q.get("createTs"));
		List<JsonObject> answers = answersOf(id);
		o.addProperty("answerCount", answers.size());
		JsonObject hot = null;
		for (JsonObject a : answers) {
			if (hot == null || a.getAsJsonArray("agrees").size() > hot.getAsJsonArray("agrees").size()) {
				hot = a;
			}
		}
		if (hot != null) {
			o.add("hotAnswer", answerJson(me, hot));
		}
		o.addProperty("followCount", q.getAsJsonArray("followers").size());
		o.addProperty("forwardCount", q.getAsJsonArray("forwards").size());
		o.addProperty("isFollowed", contains(q.getAsJsonArray("followers"), me));
		o.addProperty("isForward", contains(q.getAsJsonArray("forwards"), me));
		o.add("attachs", q.has("attachs") ? q.get("attachs") : new JsonArray());
		return o;
	}

	private static boolean contains(JsonArray uids, String uid) {
		for (JsonElement e : uids) {
			if (e.getAsString().equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** Newest first, "pageIndex" (from 0) of "pageSize"; totalPageCount. */
	private JsonObject questions(BackendServer.Call c) {
		String me = c.uid();
		List<JsonObject> all = new ArrayList<>(store().all("questions"));
		all.sort((a, b) -> Long.compare(b.get("createTs").getAsLong(), a.get("createTs").getAsLong()));
		return page(c, all, q -> questionJson(me, q));
	}

	private JsonObject answers(BackendServer.Call c) {
		String me = c.uid();
		question(c.need("questionId"));
		return page(c, answersOf(c.need("questionId")), a -> answerJson(me, a));
	}

	private static JsonObject page(BackendServer.Call c, List<JsonObject> all,
			java.util.function.Function<JsonObject, JsonObject> json) {
		int index = Integer.parseInt(c.need("pageIndex"));
		int size = Integer.parseInt(c.need("pageSize"));
		JsonArray list = new JsonArray();
		for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) {
			list.add(json.apply(all.get(i)));
		}
		JsonObject data = BackendServer.under("list", list);
		data.addProperty("totalPageCount", (all.size() + size - 1) / size);
		return data;
	}

	/** An answer to the question, or (replyUid) a reply to someone's answer; not to one's own question. */
	private JsonObject answer(BackendServer.Call c) {
		String me = c.uid();
		JsonObject q = question(c.need("questionId"));
		String content = c.need("content");
		String reply = c.param("replyUid") == null ? "0" : c.param("replyUid");
		if ("0".equals(reply) && q.get("senderUid").getAsString().equals(me)) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "不能回答自己的问题");
		}
		JsonObject a = new JsonObject();
		String id = String.valueOf(nextId("answers"));
		a.addProperty("id", Long.parseLong(id));
		a.add("questionId", q.get("id"));
		a.addProperty("authorUid", me);
		a.addProperty("replyUid", reply);
		a.addProperty("content", content);
		a.addProperty("createTs", System.currentTimeMillis() / 1000);
		a.add("agrees", new JsonArray());
		store().put("answers", id, a);
		return new JsonObject();
	}

	private long nextId(String kind) {
		long max = 0;
		for (JsonObject o : store().all(kind)) {
			max = Math.max(max, o.get("id").getAsLong());
		}
		return max + 1;
	}

	/** Adds the caller to a question's followers (or forwards), once and not on one's own. */
	private JsonObject mark(BackendServer.Call c, String list, String own, String again) {
		String me = c.uid();
		JsonObject q = question(c.need("questionId"));
		if (q.get("senderUid").getAsString().equals(me)) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, own);
		}
		if (contains(q.getAsJsonArray(list), me)) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, again);
		}
		q.getAsJsonArray(list).add(me);
		store().put("questions", q.get("id").getAsString(), q);
		return new JsonObject();
	}

	/** 同问: marks the question and posts it, with the message, to the caller's class circle. */
	private JsonObject forward(BackendServer.Call c) {
		JsonObject me = c.user();
		String gid = c.need("forwardGid");
		boolean member = false;
		for (JsonElement e : me.getAsJsonArray("groups")) {
			member |= e.getAsJsonObject().get("groupId").getAsString().equals(gid);
		}
		if (!member) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "不是该班级成员");
		}
		JsonObject q = question(c.need("questionId"));
		mark(c, "forwards", "不能同问自己的问题", "已经同问过了");
		JsonObject t = new JsonObject();
		String id = String.valueOf(nextId("topics"));
		t.addProperty("id", Long.parseLong(id));
		JsonArray groups = new JsonArray();
		groups.add(gid);
		t.add("groupIds", groups);
		t.addProperty("authorUid", me.get("id").getAsString());
		t.addProperty("topictype", 0);
		t.addProperty("subject", 0);
		t.addProperty("title", "");
		String msg = c.param("forwardMsg");
		t.addProperty("content", (msg == null ? "" : msg + "\n") + "同问：" + q.get("title").getAsString());
		t.addProperty("award", "");
		t.addProperty("honorId", 0);
		t.addProperty("createTs", System.currentTimeMillis() / 1000);
		t.add("attaches", new JsonArray());
		t.add("praises", new JsonArray());
		store().put("topics", id, t);
		JsonObject o = new JsonObject();
		o.addProperty("topicid", Long.parseLong(id));
		return o;
	}

	private JsonObject deleteQuestion(BackendServer.Call c) {
		String me = c.uid();
		JsonObject q = question(c.need("id"));
		if (!q.get("senderUid").getAsString().equals(me)) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "只能删除自己的问题");
		}
		store().remove("questions", q.get("id").getAsString());
		for (JsonObject a : answersOf(q.get("id").getAsString())) {
			store().remove("answers", a.get("id").getAsString());
		}
		return new JsonObject();
	}

	/** 赞 an answer: once, and not one's own. */
	private JsonObject agree(BackendServer.Call c) {
		String me = c.uid();
		JsonObject a = store().get("answers", c.need("answerId"));
		if (a == null) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "回答不存在");
		}
		if (a.get("authorUid").getAsString().equals(me)) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "不能赞自己的回答");
		}
		if (contains(a.getAsJsonArray("agrees"), me)) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "已经赞过了");
		}
		a.getAsJsonArray("agrees").add(me);
		store().put("answers", a.get("id").getAsString(), a);
		return new JsonObject();
	}

	// ---------------------------- school pages ----------------------------

	/** Each of the caller's schools with its page: name, banner, motto, badge and navigations. */
	private JsonObject schoolList(BackendServer.Call c) {
		JsonArray list = new JsonArray();
		for (String sid : schoolsOf(c.user())) {
			JsonObject info = store().get("schoolInfos", sid);
			if (info != null) {
				JsonObject o = info.deepCopy();
				o.add("name", store().get("groups", sid).get("alias"));
				list.add(o);
			}
		}
		return BackendServer.under("list", list);
	}

	/** The activities of the caller's schools, newest first, "pageIndex" (from 0) of "pageSize". */
	private JsonObject sxActivities(BackendServer.Call c) {
		java.util.Set<String> schools = schoolsOf(c.user());
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject a : store().all("sxActivities")) {
			if (schools.contains(a.get("sid").getAsString())) {
				all.add(a);
			}
		}
		all.sort((a, b) -> Long.compare(b.get("startTime").getAsLong(), a.get("startTime").getAsLong()));
		int index = Integer.parseInt(c.need("pageIndex"));
		int size = Integer.parseInt(c.need("pageSize"));
		long now = System.currentTimeMillis() / 1000;
		JsonArray list = new JsonArray();
		for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) {
			JsonObject a = all.get(i);
			JsonObject o = new JsonObject();
			for (String key : new String[]{"id", "name", "summary", "banner", "startTime", "endTime", "targetUri"}) {
				o.add(key, a.get(key));
			}
			int joined = a.getAsJsonArray("participants").size();
			o.addProperty("participateCount", joined);
			o.addProperty("showParticipateCount", true);
			o.addProperty("state", a.get("endTime").getAsLong() < now ? 2 : joined >= a.get("limit").getAsInt() ? 0 : 1);
			list.add(o);
		}
		JsonObject data = BackendServer.under("list", list);
		data.addProperty("totalRecordCount", all.size());
		return data;
	}

	private JsonObject course(String id) {
		JsonObject m = store().get("microCourses", id);
		if (m == null) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "微课不存在");
		}
		return m;
	}

	private JsonObject microCourse(BackendServer.Call c) {
		String me = c.uid();
		JsonObject m = course(c.need("id"));
		JsonObject o = new JsonObject();
		for (String key : new String[]{"id", "title", "introduction", "poster", "lecturerName", "categoryName", "mediaInfo"}) {
			o.add(key, m.get(key));
		}
		o.addProperty("isPraise", contains(m.getAsJsonArray("praises"), me));
		return o;
	}

	private JsonObject microCourseComments(BackendServer.Call c) {
		c.uid();
		String id = course(c.need("id")).get("id").getAsString();
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject m : store().all("microCourseComments")) {
			if (id.equals(m.get("courseId").getAsString())) {
				all.add(m);
			}
		}
		all.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		int index = Integer.parseInt(c.need("pageIndex"));
		int size = Integer.parseInt(c.need("pageSize"));
		JsonArray list = new JsonArray();
		for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) {
			JsonObject m = all.get(i);
			JsonObject o = new JsonObject();
			o.add("id", m.get("id"));
			o.add("sender", userBase(m.get("senderUid").getAsString()));
			if (!"0".equals(m.get("replyUid").getAsString())) {
				o.add("replyto", userBase(m.get("replyUid").getAsString()));
			}
			o.add("content", m.get("content"));
			o.add("createTs", m.get("createTs"));
			list.add(o);
		}
		JsonObject data = BackendServer.under("list", list);
		data.addProperty("totalCount", all.size());
		return data;
	}

	/** Praises a course once. */
	private JsonObject praiseMicroCourse(BackendServer.Call c) {
		String me = c.uid();
		JsonObject m = course(c.need("id"));
		if (contains(m.getAsJsonArray("praises"), me)) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "已经赞过了");
		}
		m.getAsJsonArray("praises").add(me);
		store().put("microCourses", m.get("id").getAsString(), m);
		return new JsonObject();
	}

	private JsonObject commentMicroCourse(BackendServer.Call c) {
		String me = c.uid();
		JsonObject m = course(c.need("id"));
		String reply = c.param("replyUid") == null ? "0" : c.param("replyUid");
		if (!"0".equals(reply) && store().get("users", reply) == null) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "用户不存在");
		}
		JsonObject o = new JsonObject();
		String id = String.valueOf(nextId("microCourseComments"));
		o.addProperty("id", Long.parseLong(id));
		o.add("courseId", m.get("id"));
		o.addProperty("senderUid", me);
		o.addProperty("replyUid", reply);
		o.addProperty("content", c.need("content"));
		o.addProperty("createTs", System.currentTimeMillis() / 1000);
		store().put("microCourseComments", id, o);
		return new JsonObject();
	}
}
