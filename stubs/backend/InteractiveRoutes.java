package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's interactive-class endpoints. /mapi_wecourse/getCourse: a class's modules (kind
 * "wecourses": id, "modules" as the app's metadata list; a "dst" given as a path is answered as
 * an address on this server; a chat module's "uname" is the signed-in user's name).
 * /mapi_interactive/chat, the class chat's upload address that a chat module's metadata names
 * (its "dst"); kind "classChats": uid, position (ms of the lesson), msg
 * (the chat message's JSON), createTs. The class's red packets (kind "redpackets": type "1" cash or
 * "2" gift, title, image, amount per grab, left): /api_redpacket/grabRedpacket takes one ("result"
 * the packet's type, -5 when this user has one already, 3 when none is left; kind
 * "redpacketGrabs": rpId, uid, grabCount) and /api_redpacket/getMyRedpacketGrabDetail tells what
 * this user got.
 */
class InteractiveRoutes {
	static void register(BackendServer s) {
		s.route("/mapi_wecourse/getCourse", c -> {
			JsonObject course = s.store.get("wecourses", c.need("id"));
			if (course == null) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "课堂不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : course.getAsJsonArray("modules")) {
				JsonObject md = e.getAsJsonObject().deepCopy();
				if (md.has("dst") && md.get("dst").getAsString().startsWith("/")) {
					md.addProperty("dst", c.base + md.get("dst").getAsString());
				}
				if (md.get("type").getAsInt() == 256) {
					md.add("uname", c.user().get("name"));
				}
				list.add(md);
			}
			return BackendServer.under("list", list);
		});
		s.route("/mapi_interactive/chat", c -> {
			String uid = c.uid();
			JsonObject rec = new JsonObject();
			long id = s.store.all("classChats").size() + 1;
			rec.addProperty("id", id);
			rec.addProperty("uid", uid);
			rec.addProperty("position", Long.parseLong(c.need("position")));
			rec.addProperty("msg", c.need("msg"));
			rec.addProperty("createTs", System.currentTimeMillis() / 1000);
			s.store.put("classChats", id, rec);
			return new JsonObject();
		});
		s.route("/api_redpacket/grabRedpacket", c -> {
			String uid = c.uid();
			String rpId = c.need("rpId");
			JsonObject result = new JsonObject();
			synchronized (s.store) {
				JsonObject packet = s.store.get("redpackets", rpId);
				if (packet == null) {
					throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "红包不存在");
				}
				if (s.store.get("redpacketGrabs", rpId + ":" + uid) != null) {
					result.addProperty("result", -5);
				} else if (packet.get("left").getAsInt() <= 0) {
					result.addProperty("result", 3);
				} else {
					packet.addProperty("left", packet.get("left").getAsInt() - 1);
					s.store.put("redpackets", rpId, packet);
					JsonObject grab = new JsonObject();
					grab.addProperty("rpId", rpId);
					grab.addProperty("uid", uid);
					grab.addProperty("grabCount", packet.get("amount").getAsString());
					s.store.put("redpacketGrabs", rpId + ":" + uid, grab);
					result.addProperty("result", packet.get("type").getAsInt());
				}
			}
			return result;
		});
		s.route("/api_redpacket/getMyRedpacketGrabDetail", c -> {
			String rpId = c.need("rpId");
			JsonObject grab = s.store.get("redpacketGrabs", rpId + ":" + c.uid());
			if (grab == null) {
				throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "没有抢到红包");
			}
			JsonObject packet = s.store.get("redpackets", rpId);
			JsonObject o = new JsonObject();
			o.addProperty("id", Integer.parseInt(rpId));
			o.addProperty("type", packet.get("type").getAsString());
			o.addProperty("title", packet.get("title").getAsString());
			o.addProperty("image", packet.get("image").getAsString());
			o.addProperty("grabCount", grab.get("grabCount").getAsString());
			return o;
		});
	}
}
