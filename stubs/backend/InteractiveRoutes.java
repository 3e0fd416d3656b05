package backend;

import com.google.gson.JsonObject;

/**
 * The stand-in's interactive-class endpoint: /mapi_interactive/chat, the class chat's upload
 * address that a chat module's metadata names (its "dst"). Kind "classChats": uid, position (ms of
 * the lesson), msg (the chat message's JSON), createTs.
 */
class InteractiveRoutes {
	static void register(BackendServer s) {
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
	}
}
