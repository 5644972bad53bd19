/*
 * Stand-in for the app server's welfare calls (see StubServer): goods and exchanges, the user's
 * money and records, welfare items and red packets, web and picture tasks.
 */
package com.ralvotix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class WelfareCalls {
	static void register(StubServer s) {
		s.on("welfareExchangeList", r -> {
			JsonObject o = StubServer.ok();
			o.add("doings", s.list("goods"));
			return o;
		});
		s.on("getExchangeGoodsDetail", r -> {
			JsonObject good = s.find("goods", "gid", r.get("gid"));
			if (good == null) {
				return StubServer.reply(1, "该奖品不存在");
			}
			JsonObject o = good.deepCopy();
			o.addProperty("errcode", 0);
			o.addProperty("errmsg", "");
			return o;
		});
		s.on("exchangeGoods", r -> withMoney(s, r, user -> {
			JsonObject good = s.find("goods", "gid", r.get("gid"));
			if (good == null) {
				return StubServer.reply(1, "该奖品不存在");
			}
			if (good.get("goodCount").getAsInt() >= good.get("chance").getAsInt()) {
				return StubServer.reply(2, "该奖品已兑完");
			}
			double price = good.get("price").getAsDouble();
			if (StubServer.money(user, "realmoney") < price) {
				return StubServer.reply(3, "余额不足");
			}
			StubServer.addMoney(user, "realmoney", -price);
			good.addProperty("goodCount", good.get("goodCount").getAsInt() + 1);
			JsonObject record = new JsonObject();
			record.add("gid", good.get("gid"));
			record.addProperty("dateline", StubServer.now());
			record.addProperty("content", new SimpleDateFormat("MM-dd").format(new Date())
					+ " 兑换" + good.get("title").getAsString() + String.format(" -%.2f元", price));
			StubServer.append(user, "records", record);
			return StubServer.reply(0, "兑换成功，奖励将在24小时内发放");
		}));
		s.on("getWelfareMoneyData", r -> UserCalls.withUser(s, r, user -> {
			JsonObject o = StubServer.ok();
			for (String key : new String[] { "totalmoney", "realmoney", "verifyingmoney" }) {
				o.addProperty(key, StubServer.money(user, key));
			}
			return o;
		}));
		s.on("getExchangeRecordData", r -> UserCalls.withUser(s, r, user -> {
			JsonArray news = new JsonArray();
			JsonArray records = user.has("records") ? user.getAsJsonArray("records") : new JsonArray();
			for (int i = records.size() - 1; i >= 0 && news.size() < 10; i--) {
				news.add(records.get(i));
			}
			JsonObject o = StubServer.ok();
			o.add("newsDetails", news);
			return o;
		}));
		s.on("feedback", r -> UserCalls.withUser(s, r, user -> {
			JsonObject feedback = new JsonObject();
			feedback.add("uid", user.get("uid"));
			feedback.addProperty("content", r.get("content"));
			feedback.addProperty("dateline", StubServer.now());
			s.list("feedback").add(feedback);
			return StubServer.ok();
		}));
		s.on("getWelfareListData", r -> UserCalls.withUser(s, r, user -> {
			JsonObject welfare = s.data.getAsJsonObject("welfare");
			JsonArray items = new JsonArray();
			for (JsonElement e : welfare.getAsJsonArray("items")) {
				String id = e.getAsJsonObject().get("moneytypeid").getAsString();
				if (!"25".equals(id) || !StubServer.contains(user, "signed", id)) {
					items.add(e);
				}
			}
			JsonObject o = StubServer.ok();
			o.add("tip", welfare.get("tip"));
			o.add("dataDetails", items);
			return o;
		}));
		s.on("signWelfare", r -> UserCalls.withUser(s, r, user -> {
			String id = r.get("moneytypeid");
			JsonObject item = null;
			for (JsonElement e : s.data.getAsJsonObject("welfare").getAsJsonArray("items")) {
				if (e.getAsJsonObject().get("moneytypeid").getAsString().equals(id)) {
					item = e.getAsJsonObject();
				}
			}
			if (item == null) {
				return StubServer.reply(1, "该红包不存在");
			}
			if (StubServer.contains(user, "signed", id)) {
				return StubServer.reply(2, "您已经领取过了");
			}
			double amount = item.get("money").getAsDouble();
			StubServer.append(user, "signed", new JsonPrimitive(id));
			StubServer.addMoney(user, "realmoney", amount);
			StubServer.addMoney(user, "totalmoney", amount);
			return StubServer.reply(0, String.format("+%.2f元", amount));
		}));
		s.on("openTaskSubmit", r -> withMoney(s, r, user -> {
			JsonObject task = s.find("tasks", "gid", r.get("gid"));
			if (task == null) {
				return StubServer.reply(1, "该任务不存在");
			}
			JsonObject mine = mine(user, task);
			if (StubServer.contains(mine, "done", r.getInt("taskIndex"))) {
				return StubServer.reply(2, "该任务已完成");
			}
			StubServer.append(mine, "done", new JsonPrimitive(r.getInt("taskIndex")));
			mine.addProperty("status", 1);
			StubServer.addMoney(user, "realmoney", task.get("money").getAsDouble());
			StubServer.addMoney(user, "totalmoney", task.get("money").getAsDouble());
			return StubServer.reply(0, String.format("+%.2f元", task.get("money").getAsDouble()));
		}));
		s.on("uploadTaskImg", r -> withMoney(s, r, user -> {
			JsonObject task = s.find("tasks", "gid", r.get("gid"));
			if (task == null) {
				return StubServer.reply(1, "该任务不存在");
			}
			List<String> pictures = s.storeUploads(r, user.get("uid").getAsString() + "_" + r.get("gid") + "_");
			if (pictures.isEmpty()) {
				return StubServer.reply(2, "没有收到图片");
			}
			JsonObject mine = mine(user, task);
			mine.addProperty("status", 1);
			mine.addProperty("myImage", pictures.get(0));
			StubServer.addMoney(user, "verifyingmoney", task.get("money").getAsDouble());
			StubServer.addMoney(user, "totalmoney", task.get("money").getAsDouble());
			return StubServer.reply(0, "上传成功，等待审核");
		}));
	}

	/** Calls that move money: a signed-in user with the token issued to it. */
	static JsonObject withMoney(StubServer s, StubServer.Request r, UserCalls.UserCall call) {
		return UserCalls.withUser(s, r, user -> {
			JsonObject expired = s.checkToken(r);
			return expired != null ? expired : call.answer(user);
		});
	}

	/** The user's own state of a task (done steps, status, own image), kept in the user's "tasks". */
	static JsonObject mine(JsonObject user, JsonObject task) {
		if (!user.has("tasks")) {
			user.add("tasks", new JsonObject());
		}
		String gid = task.get("gid").getAsString();
		if (!user.getAsJsonObject("tasks").has(gid)) {
			user.getAsJsonObject("tasks").add(gid, new JsonObject());
		}
		return user.getAsJsonObject("tasks").getAsJsonObject(gid);
	}
}
