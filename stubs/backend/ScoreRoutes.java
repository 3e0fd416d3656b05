package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's score endpoints (/mapi_score/*). Kinds: "scoreReports" (a class's score sheet:
 * groupId, ownerUid, name, maxScore, date in seconds, courseType, testType, levelDef, joinAnaly,
 * createTs, complete, scores {student uid: score, -1 for none}), "scoreMsgs" (a score sent to a
 * student's parents: uid, reportId, senderUid, createTs, message, sendType) and
 * "scoreCommentTemplates" (id, content). A class's teachers (members of another type than 0) write
 * its sheets, its members read them; a sheet is listed once its scores are saved as complete.
 */
class ScoreRoutes {
	private final BackendServer server;

	private ScoreRoutes(BackendServer server) {
		this.server = server;
	}

	static void register(BackendServer s) {
		ScoreRoutes r = new ScoreRoutes(s);
		s.route("/mapi_score/ceReport", r::createReport);
		s.route("/mapi_score/setScoreOfReport", r::setScores);
		s.route("/mapi_score/getReportDetail", r::reportDetail);
		s.route("/mapi_score/getReportList", r::reportList);
		s.route("/mapi_score/sendScore", r::sendScore);
		s.route("/mapi_score/getCommentTemplateList", c -> {
			c.user();
			JsonArray list = new JsonArray();
			for (JsonObject t : r.store().all("scoreCommentTemplates")) {
				JsonObject o = new JsonObject();
				o.addProperty("id", t.get("id").getAsLong());
				o.add("content", t.get("content"));
				list.add(o);
			}
			return BackendServer.under("list", list);
		});
		s.route("/mapi_score/getStudentScoreSummary", r::studentSummary);
		s.route("/mapi_score/getStudentScoreMsgList", r::studentMessages);
	}

	private Store store() {
		return server.store;
	}

	/**
	 * Creates a sheet ("id" 0 or absent) or changes the caller's own: name, maxScore (above 0), date,
	 * courseType, testType, levelDef (a JSON array), joinAnaly, for the class groupId; answers its "id".
	 */
	private JsonObject createReport(BackendServer.Call c) {
		JsonObject me = c.user();
		String groupId = c.need("groupId");
		checkTeacher(me, groupId);
		int maxScore = number(c.need("maxScore"));
		if (maxScore <= 0) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "满分不正确");
		}
		JsonElement levels = JsonParser.parseString(c.need("levelDef"));
		if (!levels.isJsonArray() || levels.getAsJsonArray().size() == 0) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "缺少成绩等级");
		}
		JsonObject r;
		String id = c.param("id");
		if (id == null || "0".equals(id)) {
			r = new JsonObject();
			id = String.valueOf(nextId("scoreReports"));
			r.addProperty("ownerUid", me.get("id").getAsString());
			r.addProperty("createTs", System.currentTimeMillis() / 1000);
			r.addProperty("complete", false);
			r.add("scores", new JsonObject());
		} else {
			r = ownReport(me, id).deepCopy();
		}
		r.addProperty("groupId", groupId);
		r.addProperty("name", c.need("name"));
		r.addProperty("maxScore", maxScore);
		r.addProperty("date", c.param("date") == null ? 0 : Long.parseLong(c.param("date")));
		r.addProperty("courseType", c.param("courseType") == null ? 0 : number(c.param("courseType")));
		r.addProperty("testType", c.param("testType") == null ? 0 : number(c.param("testType")));
		r.add("levelDef", levels);
		r.addProperty("joinAnaly", c.param("joinAnaly") == null ? "" : c.param("joinAnaly"));
		store().put("scoreReports", id, r);
		JsonObject o = new JsonObject();
		o.addProperty("id", Long.parseLong(id));
		return o;
	}

	/**
	 * Sets the scores (a JSON array of {uid, score}) of the caller's sheet reportId: each from 0 to
	 * the full mark, or -1 for none, for a student of its class; "isComplete" 1 completes the sheet.
	 */
	private JsonObject setScores(BackendServer.Call c) {
		JsonObject r = ownReport(c.user(), c.need("reportId")).deepCopy();
		List<String> students = studentIds(r.get("groupId").getAsString());
		JsonObject scores = r.getAsJsonObject("scores");
		for (JsonElement e : JsonParser.parseString(c.need("scores")).getAsJsonArray()) {
			JsonObject s = e.getAsJsonObject();
			String uid = s.get("uid").getAsString();
			double score = s.get("score").getAsDouble();
			if (!students.contains(uid)) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "学生不在本班");
			}
			if (score != -1 && (score < 0 || score > r.get("maxScore").getAsInt())) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "成绩超出范围");
			}
			scores.addProperty(uid, score);
		}
		if ("1".equals(c.param("isComplete"))) {
			r.addProperty("complete", true);
		}
		store().put("scoreReports", r.get("id").getAsString(), r);
		return new JsonObject();
	}

	/** The sheet "id" with a score row for each student of its class, for a member of the class. */
	private JsonObject reportDetail(BackendServer.Call c) {
		JsonObject r = report(c.need("id"));
		checkMember(c.user(), r.get("groupId").getAsString());
		return reportJson(r, true);
	}

	/**
	 * The complete sheets of class groupId as "list" with "totalRecordCount": of courseType and
	 * testType (0: any), filterSType 1 newest first (also 0), 2 oldest first, 3 this month's; the page
	 * pageIndex (from 0) of pageSize.
	 */
	private JsonObject reportList(BackendServer.Call c) {
		String groupId = c.need("groupId");
		checkMember(c.user(), groupId);
		int course = c.param("courseType") == null ? 0 : number(c.param("courseType"));
		int test = c.param("testType") == null ? 0 : number(c.param("testType"));
		int filter = c.param("filterSType") == null ? 0 : number(c.param("filterSType"));
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		long monthStart = month.getTimeInMillis() / 1000;
		month.add(Calendar.MONTH, 1);
		long monthEnd = month.getTimeInMillis() / 1000;

		List<JsonObject> found = new ArrayList<>();
		for (JsonObject r : store().all("scoreReports")) {
			long date = r.get("date").getAsLong();
			if (r.get("groupId").getAsString().equals(groupId) && r.get("complete").getAsBoolean()
					&& (course == 0 || r.get("courseType").getAsInt() == course)
					&& (test == 0 || r.get("testType").getAsInt() == test)
					&& (filter != 3 || (date >= monthStart && date < monthEnd))) {
				found.add(r);
			}
		}
		Comparator<JsonObject> byDate = Comparator.comparingLong((JsonObject r) -> r.get("date").getAsLong())
				.thenComparingLong(r -> r.get("id").getAsLong());
		found.sort(filter == 2 ? byDate : byDate.reversed());
		JsonArray list = new JsonArray();
		for (JsonObject r : page(found, c)) {
			list.add(reportJson(r, false));
		}
		JsonObject o = BackendServer.under("list", list);
		o.addProperty("totalRecordCount", found.size());
		return o;
	}

	/**
	 * Sends the scores of the caller's sheet reportId to the parents of the students uids
	 * (comma-separated; each must have a score), over sendType 1 class board, 2 phone, 3 showcase,
	 * with the comment if any: one score message per student.
	 */
	private JsonObject sendScore(BackendServer.Call c) {
		JsonObject me = c.user();
		JsonObject r = ownReport(me, c.need("reportId"));
		int sendType = number(c.need("sendType"));
		if (sendType < 1 || sendType > 3) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "发送方式不正确");
		}
		List<String> students = studentIds(r.get("groupId").getAsString());
		List<String> uids = new ArrayList<>();
		for (String uid : c.need("uids").split(",")) {
			uid = uid.trim();
			JsonElement score = r.getAsJsonObject("scores").get(uid);
			if (!students.contains(uid)) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "学生不在本班");
			}
			if (score == null || score.getAsDouble() < 0) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM,
						store().get("students", uid).get("uname").getAsString() + "没有成绩");
			}
			uids.add(uid);
		}
		for (String uid : uids) {
			double score = r.getAsJsonObject("scores").get(uid).getAsDouble();
			String text = r.get("name").getAsString() + "：" + (score == Math.rint(score) ? String.valueOf((long) score)
					: String.valueOf(score)) + "分" + (c.param("comment") == null ? "" : "。" + c.param("comment"));
			JsonObject m = new JsonObject();
			m.addProperty("uid", uid);
			m.add("reportId", r.get("id"));
			m.add("senderUid", me.get("id"));
			m.addProperty("createTs", System.currentTimeMillis() / 1000);
			m.addProperty("message", text);
			m.addProperty("sendType", sendType);
			store().put("scoreMsgs", nextId("scoreMsgs"), m);
		}
		return new JsonObject();
	}

	/**
	 * How often the student uid reached each level, over the complete sheets with a score of theirs,
	 * as "levels": [{name, count}] in the sheets' order of levels.
	 */
	private JsonObject studentSummary(BackendServer.Call c) {
		c.user();
		String uid = c.need("uid");
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JsonObject r : store().all("scoreReports")) {
			JsonElement score = r.getAsJsonObject("scores").get(uid);
			if (r.get("complete").getAsBoolean() && score != null && score.getAsDouble() >= 0) {
				JsonArray levels = r.getAsJsonArray("levelDef");
				for (JsonElement l : levels) {
					counts.putIfAbsent(l.getAsJsonObject().get("name").getAsString(), 0);
				}
				String level = level(score.getAsDouble(), levels);
				if (level != null) {
					counts.merge(level, 1, Integer::sum);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("name", e.getKey());
			o.addProperty("count", e.getValue());
			list.add(o);
		}
		return BackendServer.under("levels", list);
	}

	/** The score messages of the student uid, newest first, as "list" with "totalRecordCount"; paged. */
	private JsonObject studentMessages(BackendServer.Call c) {
		c.user();
		String uid = c.need("uid");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject m : store().all("scoreMsgs")) {
			if (m.get("uid").getAsString().equals(uid)) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTs").getAsLong())
				.thenComparingLong(m -> m.get("id").getAsLong()).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject m : page(found, c)) {
			JsonObject o = new JsonObject();
			o.add("sender", user(m.get("senderUid").getAsString()));
			o.add("createTs", m.get("createTs"));
			o.add("message", m.get("message"));
			list.add(o);
		}
		JsonObject o = BackendServer.under("list", list);
		o.addProperty("totalRecordCount", found.size());
		return o;
	}

	/**
	 * The level of the score, the first of levels that holds it (the rule of the app's
	 * ScoreBasicReport.getScoreName): max -1 from min up, min -1 below max, else min to max both
	 * included; null when none does.
	 */
	private static String level(double score, JsonArray levels) {
		for (JsonElement e : levels) {
			JsonObject l = e.getAsJsonObject();
			int min = l.get("min").getAsInt();
			int max = l.get("max").getAsInt();
			if ((max == -1 && score >= min) || (max != -1 && min == -1 && score < max)
					|| (max != -1 && min != -1 && min <= score && score <= max)) {
				return l.get("name").getAsString();
			}
		}
		return null;
	}

	/** The sheet as the app reads a ScoreReport (its basic info flat on it). */
	private JsonObject reportJson(JsonObject r, boolean withScores) {
		JsonObject o = new JsonObject();
		o.addProperty("id", r.get("id").getAsLong());
		o.addProperty("classId", r.get("groupId").getAsLong());
		for (String field : new String[] {"name", "maxScore", "date", "courseType", "testType", "joinAnaly", "createTs"}) {
			o.add(field, r.get(field));
		}
		o.add("levelDef", r.get("levelDef").deepCopy());
		o.add("ownerUser", user(r.get("ownerUid").getAsString()));
		if (withScores) {
			JsonArray scores = new JsonArray();
			for (JsonObject student : store().all("students")) {
				if (student.get("groupId").getAsString().equals(r.get("groupId").getAsString())) {
					JsonElement score = r.getAsJsonObject("scores").get(student.get("id").getAsString());
					JsonObject s = new JsonObject();
					s.addProperty("uid", student.get("id").getAsLong());
					s.addProperty("score", score == null ? -1 : score.getAsDouble());
					JsonObject u = new JsonObject();
					u.addProperty("uid", student.get("id").getAsLong());
					u.add("name", student.get("uname"));
					u.add("avatar", student.get("avatar"));
					s.add("student", u);
					scores.add(s);
				}
			}
			o.add("scores", scores);
		}
		return o;
	}

	private JsonObject user(String uid) {
		JsonObject u = store().get("users", uid);
		JsonObject o = new JsonObject();
		o.addProperty("uid", Long.parseLong(uid));
		o.add("name", u.get("name"));
		o.add("avatar", u.get("avatar"));
		return o;
	}

	private JsonObject report(String id) {
		JsonObject r = store().get("scoreReports", id);
		if (r == null) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "成绩单不存在");
		}
		return r;
	}

	/** The sheet, when the caller is a teacher of its class. */
	private JsonObject ownReport(JsonObject me, String id) {
		JsonObject r = report(id);
		checkTeacher(me, r.get("groupId").getAsString());
		return r;
	}

	private static JsonObject membership(JsonObject user, String groupId) {
		for (JsonElement m : user.getAsJsonArray("groups")) {
			if (m.getAsJsonObject().get("groupId").getAsString().equals(groupId)) {
				return m.getAsJsonObject();
			}
		}
		return null;
	}

	private static void checkMember(JsonObject user, String groupId) {
		if (membership(user, groupId) == null) {
			throw new BackendServer.ApiError(BackendServer.ERR_AUTH, "不是本班成员");
		}
	}

	private static void checkTeacher(JsonObject user, String groupId) {
		JsonObject m = membership(user, groupId);
		if (m == null || m.get("memberType").getAsInt() == 0) {
			throw new BackendServer.ApiError(BackendServer.ERR_AUTH, "不是本班老师");
		}
	}

	private List<String> studentIds(String groupId) {
		List<String> ids = new ArrayList<>();
		for (JsonObject s : store().all("students")) {
			if (s.get("groupId").getAsString().equals(groupId)) {
				ids.add(s.get("id").getAsString());
			}
		}
		return ids;
	}

	private long nextId(String kind) {
		long max = 0;
		for (JsonObject o : store().all(kind)) {
			max = Math.max(max, o.get("id").getAsLong());
		}
		return max + 1;
	}

	/** The page "pageIndex" (from 0) of "pageSize" (20 when absent) of the list. */
	private static <T> List<T> page(List<T> list, BackendServer.Call c) {
		int index = c.param("pageIndex") == null ? 0 : number(c.param("pageIndex"));
		int size = c.param("pageSize") == null ? 20 : number(c.param("pageSize"));
		int from = Math.min(list.size(), index * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "参数不正确：" + text);
		}
	}
}
