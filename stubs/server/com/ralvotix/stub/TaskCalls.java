/*
 * Stand-in for the app server's task calls (see StubServer): a category's tasks and one task, each
 * with the user's own state of it (status, own image) that WelfareCalls' task calls keep.
 */
package com.ralvotix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class TaskCalls {
	static void register(StubServer s) {
		s.on("getTaskList", r -> UserCalls.withUser(s, r, user -> {
			JsonArray tasks = new JsonArray();
			for (JsonElement e : s.list("tasks")) {
				if (e.getAsJsonObject().get("taskcategory").getAsString().equals(r.get("taskcategory"))) {
					tasks.add(withMine(user, e.getAsJsonObject()));
				}
			}
			JsonObject o = StubServer.ok();
			o.add("tasks", tasks);
			return o;
		}));
		s.on("getTaskDetail", r -> UserCalls.withUser(s, r, user -> {
			JsonObject task = s.find("tasks", "gid", r.get("gid"));
			if (task == null) {
				return StubServer.reply(1, "该任务不存在");
			}
			JsonObject o = withMine(user, task);
			o.addProperty("errcode", 0);
			o.addProperty("errmsg", "");
			return o;
		}));
	}

	/** A copy of the task with the user's own fields of it added. */
	static JsonObject withMine(JsonObject user, JsonObject task) {
		JsonObject o = task.deepCopy();
		JsonObject mine = user.has("tasks") ? user.getAsJsonObject("tasks").getAsJsonObject(task.get("gid").getAsString()) : null;
		if (mine != null) {
			mine.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		}
		return o;
	}
}
