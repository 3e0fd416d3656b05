package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Random;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;

/**
 * The backend stand-in's endpoints of the user's own screens and a parent's children (seeded by
 * user.json): SMS codes ("smsCodes", by mobile or by reset id: what the SMS would carry, so a test
 * or run reads it there), resetting the password with one, the avatar (stored as an attachment),
 * a user's home page, a child's detail and renaming, and its pay records ("chargeRecords"). The
 * phone's inbox (/sms/inbox) shows the last code sent to a mobile. Also a child leaving a class,
 * the caller's schools and the caller's pass code at one ("qrCodes").
 */
final class UserRoutes {
	private static final Random RANDOM = new Random();

	private UserRoutes() {
	}

	static void register(BackendServer s) {
		Store store = s.store;
		// a class's students with their parents: a parent with an account has activated it
		s.route("/mcmanage/getClassMemberList", c -> {
			c.user();
			JsonArray list = new JsonArray();
			int activated = 0;
			for (JsonObject student : store.all("students")) {
				if (!student.get("groupId").getAsString().equals(c.need("groupId"))) {
					continue;
				}
				for (JsonObject parent : store.all("parents")) {
					// the store keeps ids as strings, the seed's children as numbers
					boolean theirs = false;
					for (JsonElement child : parent.getAsJsonArray("children")) {
						theirs |= child.getAsString().equals(student.get("id").getAsString());
					}
					if (!theirs) {
						continue;
					}
					JsonObject account = store.get("users", parent.get("id").getAsString());
					JsonObject m = new JsonObject();
					m.add("studentId", student.get("id"));
					m.add("studentName", student.get("uname"));
					m.add("parentId", parent.get("id"));
					m.add("parentName", account != null ? account.get("name") : parent.get("name"));
					m.addProperty("isActivated", account != null);
					m.addProperty("canInvite", account == null
							&& store.get("invites", c.need("groupId") + "_" + parent.get("id").getAsString()) == null);
					activated += account != null ? 1 : 0;
					list.add(m);
				}
			}
			JsonObject o = new JsonObject();
			o.add("list", list);
			o.addProperty("activatedCount", activated);
			o.addProperty("inactiveCount", list.size() - activated);
			return o;
		});
		// an invitation to join the class, once for each parent
		s.route("/mcmanage/sendJoinClassInvite", c -> {
			c.user();
			String id = c.need("groupId") + "_" + c.need("memberId");
			if (store.get("invites", id) != null) {
				throw new ApiError(BackendServer.ERR_PARAM, "已经邀请过了");
			}
			JsonObject invite = new JsonObject();
			invite.addProperty("id", id);
			store.put("invites", id, invite);
			return new JsonObject();
		});
		// a child (memberId) leaves a class, on its parent's request
		s.route("/mapi_user/exitClass", c -> {
			JsonObject student = child(store, c, c.need("memberId")).deepCopy();
			if (!student.get("groupId").getAsString().equals(c.need("groupId"))) {
				throw new ApiError(BackendServer.ERR_PARAM, "孩子不在该班级");
			}
			student.addProperty("groupId", 0);
			store.put("students", student.get("id").getAsString(), student);
			return new JsonObject();
		});
		// the caller's pass code at a school: a token ("qrCodes", what the gate would check) valid
		// for "expire" seconds, and its picture (PNG, base64)
		s.route("/campusng/security/getUserQRInSchool", c -> {
			JsonObject user = c.user();
			JsonObject school = store.get("groups", c.need("school_id"));
			if (school == null || school.get("groupType").getAsInt() != 2) {
				throw new ApiError(BackendServer.ERR_PARAM, "学校不存在");
			}
			int expire = Integer.parseInt(c.need("expire"));
			String token = s.key();
			JsonObject code = new JsonObject();
			code.add("uid", user.get("id"));
			code.add("schoolId", school.get("id"));
			code.addProperty("expires", System.currentTimeMillis() / 1000 + expire);
			store.put("qrCodes", token, code);
			JsonObject o = new JsonObject();
			o.addProperty("qrdata", token);
			o.addProperty("image", Base64.getEncoder().encodeToString(codePicture(token)));
			o.addProperty("expire", expire);
			o.add("school_name", school.get("cName"));
			o.addProperty("uid", user.get("id").getAsString());
			return BackendServer.under("data", o);
		});
		// a code for a new mobile; setUserInfo takes it with the mobile
		s.route("/mapi/getSMSVerifyCode", c -> {
			c.user();
			String mobile = c.need("mobile");
			if (!mobile.matches("1\\d{10}")) {
				throw new ApiError(BackendServer.ERR_PARAM, "手机号不正确");
			}
			JsonObject code = new JsonObject();
			code.addProperty("mobile", mobile);
			code.addProperty("code", code());
			store.put("smsCodes", mobile, code);
			return new JsonObject();
		});
		// the phone's inbox: the last code sent to the mobile (a run or test reads it here)
		s.route("/sms/inbox", c -> {
			JsonObject last = null;
			for (JsonObject code : store.all("smsCodes")) {
				if (code.get("mobile").getAsString().equals(c.need("mobile"))) {
					last = code;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("code", last == null ? "" : last.get("code").getAsString());
			return o;
		});
		// a code to the account's mobile; answers the id the reset names it by
		s.route("/mapi/resetPasswordSMS", c -> {
			String mobile = c.need("mobile");
			JsonObject user = null;
			for (JsonObject u : store.all("users")) {
				if (mobile.equals(u.get("mobile").getAsString()) || mobile.equals(u.get("account").getAsString())) {
					user = u;
				}
			}
			if (user == null) {
				throw new ApiError(BackendServer.ERR_PARAM, "该手机号未注册");
			}
			String id = s.key();
			JsonObject code = new JsonObject();
			code.addProperty("mobile", user.get("mobile").getAsString());
			code.addProperty("uid", user.get("id").getAsString());
			code.addProperty("code", code());
			store.put("smsCodes", id, code);
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			return o;
		});
		s.route("/mapi/resetPassword", c -> {
			JsonObject code = store.get("smsCodes", c.need("id"));
			if (code == null || !code.has("uid") || !code.get("code").getAsString().equals(c.param("code"))) {
				throw new ApiError(BackendServer.ERR_PARAM, "验证码错误");
			}
			String password = c.need("newPassword");
			if (password.length() < 6 || password.length() > 18) {
				throw new ApiError(BackendServer.ERR_PARAM, "密码为6到18位");
			}
			store.remove("smsCodes", c.param("id"));
			JsonObject u = store.get("users", code.get("uid").getAsString()).deepCopy();
			u.addProperty("password", password);
			store.put("users", u.get("id").getAsString(), u);
			return new JsonObject();
		});
		// the picture is the request's body
		s.route("/mapi/setAvatar", c -> {
			JsonObject u = c.user().deepCopy();
			if (c.body == null || c.body.length == 0) {
				throw new ApiError(BackendServer.ERR_PARAM, "图片为空");
			}
			String url = attachment(s, c, c.body);
			u.addProperty("avatar", url);
			store.put("users", u.get("id").getAsString(), u);
			JsonObject o = new JsonObject();
			o.addProperty("avatar", url);
			return o;
		});
		s.route("/mapi/getUserHomeInfo", c -> {
			c.user();
			JsonObject u = store.get("users", c.need("uid"));
			if (u == null) {
				throw new ApiError(BackendServer.ERR_PARAM, "用户不存在");
			}
			int topics = 0;
			int praises = 0;
			for (JsonObject t : store.all("topics")) {
				if (t.has("authorUid") && t.get("authorUid").getAsString().equals(u.get("id").getAsString())) {
					topics++;
					praises += t.has("praises") ? t.getAsJsonArray("praises").size() : 0;
				}
			}
			JsonObject o = new JsonObject();
			o.add("userInfo", BackendServer.userJson(u));
			o.addProperty("praiseCount", praises);
			o.addProperty("levelName", topics >= 10 ? "活跃用户" : "新用户");
			o.addProperty("canChat", true);
			JsonArray navigations = new JsonArray();
			JsonObject n = new JsonObject();
			n.addProperty("count", topics);
			n.addProperty("name", "动态");
			n.addProperty("uri", "ischool://user/topics?uid=" + u.get("id").getAsString());
			navigations.add(n);
			o.add("navigations", navigations);
			return o;
		});
		s.route("/mapi_user/getChildInfoDetail", c -> {
			JsonObject student = child(store, c, c.need("userId"));
			JsonObject o = new JsonObject();
			o.addProperty("userId", student.get("id").getAsLong());
			o.add("username", student.get("uname"));
			o.add("avatar", student.get("avatar"));
			JsonArray schools = new JsonArray();
			JsonObject group = store.get("groups", student.get("groupId").getAsString());
			JsonObject school = group == null ? null : store.get("groups", group.get("upstreamid").getAsString());
			if (school != null) {
				JsonObject sm = new JsonObject();
				sm.addProperty("schoolId", school.get("id").getAsLong());
				sm.add("schoolName", school.get("cName"));
				sm.addProperty("cardNum", student.has("cardNum") ? student.get("cardNum").getAsString() : "");
				JsonObject last = null;
				for (JsonObject r : store.all("chargeRecords")) {
					if (r.get("userId").getAsString().equals(student.get("id").getAsString())
							&& (last == null || r.get("rechargeEnd").getAsLong() > last.get("rechargeEnd").getAsLong())) {
						last = r;
					}
				}
				sm.addProperty("isRecharge", last != null && last.get("rechargeEnd").getAsLong() * 1000 > System.currentTimeMillis());
				sm.addProperty("rechargeStart", last == null ? "" : last.get("rechargeStart").getAsString());
				sm.addProperty("rechargeEnd", last == null ? "" : last.get("rechargeEnd").getAsString());
				JsonArray classes = new JsonArray();
				JsonObject cls = new JsonObject();
				cls.addProperty("classId", group.get("id").getAsLong());
				cls.add("className", group.get("cName"));
				classes.add(cls);
				sm.add("class", classes);
				schools.add(sm);
			}
			o.add("school", schools);
			return o;
		});
		s.route("/mapi_user/setChildInfo", c -> {
			JsonObject student = child(store, c, c.need("uid")).deepCopy();
			if (c.param("realName") != null) {
				student.addProperty("uname", c.param("realName"));
			}
			if (c.files.containsKey("avatar")) {
				student.addProperty("avatar", attachment(s, c, c.files.get("avatar")));
			}
			store.put("students", student.get("id").getAsString(), student);
			return new JsonObject();
		});
		// a child's card number (and the school it is for)
		s.route("/ischoolapi/setRegister", c -> {
			JsonObject student = child(store, c, c.need("uid")).deepCopy();
			String card = c.param("cardnum");
			if (card != null) {
				if (!card.matches("[0-9A-Za-z]{10,12}")) {
					throw new ApiError(BackendServer.ERR_PARAM, "卡号不正确");
				}
				student.addProperty("cardNum", card);
				student.addProperty("cardSchoolId", c.need("sid"));
			}
			store.put("students", student.get("id").getAsString(), student);
			return new JsonObject();
		});
		// the face pictures of a child by angle, and whether a liveness check must take them
		s.route("/ischoolapi/getIdentifyImage", c -> {
			JsonObject student = child(store, c, c.need("uid"));
			JsonObject faces = store.get("identifyImages", student.get("id").getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("biopsy", faces != null && faces.has("biopsy") && faces.get("biopsy").getAsBoolean());
			o.add("list", faces == null || !faces.has("list") ? new JsonArray() : faces.getAsJsonArray("list"));
			return BackendServer.under("data", o);
		});
		// "image": an uploaded attachment's id, for the "angle"
		s.route("/ischoolapi/setIdentifyImage", c -> {
			JsonObject student = child(store, c, c.need("uid"));
			String id = c.need("image");
			if (store.get("attachments", id) == null) {
				throw new ApiError(BackendServer.ERR_PARAM, "图片不存在");
			}
			int angle = Integer.parseInt(c.need("angle"));
			JsonObject faces = store.get("identifyImages", student.get("id").getAsString());
			faces = faces == null ? new JsonObject() : faces.deepCopy();
			JsonArray list = new JsonArray();
			JsonObject current = new JsonObject();
			current.addProperty("image", c.base + "/attachment/get/" + id + "..");
			current.addProperty("status", 0);
			current.addProperty("ts", System.currentTimeMillis() / 1000);
			JsonObject model = new JsonObject();
			model.addProperty("angle", angle);
			model.add("current", current);
			model.add("history", new JsonArray());
			if (faces.has("list")) {
				for (JsonElement e : faces.getAsJsonArray("list")) {
					JsonObject m = e.getAsJsonObject();
					if (m.get("angle").getAsInt() == angle) {
						model.getAsJsonArray("history").add(m.get("current"));
					} else {
						list.add(m);
					}
				}
			}
			list.add(model);
			faces.add("list", list);
			store.put("identifyImages", student.get("id").getAsString(), faces);
			return new JsonObject();
		});
		// newest first, a page at a time
		s.route("/mapi_user/getChildChargeHistory", c -> {
			JsonObject student = child(store, c, c.need("userId"));
			int page = Integer.parseInt(c.need("pageIndex"));
			int size = Integer.parseInt(c.need("pageSize"));
			java.util.List<JsonObject> records = new java.util.ArrayList<>();
			for (JsonObject r : store.all("chargeRecords")) {
				if (r.get("userId").getAsString().equals(student.get("id").getAsString()) && r.get("schoolId").getAsString().equals(c.need("schoolId"))) {
					records.add(r);
				}
			}
			records.sort((a, b) -> Long.compare(b.get("rechargeDate").getAsLong(), a.get("rechargeDate").getAsLong()));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(records.size(), page * size); i++) {
				JsonObject o = records.get(i).deepCopy();
				o.remove("id");
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.addProperty("totalRecordCount", records.size());
			o.add("list", list);
			return o;
		});
	}

	/** The caller's child of that id (the parent's "children"). */
	private static JsonObject child(Store store, Call c, String id) {
		JsonObject parent = store.get("parents", c.uid());
		if (parent != null) {
			for (JsonElement child : parent.getAsJsonArray("children")) {
				if (child.getAsString().equals(id)) {
					return store.get("students", id);
				}
			}
		}
		throw new ApiError(BackendServer.ERR_PARAM, "不是您的孩子");
	}

	/** Keeps the picture as an attachment; its address. */
	private static String attachment(BackendServer s, Call c, byte[] bytes) {
		String id = s.key();
		JsonObject a = new JsonObject();
		a.addProperty("name", id + ".jpg");
		a.addProperty("ext", "jpg");
		a.addProperty("type", "image/jpeg");
		a.addProperty("data", Base64.getEncoder().encodeToString(bytes));
		s.store.put("attachments", id, a);
		return c.base + "/attachment/get/" + id + "..";
	}

	/** The token drawn as a square of 16x16 modules (the bits of its SHA-256), 8 pixels each. */
	private static byte[] codePicture(String token) {
		try {
			byte[] bits = java.security.MessageDigest.getInstance("SHA-256").digest(token.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 160; y++) {
				for (int x = 0; x < 160; x++) {
					int mx = x / 8 - 2;
					int my = y / 8 - 2;
					boolean dark = mx >= 0 && mx < 16 && my >= 0 && my < 16
							&& (bits[(my * 16 + mx) / 8] >> ((my * 16 + mx) % 8) & 1) == 1;
					image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
				}
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (java.security.NoSuchAlgorithmException | java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String code() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}
}
