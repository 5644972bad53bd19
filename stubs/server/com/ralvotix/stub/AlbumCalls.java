/*
 * Stand-in for the app server's album calls (see StubServer): the albums of a topic (sid) or of a
 * welfare album task (moneyTypeId, albumType), an album's comments, commenting and praising.
 */
package com.ralvotix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class AlbumCalls {
	static void register(StubServer s) {
		s.on("getAlbumList", r -> {
			String[] keys = r.get("moneyTypeId").isEmpty() ? new String[] { "sid" } : new String[] { "moneyTypeId", "albumType" };
			JsonArray albums = new JsonArray();
			for (JsonElement e : s.list("albums")) {
				JsonObject a = e.getAsJsonObject();
				boolean match = true;
				for (String key : keys) {
					match &= a.has(key) && a.get(key).getAsString().equals(r.get(key));
				}
				if (match) {
					JsonObject o = a.deepCopy();
					o.remove("praisedBy");
					o.remove("comments");
					o.addProperty("picNum", a.getAsJsonArray("picList").size());
					o.addProperty("commentNum", a.getAsJsonArray("comments").size());
					o.addProperty("isalbumclick", StubServer.contains(a, "praisedBy", r.uid()) ? 1 : 0);
					JsonObject user = s.user(a.get("uid").getAsInt());
					JsonObject info = new JsonObject();
					for (String key : new String[] { "name", "sex", "tags", "events" }) {
						info.add(key, user.get(key));
					}
					info.add("avatarfile", user.get("avatar"));
					o.add("userinfo", info);
					albums.add(o);
				}
			}
			JsonObject o = StubServer.ok();
			o.add("albums", albums);
			return o;
		});
		s.on("getComment", r -> {
			JsonObject album = s.find("albums", "albumId", r.getInt("pid"));
			if (album == null) {
				return StubServer.reply(1, "该晒晒不存在");
			}
			JsonArray comments = new JsonArray();
			for (JsonElement e : album.getAsJsonArray("comments")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				JsonObject author = s.user(c.get("authorid").getAsInt());
				JsonObject target = s.user(c.get("replyid").getAsInt());
				c.add("author", author.get("name"));
				c.add("avatarfile", author.get("avatar"));
				c.addProperty("replyname", target == null ? "" : target.get("name").getAsString());
				comments.add(c);
			}
			JsonObject o = StubServer.ok();
			o.add("comments", comments);
			return o;
		});
		s.on("comment", r -> UserCalls.withUser(s, r, user -> {
			JsonObject album = s.find("albums", "albumId", r.getInt("pid"));
			if (album == null) {
				return StubServer.reply(1, "该晒晒不存在");
			}
			int replyid = 0;
			if (r.getInt("cid") != 0) {
				JsonObject target = null;
				for (JsonElement e : album.getAsJsonArray("comments")) {
					if (e.getAsJsonObject().get("cid").getAsInt() == r.getInt("cid")) {
						target = e.getAsJsonObject();
					}
				}
				if (target == null) {
					return StubServer.reply(2, "回复的评论不存在");
				}
				replyid = target.get("authorid").getAsInt();
			}
			int cid = 1;
			for (JsonElement a : s.list("albums")) {
				for (JsonElement e : a.getAsJsonObject().getAsJsonArray("comments")) {
					cid = Math.max(cid, e.getAsJsonObject().get("cid").getAsInt() + 1);
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("cid", cid);
			c.addProperty("authorid", r.uid());
			c.addProperty("message", r.get("message"));
			c.addProperty("replyto", r.getInt("cid"));
			c.addProperty("replyid", replyid);
			c.addProperty("dateline", StubServer.now());
			album.getAsJsonArray("comments").add(c);
			return StubServer.ok();
		}));
		s.on("executePraiseFeed", r -> UserCalls.withUser(s, r, user -> {
			JsonObject album = s.find("albums", "albumId", r.getInt("albumId"));
			if (album == null) {
				return StubServer.reply(1, "该晒晒不存在");
			}
			if (StubServer.contains(album, "praisedBy", r.uid())) {
				return StubServer.reply(2, "您已经赞过了");
			}
			StubServer.append(album, "praisedBy", new JsonPrimitive(r.uid()));
			album.addProperty("albumClick", album.get("albumClick").getAsInt() + 1);
			return StubServer.ok();
		}));
	}
}
