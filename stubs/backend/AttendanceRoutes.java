package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in's attendance (/ischoolsignin/*), congestion check (/api_actions/getActions,
 * /api_group/getUserSchoolList) and safe moment's push switch (get/setSwitchStatus) endpoints
 * (its entries are SchoolRoutes' /ischoolapi/getNotify). Kinds: "signinClasses" (a class group's code in the
 * sign-in system: id = the group's id, classSid), "signins" (one person's day at the gate: uid,
 * groupId, day "yyyy-MM-dd", signin and signout "HH:mm" or "" for none, abnormal, remark), "leaves"
 * (a leave asked for: uid, groupId, start and stop in seconds, type, comment, createTs) and
 * "actions" (a school's congestion check records: sid, type, mtext, atime "yyyy-MM-dd HH:mm:ss",
 * image) and "ischoolSwitches" (a device's push switch: id = the device
 * id, ischool "on"/"off", "on" when unset). Days are the server's local days, as the app's.
 */
class AttendanceRoutes {
	private static final long DAY = 24 * 3600;
	private static final int ACTIONS_PAGE = 20;

	private final BackendServer server;
	private long lastLeaveId;

	private AttendanceRoutes(BackendServer server) {
		this.server = server;
	}

	static void register(BackendServer s) {
		AttendanceRoutes r = new AttendanceRoutes(s);
		s.route("/ischoolsignin/getClassList", r::classList);
		s.route("/ischoolsignin/getClassSignin", r::classSignins);
		s.route("/ischoolsignin/getMySignin", c -> r.memberSignins(c, c.uid()));
		s.route("/ischoolsignin/getMemberSignin", c -> {
			c.user();
			return r.memberSignins(c, c.need("uid"));
		});
		s.route("/ischoolsignin/askForLeave", r::askForLeave);
		s.route("/api_group/getUserSchoolList", r::schoolList);
		s.route("/api_actions/getActions", r::actions);
		s.route("/ischoolapi/getSwitchStatus", c -> {
			c.user();
			JsonObject sw = r.store().get("ischoolSwitches", c.need("deviceId"));
			JsonObject o = new JsonObject();
			o.addProperty("ischool", sw != null ? sw.get("ischool").getAsString() : "on");
			return BackendServer.under("data", o);
		});
		s.route("/ischoolapi/setSwitchStatus", c -> {
			c.user();
			String status = c.need("ischool");
			if (!"on".equals(status) && !"off".equals(status)) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "状态不正确");
			}
			JsonObject sw = new JsonObject();
			sw.addProperty("ischool", status);
			r.store().put("ischoolSwitches", c.need("deviceId"), sw);
			return new JsonObject();
		});
	}

	private Store store() {
		return server.store;
	}

	/** "schoolid": the school's classes as "list" of {classid, classsid, class_name, nj, bj}. */
	private JsonObject classList(BackendServer.Call c) {
		c.user();
		String school = c.need("schoolid");
		JsonArray list = new JsonArray();
		for (JsonObject g : sorted(store().all("groups"))) {
			if (!school.equals(string(g, "upstreamid"))) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("classid", g.get("id").getAsLong());
			JsonObject code = store().get("signinClasses", g.get("id").getAsString());
			o.addProperty("classsid", code != null ? code.get("classSid").getAsString() : "");
			o.add("class_name", g.get("alias"));
			o.addProperty("nj", g.has("nianji") ? g.get("nianji").getAsInt() : 0);
			o.addProperty("bj", g.has("banji") ? g.get("banji").getAsInt() : 0);
			list.add(o);
		}
		return BackendServer.under("list", list);
	}

	/**
	 * One day ("date" yyyy-MM-dd) of a class ("classid", or its code "classSid"): a row per student
	 * {uname, date, signin, signout, abnormal, remark}; a student on leave that day has the leave as
	 * remark, one with no sign-in is abnormal ("未签到").
	 */
	private JsonObject classSignins(BackendServer.Call c) {
		c.user();
		String groupId = c.param("classid");
		if (groupId == null) {
			String sid = c.need("classSid");
			for (JsonObject code : store().all("signinClasses")) {
				if (sid.equals(code.get("classSid").getAsString())) {
					groupId = code.get("id").getAsString();
				}
			}
			if (groupId == null) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "班级不存在");
			}
		}
		String day = c.need("date");
		long dayStart = seconds(day, "00:00");
		JsonArray list = new JsonArray();
		for (JsonObject s : sorted(store().all("students"))) {
			if (!groupId.equals(string(s, "groupId"))) {
				continue;
			}
			JsonObject row = dayRow(s.get("id").getAsString(), groupId, day, dayStart);
			if (row == null) {
				row = absent(dayStart, "未签到");
			}
			row.add("uname", s.get("uname"));
			list.add(row);
		}
		return BackendServer.under("list", list);
	}

	/**
	 * A person's month ("month" yyyy-MM) in a class ("classid"): a row per day with a sign-in or a
	 * leave, by date.
	 */
	private JsonObject memberSignins(BackendServer.Call c, String uid) {
		String groupId = c.need("classid");
		String month = c.need("month");
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(seconds(month + "-01", "00:00") * 1000);
		JsonArray list = new JsonArray();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (int m = day.get(Calendar.MONTH); day.get(Calendar.MONTH) == m; day.add(Calendar.DAY_OF_MONTH, 1)) {
			JsonObject row = dayRow(uid, groupId, dayFormat.format(day.getTime()), day.getTimeInMillis() / 1000);
			if (row != null) {
				list.add(row);
			}
		}
		return BackendServer.under("list", list);
	}

	/** The person's day: the sign-in record, with the leave covering the day as remark; null for neither. */
	private JsonObject dayRow(String uid, String groupId, String day, long dayStart) {
		JsonObject leave = null;
		for (JsonObject l : store().all("leaves")) {
			if (uid.equals(string(l, "uid")) && groupId.equals(string(l, "groupId"))
					&& l.get("start").getAsLong() < dayStart + DAY && l.get("stop").getAsLong() >= dayStart) {
				leave = l;
			}
		}
		String leaveRemark = leave == null ? null : "请假：" + leave.get("comment").getAsString();
		for (JsonObject s : store().all("signins")) {
			if (uid.equals(string(s, "uid")) && groupId.equals(string(s, "groupId")) && day.equals(string(s, "day"))) {
				JsonObject row = new JsonObject();
				row.addProperty("date", dayStart);
				row.addProperty("signin", time(day, string(s, "signin")));
				row.addProperty("signout", time(day, string(s, "signout")));
				row.addProperty("abnormal", s.has("abnormal") && s.get("abnormal").getAsBoolean());
				String remark = leaveRemark != null ? leaveRemark : s.has("remark") ? string(s, "remark") : null;
				if (remark != null) {
					row.addProperty("remark", remark);
				}
				return row;
			}
		}
		return leave == null ? null : absent(dayStart, leaveRemark);
	}

	private static JsonObject absent(long dayStart, String remark) {
		JsonObject row = new JsonObject();
		row.addProperty("date", dayStart);
		row.addProperty("signin", 0);
		row.addProperty("signout", 0);
		row.addProperty("abnormal", true);
		row.addProperty("remark", remark);
		return row;
	}

	/**
	 * The caller asks for leave from their class ("classid"): "start" and "stop" in seconds (stop after
	 * start), "type", the reason "Comment".
	 */
	private JsonObject askForLeave(BackendServer.Call c) {
		JsonObject me = c.user();
		String groupId = c.need("classid");
		boolean member = false;
		for (JsonElement m : me.getAsJsonArray("groups")) {
			member |= groupId.equals(m.getAsJsonObject().get("groupId").getAsString());
		}
		if (!member) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "不是该班级成员");
		}
		long start = Long.parseLong(c.need("start").trim());
		long stop = Long.parseLong(c.need("stop").trim());
		if (stop <= start) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "请假结束时间必须晚于开始时间");
		}
		JsonObject leave = new JsonObject();
		leave.addProperty("uid", me.get("id").getAsString());
		leave.addProperty("groupId", groupId);
		leave.addProperty("start", start);
		leave.addProperty("stop", stop);
		leave.addProperty("type", Integer.parseInt(c.need("type").trim()));
		leave.addProperty("comment", c.need("Comment"));
		leave.addProperty("createTs", System.currentTimeMillis() / 1000);
		store().put("leaves", nextLeaveId(), leave);
		return new JsonObject();
	}

	private synchronized long nextLeaveId() {
		for (JsonObject l : store().all("leaves")) {
			lastLeaveId = Math.max(lastLeaveId, l.get("id").getAsLong());
		}
		return ++lastLeaveId;
	}

	/** The schools of the caller's groups (a school, or a class's school) as "list" of {className, groupId}. */
	private JsonObject schoolList(BackendServer.Call c) {
		List<String> ids = new ArrayList<>();
		for (JsonElement m : c.user().getAsJsonArray("groups")) {
			JsonObject g = store().get("groups", m.getAsJsonObject().get("groupId").getAsString());
			if (g == null) {
				continue;
			}
			String school = g.get("groupType").getAsInt() == 2 ? g.get("id").getAsString() : string(g, "upstreamid");
			if (store().get("groups", school) != null && !ids.contains(school)) {
				ids.add(school);
			}
		}
		JsonArray list = new JsonArray();
		for (String id : ids) {
			JsonObject o = new JsonObject();
			o.add("className", store().get("groups", id).get("cName"));
			o.addProperty("groupId", Long.parseLong(id));
			list.add(o);
		}
		return BackendServer.under("list", list);
	}

	/** A school's ("sid") records of one kind ("type"), newest first, 20 from "start". */
	private JsonObject actions(BackendServer.Call c) {
		c.user();
		String sid = c.need("sid");
		String type = c.need("type");
		int start = c.param("start") == null ? 0 : Integer.parseInt(c.param("start").trim());
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject a : store().all("actions")) {
			if (sid.equals(string(a, "sid")) && type.equals(string(a, "type"))) {
				found.add(a);
			}
		}
		found.sort(Comparator.comparing((JsonObject a) -> a.get("atime").getAsString()).reversed()
				.thenComparing(a -> -a.get("id").getAsLong()));
		JsonArray list = new JsonArray();
		for (int i = start; i < found.size() && i < start + ACTIONS_PAGE; i++) {
			JsonObject a = found.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("id", a.get("id").getAsLong());
			o.add("mtext", a.get("mtext"));
			o.add("atime", a.get("atime"));
			o.addProperty("image", a.has("image") ? a.get("image").getAsString() : "");
			list.add(o);
		}
		return BackendServer.under("list", list);
	}

	private static List<JsonObject> sorted(List<JsonObject> records) {
		List<JsonObject> list = new ArrayList<>(records);
		list.sort(Comparator.comparingLong(o -> o.get("id").getAsLong()));
		return list;
	}

	private static String string(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	/** "HH:mm" of the day in seconds; 0 for none. */
	private static long time(String day, String hm) {
		return hm == null || hm.isEmpty() ? 0 : seconds(day, hm);
	}

	private static long seconds(String day, String hm) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " " + hm).getTime() / 1000;
		} catch (ParseException e) {
			throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "日期不正确：" + day);
		}
	}
}
