/*
 * Stand-in for the app server's home screen calls (see StubServer): the newest app version, action
 * posts and pictures published as a new album.
 */
package com.ralvotix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;


class HomeCalls {
	static void register(StubServer s) {
		s.on("getVersion", r -> {
			JsonObject o = StubServer.ok();
			s.data.getAsJsonObject("version").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
			return o;
		});
		// An action post joins the home list as an event of the author's first game (or the first game).
		s.on("publishAction", r -> UserCalls.withUser(s, r, user -> {
			String game = user.get("events").getAsString().split(",")[0].trim();
			EventCalls.addEvent(s, user, game.isEmpty() ? s.list("eventCats").get(0).getAsJsonObject().get("cid")
					: new JsonPrimitive(Integer.parseInt(game)), r.get("content"), r.get("content"))
					.addProperty("aid", r.getInt("aid"));
			return StubServer.reply(0, "发布成功");
		}));
		s.on("publishImages", r -> UserCalls.withUser(s, r, user -> {
			int albumId = 1;
			for (JsonElement e : s.list("albums")) {
				albumId = Math.max(albumId, e.getAsJsonObject().get("albumId").getAsInt() + 1);
			}
			JsonArray pics = new JsonArray();
			for (String url : s.storeUploads(r, user.get("uid").getAsString() + "_a" + albumId + "_")) {
				JsonObject pic = new JsonObject();
				pic.addProperty("pic", url);
				pics.add(pic);
			}
			if (pics.isEmpty()) {
				return StubServer.reply(1, "没有收到图片");
			}
			JsonObject album = new JsonObject();
			album.addProperty("albumId", albumId);
			album.add("uid", user.get("uid"));
			album.addProperty("dateLine", StubServer.now());
			album.addProperty("albumClick", 0);
			album.add("praisedBy", new JsonArray());
			album.add("picList", pics);
			album.add("comments", new JsonArray());
			s.list("albums").add(album);
			return StubServer.reply(0, "发布成功");
		}));
	}
}
