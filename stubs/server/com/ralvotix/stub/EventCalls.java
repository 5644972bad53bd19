/*
 * Stand-in for the app server's event list, posting, friend list and poll calls (see StubServer).
 */
package com.ralvotix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class EventCalls {
	static final int PAGE_SIZE = 20;

	static void register(StubServer s) {
		// Newest first, 20 a page; gender (the author's sex) and game (the category) 0 mean any.
		s.on("eventList", r -> {
			List<JsonObject> events = new ArrayList<>();
			for (JsonElement e : s.list("events")) {
				JsonObject event = e.getAsJsonObject();
				JsonObject author = s.user(event.get("uid").getAsInt());
				if ((r.getInt("gender") == 0 || author.get("sex").getAsInt() == r.getInt("gender"))
						&& (r.getInt("game") == 0 || event.get("cid").getAsInt() == r.getInt("game"))) {
					JsonObject o = UserCalls.event(s, event, r.uid());
					o.add("sex", author.get("sex"));
					events.add(o);
				}
			}
			events.sort((a, b) -> Long.compare(b.get("dateline").getAsLong(), a.get("dateline").getAsLong()));
			JsonArray page = new JsonArray();
			int from = Math.min(events.size(), r.getInt("page") * PAGE_SIZE);
			events.subList(from, Math.min(events.size(), from + PAGE_SIZE)).forEach(page::add);
			JsonObject o = StubServer.ok();
			o.add("events", page);
			return o;
		});
		s.on("addDoing", r -> UserCalls.withUser(s, r, user -> {
			addEvent(s, user, new JsonPrimitive(r.getInt("cid")), r.get("title"), r.get("content"));
			return StubServer.ok();
		}));
		s.on("friendList", r -> UserCalls.withUser(s, r, user -> {
			JsonArray friends = new JsonArray();
			for (JsonElement e : s.list("friends")) {
				JsonArray pair = e.getAsJsonArray();
				for (int i = 0; i < 2; i++) {
					if (pair.get(i).getAsInt() == r.uid()) {
						friends.add(profile(s.user(pair.get(1 - i).getAsInt())));
					}
				}
			}
			JsonObject o = StubServer.ok();
			o.add("friends", friends);
			return o;
		}));
		// The friend requests waiting for the caller, and the notices after noticeDateline.
		s.on("poll", r -> UserCalls.withUser(s, r, user -> {
			JsonObject o = StubServer.ok();
			int requests = 0;
			for (JsonElement e : s.list("friendRequests")) {
				JsonObject q = e.getAsJsonObject();
				if (q.get("fuid").getAsInt() == r.uid()) {
					requests++;
					JsonObject from = s.user(q.get("uid").getAsInt());
					o.addProperty("requestNote", (from.get("name").getAsString().isEmpty() ? from.get("userName") : from.get("name")).getAsString() + " 想加你为好友");
				}
			}
			o.addProperty("request", requests);
			int notices = 0;
			for (JsonElement e : s.list("notices")) {
				JsonObject n = e.getAsJsonObject();
				if (n.get("dateline").getAsInt() > r.getInt("noticeDateline")) {
					notices++;
					if (!o.has("noticeDateline") || n.get("dateline").getAsInt() > o.get("noticeDateline").getAsInt()) {
						o.add("noticeContent", n.get("content"));
						o.add("noticeDateline", n.get("dateline"));
					}
				}
			}
			o.addProperty("notice", notices);
			return o;
		}));
	}

	static JsonObject profile(JsonObject user) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "uid", "name", "userName", "sex", "avatar" }) {
			o.add(key, user.get(key));
		}
		return o;
	}

	/** Stores a new event of the user (the next eid) and returns it. */
	static JsonObject addEvent(StubServer s, JsonObject user, JsonElement cid, String title, String content) {
		int eid = 0;
		for (JsonElement e : s.list("events")) {
			eid = Math.max(eid, e.getAsJsonObject().get("eid").getAsInt());
		}
		JsonObject event = new JsonObject();
		event.addProperty("eid", eid + 1);
		event.add("uid", user.get("uid"));
		event.add("cid", cid);
		event.addProperty("title", title);
		event.addProperty("content", content);
		event.addProperty("dateline", StubServer.now());
		s.list("events").add(event);
		return event;
	}
}
