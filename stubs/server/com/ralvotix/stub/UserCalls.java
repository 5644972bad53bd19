/*
 * Stand-in for the app server's user and event calls (see StubServer): tokens, config, invite
 * code, IM account, event categories, events, friend requests and profiles.
 */
package com.ralvotix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class UserCalls {
	static void register(StubServer s) {
		s.on("getToken", r -> {
			JsonObject o = StubServer.ok();
			o.addProperty("token", s.newToken(r.uid()));
			return o;
		});
		s.on("getConfig", r -> {
			JsonObject o = StubServer.ok();
			s.data.getAsJsonObject("config").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
			JsonObject user = s.user(r.uid());
			o.addProperty("phone", user == null || !user.has("phone") ? "" : user.get("phone").getAsString());
			return o;
		});
		s.on("integral", r -> withUser(s, r, user -> {
			JsonObject o = StubServer.ok();
			o.add("invite", user.get("invite"));
			return o;
		}));
		s.on("initIM", r -> withUser(s, r, user -> {
			JsonObject o = StubServer.ok();
			o.add("uid", user.get("uid"));
			o.add("pwd", user.get("imPwd"));
			return o;
		}));
		s.on("eventCatList", r -> {
			JsonObject o = StubServer.ok();
			o.add("doings", s.list("eventCats"));
			return o;
		});
		s.on("getEvent", r -> {
			JsonObject event = s.find("events", "eid", r.getInt("eid"));
			if (event == null) {
				return StubServer.reply(1, "该招贴不存在");
			}
			JsonObject o = StubServer.ok();
			o.add("event", event(s, event, r.uid()));
			return o;
		});
		s.on("addFriend", r -> withUser(s, r, user -> {
			int fuid = r.getInt("fuid");
			if (s.user(fuid) == null) {
				return StubServer.reply(1, "该用户不存在");
			}
			if (isFriend(s, r.uid(), fuid) || findRequest(s, r.uid(), fuid)) {
				return StubServer.reply(2, "您已经申请过了，请耐心等待");
			}
			JsonObject request = new JsonObject();
			request.addProperty("uid", r.uid());
			request.addProperty("fuid", fuid);
			request.addProperty("eid", r.getInt("eid"));
			request.addProperty("dateline", StubServer.now());
			s.list("friendRequests").add(request);
			return StubServer.ok();
		}));
		s.on("getInfo", r -> {
			JsonObject user = s.user(r.getInt("fuid"));
			if (user == null) {
				return StubServer.reply(1, "该用户不存在");
			}
			JsonObject o = StubServer.ok();
			for (String key : new String[] { "uid", "name", "userName", "sex", "avatar", "credit", "tags", "dateline" }) {
				o.add(key, user.get(key));
			}
			JsonArray cats = new JsonArray();
			for (String cid : user.get("events").getAsString().split(",")) {
				JsonObject cat = s.find("eventCats", "cid", cid.trim());
				if (cat != null) {
					cats.add(cat);
				}
			}
			o.add("eventClasses", cats);
			List<JsonObject> events = new ArrayList<>();
			for (JsonElement e : s.list("events")) {
				if (e.getAsJsonObject().get("uid").getAsInt() == user.get("uid").getAsInt()) {
					events.add(e.getAsJsonObject());
				}
			}
			events.sort((a, b) -> Long.compare(b.get("dateline").getAsLong(), a.get("dateline").getAsLong()));
			JsonArray recent = new JsonArray();
			for (JsonObject e : events.subList(0, Math.min(5, events.size()))) {
				recent.add(event(s, e, r.uid()));
			}
			o.add("events", recent);
			return o;
		});
	}

	interface UserCall {
		JsonObject answer(JsonObject user);
	}

	/** Answers with the caller's user, or asks to sign in when the uid is unknown. */
	static JsonObject withUser(StubServer s, StubServer.Request r, UserCall call) {
		JsonObject user = s.user(r.uid());
		return user == null ? StubServer.reply(1001, "请先登录") : call.answer(user);
	}

	/** An event as the app shows it: its own fields, its category's and its author's, and isFriend for the viewer. */
	static JsonObject event(StubServer s, JsonObject event, int viewer) {
		JsonObject o = event.deepCopy();
		JsonObject author = s.user(event.get("uid").getAsInt());
		JsonObject cat = s.find("eventCats", "cid", event.get("cid").getAsInt());
		o.add("uId", event.get("uid"));
		for (String key : new String[] { "name", "userName", "avatar", "credit", "qq", "wx" }) {
			o.add(key, author.get(key));
		}
		o.add("className", cat.get("cName"));
		o.add("pic", cat.get("cPic"));
		o.addProperty("datalineStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(event.get("dateline").getAsLong() * 1000)));
		o.addProperty("isFriend", isFriend(s, viewer, event.get("uid").getAsInt()) ? 1 : 0);
		return o;
	}

	static boolean isFriend(StubServer s, int a, int b) {
		for (JsonElement e : s.list("friends")) {
			JsonArray pair = e.getAsJsonArray();
			if ((pair.get(0).getAsInt() == a && pair.get(1).getAsInt() == b) || (pair.get(0).getAsInt() == b && pair.get(1).getAsInt() == a)) {
				return true;
			}
		}
		return false;
	}

	static boolean findRequest(StubServer s, int uid, int fuid) {
		for (JsonElement e : s.list("friendRequests")) {
			JsonObject q = e.getAsJsonObject();
			if (q.get("uid").getAsInt() == uid && q.get("fuid").getAsInt() == fuid) {
				return true;
			}
		}
		return false;
	}
}
