package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;

/**
 * The class circle's endpoints: topics (posts, homework, notices, honours) of the caller's groups,
 * their comments and praises, the attachment store the uploads go to, and the teacher's classes
 * and subjects for posting. Kinds: "topics" {groupIds, authorUid, topictype, subject, title,
 * content, award, honorId, createTs, attaches, praises: [uid in praise order]}, "comments"
 * {topicId, senderUid, replytoUid, content, createTs, attaches}, "attachments" {name, ext, type,
 * data: Base64}, "subjects" {title, value}, "honors" {name, icon, value: 1 praise, -1 criticism},
 * "activities" {name, active} (seeded by circle.json). An honour is a topic with its honorId and the
 * awarded students' uids, comma-separated, as its award.
 */
class CircleRoutes {
	private static final String ATT_GET = "/attachment/get/";

	static void register(BackendServer s) {
		CircleRoutes r = new CircleRoutes(s);
		s.route("/mapi_topic/getTopicInfoList", r::topicList);
		s.route("/mapi_topic/getTopicInfo", c -> r.topicJson(c.user(), r.topic(c.need("tid"))));
		s.route("/mapi/createTopic", r::createTopic);
		s.route("/mapi/pubMessageForward", r::forward);
		s.route("/mapi/deleteTopic/", r::deleteTopic);
		s.route("/mapi/praise/", r::praise);
		s.route("/mapi_topic/getTopicPraise", r::praiseUsers);
		s.route("/mapi/comment/", r::comment);
		s.route("/mapi_topic/getTopicCommentList", r::commentList);
		s.route("/attachment/put/", r::putAttachments);
		s.route(ATT_GET, r::getAttachment);
		s.route("/api_group/getTeacherClassList", r::teacherClasses);
		s.route("/mapi_topic/getTopicSubjectList", r::subjects);
		s.route("/mapi_user/getSystemHonorList", r::honors);
		s.route("/mapi_user/getClassHonorList", r::classHonors);
		s.route("/mapi_user/getActiveSxActivityList", r::activities);
	}

	private final BackendServer server;
	private final Store store;
	private final Map<String, Long> lastIds = new HashMap<>();

