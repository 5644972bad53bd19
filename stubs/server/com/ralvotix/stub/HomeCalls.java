/*
 * Stand-in for the app server's home screen calls (see StubServer): the newest app version, action
 * posts and pictures published as a new album.
 */
package com.ralvotix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class HomeCalls {
	static void register(StubServer s) {
		s.on("getVersion", r -> {
			JsonObject o = StubServer.ok();
			s.data.getAsJsonObject("version").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
			return o;
		});
		// An action post joins the home list as an event of the author's first game (or the first game).
		s.on("publishAction", r -> UserCalls.withUser(s, r, user -> {
			int eid = 0;
			for (JsonElement e : s.list("events")) {
				eid = Math.max(eid, e.getAsJsonObject().get("eid").getAsInt());
			}
			JsonObject event = new JsonObject();
			event.addProperty("eid", eid + 1);
			event.add("uid", user.get("uid"));
			String game = user.get("events").getAsString().split(",")[0].trim();
			event.add("cid", game.isEmpty() ? s.list("eventCats").get(0).getAsJsonObject().get("cid") : new JsonPrimitive(Integer.parseInt(game)));
			event.addProperty("aid", r.getInt("aid"));
			event.addProperty("title", r.get("content"));
			event.addProperty("content", r.get("content"));
			event.addProperty("dateline", StubServer.now());
			s.list("events").add(event);
			return StubServer.reply(0, "发布成功");
		}));
		s.on("publishImages", r -> UserCalls.withUser(s, r, user -> {
			int albumId = 1;
			for (JsonElement e : s.list("albums")) {
				albumId = Math.max(albumId, e.getAsJsonObject().get("albumId").getAsInt() + 1);
			}
			JsonArray pics = new JsonArray();
			File dir = new File(s.dataFile.getAbsoluteFile().getParentFile(), "uploads");
			dir.mkdirs();
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.file == null ? new byte[0] : r.file))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					String name = user.get("uid").getAsString() + "_a" + albumId + "_" + new File(entry.getName()).getName();
					Files.write(new File(dir, name).toPath(), zip.readAllBytes());
					JsonObject pic = new JsonObject();
					pic.addProperty("pic", "http://app.example/uploads/" + name);
					pics.add(pic);
				}
			} catch (IOException e) {
				pics = new JsonArray();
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