	private CircleRoutes(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	// ---------------------------- topics ----------------------------

	/**
	 * The topics of groupId the caller may see, newest first, one page ("pageIndex" from 0,
	 * "pageSize"): "list" and "totalRecordCount". "type" 0 is every kind, 1 homework, 2 notices, else that topictype;
	 * "isMy" 1 keeps the caller's own.
	 */
	private JsonObject topicList(Call c) {
		JsonObject me = c.user();
		String gid = c.need("groupId");
		if (!memberOf(me, gid)) {
			throw new ApiError(BackendServer.ERR_PARAM, "不是该班级成员");
		}
		// the list kinds of the circle's pages: 1 homework (topictype 2), 2 notices (topictype 1)
		int type = intParam(c, "type", 0);
		type = type == 1 ? 2 : type == 2 ? 1 : type;
		boolean mine = intParam(c, "isMy", 0) == 1;
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject t : store.all("topics")) {
			if (contains(t.getAsJsonArray("groupIds"), gid)
					&& (type == 0 || t.get("topictype").getAsInt() == type)
					&& (!mine || t.get("authorUid").equals(me.get("id")))) {
				found.add(t);
			}
		}
		found.sort(Comparator.comparingLong((JsonObject t) -> t.get("createTs").getAsLong())
				.thenComparingLong(t -> t.get("id").getAsLong()).reversed());
		int size = Math.max(1, intParam(c, "pageSize", 20));
		int from = Math.max(0, intParam(c, "pageIndex", 0)) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			list.add(topicJson(me, found.get(i)));
		}
		JsonObject o = BackendServer.under("list", list);
		o.addProperty("totalRecordCount", found.size());
		return o;
	}

	/**
	 * A new topic in each of "groupid" (comma-separated; the caller must be in each) with its
	 * text and "attach": upload replies joined by "***". Answers "topicid".
	 */
	private JsonObject createTopic(Call c) {
		JsonObject me = c.user();
		JsonArray gids = new JsonArray();
		for (String gid : c.need("groupid").split(",")) {
			if (!memberOf(me, gid.trim())) {
				throw new ApiError(BackendServer.ERR_PARAM, "不是该班级成员");
			}
			gids.add(gid.trim());
		}
		JsonArray attaches = attaches(c.param("attach"));
		if (c.param("content") == null && c.param("title") == null && c.param("award") == null
				&& attaches.size() == 0) {
			throw new ApiError(BackendServer.ERR_PARAM, "内容不能为空");
		}
		JsonObject t = new JsonObject();
		t.add("groupIds", gids);
		t.add("authorUid", me.get("id"));
		t.addProperty("topictype", intParam(c, "topictype", 0));
		t.addProperty("subject", intParam(c, "subject", 0));
		t.addProperty("title", nonNull(c.param("title")));
		t.addProperty("content", nonNull(c.param("content")));
		t.addProperty("award", nonNull(c.param("award")));
		t.addProperty("honorId", intParam(c, "honorId", 0));
		t.addProperty("createTs", System.currentTimeMillis() / 1000);
		t.add("attaches", attaches);
		t.add("praises", new JsonArray());
		long id = nextId("topics");
		store.put("topics", id, t);
		JsonObject o = new JsonObject();
		o.addProperty("topicid", id);
		return o;
	}

	/**
	 * A publish account's message "mid" forwarded into class "groupid": a post of the caller's
	 * "message" and the message's title and link. Answers "topicid".
	 */
	private JsonObject forward(Call c) {
		JsonObject m = store.get("pubMessages", c.need("mid"));
		if (m == null) {
			throw new ApiError(BackendServer.ERR_PARAM, "消息不存在");
		}
		c.params.put("content", (c.need("message") + "\n" + m.get("title").getAsString() + " "
				+ m.get("link").getAsString()).trim());
		return createTopic(c);
	}

	/** Only the author deletes a topic; its comments go with it. */
	private JsonObject deleteTopic(Call c) {
		JsonObject me = c.user();
		JsonObject t = topic(c.rest);
		if (!t.get("authorUid").equals(me.get("id"))) {
			throw new ApiError(BackendServer.ERR_PARAM, "只能删除自己发布的内容");
		}
		store.remove("topics", c.rest);
		for (JsonObject cm : store.all("comments")) {
			if (cm.get("topicId").getAsString().equals(c.rest)) {
				store.remove("comments", cm.get("id").getAsString());
			}
		}
		return new JsonObject();
	}

	/** "isPraise" 1 adds the caller's praise (once), 0 takes it back. */
	private JsonObject praise(Call c) {
		JsonObject me = c.user();
		JsonObject t = visible(me, topic(c.rest)).deepCopy();
		JsonArray praises = t.getAsJsonArray("praises");
		praises.remove(me.get("id"));
		if (intParam(c, "isPraise", 1) == 1) {
			praises.add(me.get("id"));
		}
		store.put("topics", c.rest, t);
		return new JsonObject();
	}

	/**
	 * "data": {list: [{user_id, user_name}], totalRecordCount}: with "reverse" 0 those who praised
	 * (read) the topic, in praise order; with 1 the other members of its groups, who have not.
	 */
	private JsonObject praiseUsers(Call c) {
		JsonObject t = visible(c.user(), topic(c.need("topicId")));
		List<JsonElement> uids = new ArrayList<>();
		if (intParam(c, "reverse", 0) == 0) {
			t.getAsJsonArray("praises").forEach(uids::add);
		} else {
			for (JsonObject u : store.all("users")) {
				boolean inGroup = false;
				for (JsonElement g : t.getAsJsonArray("groupIds")) {
					inGroup |= memberOf(u, g.getAsString());
				}
				if (inGroup && !u.get("id").equals(t.get("authorUid"))
						&& !t.getAsJsonArray("praises").contains(u.get("id"))) {
					uids.add(u.get("id"));
				}
			}
		}
		JsonArray list = new JsonArray();
		for (JsonElement uid : uids) {
			JsonObject u = store.get("users", uid.getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("user_id", uid.getAsString());
			o.add("user_name", u.get("name"));
			list.add(o);
		}
		JsonObject data = BackendServer.under("list", list);
		data.addProperty("totalRecordCount", list.size());
		return BackendServer.under("data", data);
	}

	/** A comment on the topic, "replyto" the uid answered (0: none), with "comment" and "attach". */
	private JsonObject comment(Call c) {
		JsonObject me = c.user();
		visible(me, topic(c.rest));
		JsonArray attaches = attaches(c.param("attach"));
		if (c.param("comment") == null && attaches.size() == 0) {
			throw new ApiError(BackendServer.ERR_PARAM, "评论内容不能为空");
		}
		JsonObject cm = new JsonObject();
		cm.addProperty("topicId", c.rest);
		cm.add("senderUid", me.get("id"));
		cm.addProperty("replytoUid", intParam(c, "replyto", 0));
		cm.addProperty("content", nonNull(c.param("comment")));
		cm.addProperty("createTs", System.currentTimeMillis() / 1000);
		cm.add("attaches", attaches);
		store.put("comments", nextId("comments"), cm);
		return new JsonObject();
	}

	/** The topic's comments, oldest first, one page: "list" and "totalRecordCount". */
	private JsonObject commentList(Call c) {
		String tid = c.need("topicId");
		visible(c.user(), topic(tid));
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject cm : store.all("comments")) {
			if (cm.get("topicId").getAsString().equals(tid)) {
				found.add(cm);
			}
		}
		found.sort(Comparator.comparingLong(cm -> cm.get("id").getAsLong()));
		int size = Math.max(1, intParam(c, "pageSize", 20));
		int from = Math.max(0, intParam(c, "pageIndex", 0)) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			JsonObject cm = found.get(i);
			JsonObject o = new JsonObject();
			o.add("id", cm.get("id"));
			o.add("sender", userBase(cm.get("senderUid").getAsString()));
			// the app reads "replyto" on every comment: uid 0 for a plain one
			JsonObject none = new JsonObject();
			none.addProperty("uid", 0);
			o.add("replyto", cm.get("replytoUid").getAsLong() != 0 ? userBase(cm.get("replytoUid").getAsString()) : none);
			o.add("content", cm.get("content"));
			o.add("createTs", cm.get("createTs"));
			o.add("attaches", cm.get("attaches"));
			list.add(o);
		}
		JsonObject o = BackendServer.under("list", list);
		o.addProperty("totalRecordCount", found.size());
		return o;
	}

	private JsonObject topic(String id) {
		JsonObject t = store.get("topics", id);
		if (t == null) {
			throw new ApiError(BackendServer.ERR_PARAM, "内容不存在或已删除");
		}
		return t;
	}

	private static JsonObject visible(JsonObject me, JsonObject t) {
		for (JsonElement g : t.getAsJsonArray("groupIds")) {
			if (memberOf(me, g.getAsString())) {
				return t;
			}
		}
		throw new ApiError(BackendServer.ERR_PARAM, "不是该班级成员");
	}

	/** The topic as the app reads it (TopicV2), seen by me. */
	private JsonObject topicJson(JsonObject me, JsonObject t) {
		visible(me, t);
		JsonObject o = new JsonObject();
		o.addProperty("id", t.get("id").getAsLong());
		JsonObject author = store.get("users", t.get("authorUid").getAsString());
		o.add("author", BackendServer.userJson(author));
		String subject = "";
		for (JsonObject s : store.all("subjects")) {
			if (s.get("value").getAsInt() == t.get("subject").getAsInt()) {
				subject = s.get("title").getAsString();
			}
		}
		o.addProperty("subjectTitle", subject);
		o.add("content", t.get("content"));
		o.add("createTs", t.get("createTs"));
		o.addProperty("editable", t.get("authorUid").equals(me.get("id")));
		int comments = 0;
		for (JsonObject cm : store.all("comments")) {
			comments += cm.get("topicId").getAsString().equals(t.get("id").getAsString()) ? 1 : 0;
		}
		o.addProperty("commentCount", comments);
		o.addProperty("praiseCount", t.getAsJsonArray("praises").size());
		o.addProperty("isIPraised", t.getAsJsonArray("praises").contains(me.get("id")));
		o.add("topictype", t.get("topictype"));
		o.add("subject", t.get("subject"));
		o.addProperty("recommend", 0);
		JsonObject honor = t.get("honorId").getAsLong() > 0 ? store.get("honors", t.get("honorId").getAsString()) : null;
		o.addProperty("honorIconUrl", honor != null ? honor.get("icon").getAsString() : "");
		o.add("attaches", t.get("attaches"));
		return o;
	}

	private JsonObject userBase(String uid) {
		JsonObject u = store.get("users", uid);
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.get("id").getAsLong());
		o.add("name", u.get("name"));
		o.add("avatar", u.get("avatar"));
		return o;
	}

	// ---------------------------- attachments ----------------------------

	/**
	 * Stores the files attach1, attach2, ... of the upload; "ret" "OK" and "data": per file
	 * [field, success, name, size, fileId, url, content type, extension, error]. The url is the
	 * file's key, ending in "..", under which every variant (key + "mmlogo", "big", ...) is served.
	 */
	private JsonObject putAttachments(Call c) {
		JsonObject me = c.user();
		// the path is /attachment/put/<authType>/<group>/<uid>
		if (!c.rest.substring(c.rest.lastIndexOf('/') + 1).equals(me.get("id").getAsString())) {
			throw new ApiError(BackendServer.ERR_AUTH, "上传用户不符");
		}
		JsonArray data = new JsonArray();
		for (int i = 1; c.files.containsKey("attach" + i); i++) {
			String field = "attach" + i;
			String name = c.fileNames.get(field);
			int dot = name.lastIndexOf('.');
			String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
			byte[] bytes = c.files.get(field);
			String id = server.key();
			JsonObject a = new JsonObject();
			a.addProperty("name", name);
			a.addProperty("ext", ext);
			a.addProperty("type", contentType(ext));
			a.addProperty("data", Base64.getEncoder().encodeToString(bytes));
			store.put("attachments", id, a);
			JsonArray r = new JsonArray();
			r.add(field);
			r.add(bytes.length > 0);
			r.add(name);
			r.add(bytes.length);
			r.add(id);
			r.add(c.base + ATT_GET + id + "..");
			r.add(contentType(ext));
			r.add(ext);
			r.add(bytes.length > 0 ? "" : "文件为空");
			data.add(r);
		}
		JsonObject o = new JsonObject();
		o.addProperty("ret", "OK");
		o.add("data", data);
		return o;
	}

	/** The stored bytes of an attachment key or any of its variants ("<id>..<variant>"). */
	private JsonObject getAttachment(Call c) {
		int end = c.rest.indexOf("..");
		JsonObject a = end < 0 ? null : store.get("attachments", c.rest.substring(0, end));
		if (a == null) {
			throw new ApiError(404, "no such attachment");
		}
		c.rawReply = Base64.getDecoder().decode(a.get("data").getAsString());
		c.rawType = a.get("type").getAsString();
		return new JsonObject();
	}

	/**
	 * A topic's attaches from the upload replies: grouped by kind (attachType 0 file, 1 image
	 * with its size, 2 audio, 4 video), each {attachType, list: [{url, name, ...}]}.
	 */
	private JsonArray attaches(String joined) {
		JsonArray groups = new JsonArray();
		if (joined == null) {
			return groups;
		}
		for (String raw : joined.split("\\*\\*\\*")) {
			if (raw.isEmpty()) {
				continue;
			}
			JsonArray r = JsonParser.parseString(raw).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonArray();
			String ext = r.get(7).getAsString().toLowerCase(Locale.ROOT);
			String type = contentType(ext);
			int kind = type.startsWith("image/") ? 1 : type.startsWith("audio/") ? 2 : type.startsWith("video/") ? 4 : 0;
			JsonObject item = new JsonObject();
			item.add("url", r.get(5));
			item.add("name", r.get(2));
			if (kind == 1) {
				JsonObject a = store.get("attachments", r.get(4).getAsString());
				BufferedImage img = a == null ? null : image(Base64.getDecoder().decode(a.get("data").getAsString()));
				item.addProperty("width", img == null ? 0 : img.getWidth());
				item.addProperty("height", img == null ? 0 : img.getHeight());
			}
			JsonObject group = null;
			for (JsonElement g : groups) {
				if (g.getAsJsonObject().get("attachType").getAsInt() == kind) {
					group = g.getAsJsonObject();
				}
			}
			if (group == null) {
				group = new JsonObject();
				group.addProperty("attachType", kind);
				group.add("list", new JsonArray());
				groups.add(group);
			}
			group.getAsJsonArray("list").add(item);
		}
		return groups;
	}

	private static BufferedImage image(byte[] bytes) {
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}

	private static String contentType(String ext) {
		switch (ext) {
			case "jpg":
			case "jpeg":
				return "image/jpeg";
			case "png":
				return "image/png";
			case "gif":
				return "image/gif";
			case "amr":
				return "audio/amr";
			case "mp3":
				return "audio/mpeg";
			case "aac":
			case "m4a":
				return "audio/aac";
			case "mp4":
				return "video/mp4";
			case "3gp":
				return "video/3gpp";
			default:
				return "application/octet-stream";
		}
	}

	// ---------------------------- classes ----------------------------

	/** "data": {list: [{groupId, className}]}: the classes the caller teaches in. */
	private JsonObject teacherClasses(Call c) {
		JsonArray list = new JsonArray();
		for (JsonElement m : c.user().getAsJsonArray("groups")) {
			JsonObject member = m.getAsJsonObject();
			JsonObject g = store.get("groups", member.get("groupId").getAsString());
			if (g != null && g.get("groupType").getAsInt() == 3 && member.get("memberType").getAsInt() >= 1) {
				JsonObject o = new JsonObject();
				o.addProperty("groupId", g.get("id").getAsLong());
				o.add("className", g.get("alias"));
				list.add(o);
			}
		}
		return BackendServer.under("data", BackendServer.under("list", list));
	}

	/** "data": {list: [{title, value}]}: the subjects a post may be about. */
	private JsonObject subjects(Call c) {
		if (!memberOf(c.user(), c.need("groupId"))) {
			throw new ApiError(BackendServer.ERR_PARAM, "不是该班级成员");
		}
		JsonArray list = new JsonArray();
		for (JsonObject s : store.all("subjects")) {
			JsonObject o = new JsonObject();
			o.add("title", s.get("title"));
			o.add("value", s.get("value"));
			list.add(o);
		}
		return BackendServer.under("data", BackendServer.under("list", list));
	}

	// ---------------------------- honours and activities ----------------------------

	/** "list": [{id, name, icon}]: the honours a teacher may award. */
	private JsonObject honors(Call c) {
		c.user();
		JsonArray list = new JsonArray();
		for (JsonObject h : store.all("honors")) {
			JsonObject o = new JsonObject();
			o.add("id", h.get("id"));
			o.add("name", h.get("name"));
			o.add("icon", h.get("icon"));
			list.add(o);
		}
		return BackendServer.under("list", list);
	}

	/**
	 * "list": one page of the students of "groupId" with how often the class's honour topics
	 * awarded them a praise (an honour of value 1) or a criticism (-1), and the last one's time;
	 * most praised first.
	 */
	private JsonObject classHonors(Call c) {
		String gid = c.need("groupId");
		if (!memberOf(c.user(), gid)) {
			throw new ApiError(BackendServer.ERR_PARAM, "不是该班级成员");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject st : store.all("students")) {
			if (!st.get("groupId").getAsString().equals(gid)) {
				continue;
			}
			int praise = 0;
			int criticize = 0;
			long ts = 0;
			for (JsonObject t : store.all("topics")) {
				JsonObject honor = t.get("honorId").getAsLong() > 0 ? store.get("honors", t.get("honorId").getAsString()) : null;
				if (honor == null || !contains(t.getAsJsonArray("groupIds"), gid)
						|| !java.util.Arrays.asList(t.get("award").getAsString().split(",")).contains(st.get("id").getAsString())) {
					continue;
				}
				if (honor.get("value").getAsInt() < 0) {
					criticize++;
				} else {
					praise++;
				}
				ts = Math.max(ts, t.get("createTs").getAsLong());
			}
			JsonObject student = new JsonObject();
			student.addProperty("uid", st.get("id").getAsLong());
			student.add("name", st.get("uname"));
			student.add("avatar", st.get("avatar"));
			JsonObject o = new JsonObject();
			o.add("student", student);
			o.addProperty("praiseCount", praise);
			o.addProperty("criticizeCount", criticize);
			o.addProperty("ts", ts);
			rows.add(o);
		}
		rows.sort(Comparator.comparingInt((JsonObject o) -> o.get("praiseCount").getAsInt())
				.thenComparingLong(o -> o.get("ts").getAsLong()).reversed());
		return BackendServer.under("list", page(c, rows));
	}

	/** "list": [{id, name}]: one page of the activities still running, to tag a post with. */
	private JsonObject activities(Call c) {
		c.user();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : store.all("activities")) {
			if (a.get("active").getAsBoolean()) {
				JsonObject o = new JsonObject();
				o.add("id", a.get("id"));
				o.add("name", a.get("name"));
				rows.add(o);
			}
		}
		return BackendServer.under("list", page(c, rows));
	}

	/** The rows of page "pageIndex" (from 0) of "pageSize". */
	private static JsonArray page(Call c, List<JsonObject> rows) {
		int size = Math.max(1, intParam(c, "pageSize", 20));
		int from = Math.max(0, intParam(c, "pageIndex", 0)) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			list.add(rows.get(i));
		}
		return list;
	}

	// ---------------------------- helpers ----------------------------

	private static boolean memberOf(JsonObject user, String gid) {
		for (JsonElement m : user.getAsJsonArray("groups")) {
			if (m.getAsJsonObject().get("groupId").getAsString().equals(gid)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JsonArray ids, String id) {
		for (JsonElement e : ids) {
			if (e.getAsString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** A new id of the kind: above every stored one and every one given before (deleted ids stay used). */
	private synchronized long nextId(String kind) {
		long max = lastIds.getOrDefault(kind, 0L);
		for (JsonObject o : store.all(kind)) {
			max = Math.max(max, o.get("id").getAsLong());
		}
		lastIds.put(kind, max + 1);
		return max + 1;
	}

	private static int intParam(Call c, String name, int dflt) {
		String v = c.param(name);
		return v == null ? dflt : Integer.parseInt(v.trim());
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
