/*
 * SQLite helper that creates three tables, action_type, event_cat and banner, and seeds them in
 * onCreate, which SQLiteOpenHelper runs once when the database file is first opened.
 * queryActionType and query return every row ordered by id, queryIndex one category by cid, and
 * the two banner getters split banner rows by their money column. Every query opens the readable
 * database through the helper and closes its cursor before returning.
 */
package com.ralvotix.app.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonObject;
import com.ralvotix.app.bean.ActionType;
import com.ralvotix.app.bean.EventCat;
import com.ralvotix.app.bean.HomeBannerDetailData;

/**
 * The local database of action types, game categories and welfare banners. The app only reads
 * it, so onCreate fills it with its seed rows. A banner with money 1 is the welfare money
 * banner; the others are the welfare banners.
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "ralvotix.db";
	/**
	 * Schema and seed rows are written only by onCreate, so a database already on a device keeps
	 * its old contents when either changes here.
	 */
	private static final int DB_VERSION = 1;

	public DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE action_type (aid INTEGER PRIMARY KEY, aName TEXT, aPic TEXT)");
		db.execSQL("CREATE TABLE event_cat (cid INTEGER PRIMARY KEY, cName TEXT, cPic TEXT)");
		// AUTOINCREMENT ids record insertion order, which queryBanners uses as display order.
		db.execSQL("CREATE TABLE banner (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
				+ " action TEXT, title TEXT, thumb TEXT, money INTEGER)");

		// aid 1-4 are HomeActivity's ACTION_HEART, ACTION_GAME, ACTION_FIGHT and ACTION_TEAM.
		String[] actions = { "送心", "开黑", "约战", "组队" };
		for (int i = 0; i < actions.length; i++) {
			ContentValues values = new ContentValues();
			values.put("aid", i + 1);
			values.put("aName", actions[i]);
			// The picture name reuses the id, so the third action gets 3.png.
			values.put("aPic", "http://app.example/data/action/" + (i + 1) + ".png");
			db.insert("action_type", null, values);
		}

		String[] cats = { "英雄对战", "飞车竞速", "消除乐园", "枪战精英" };
		for (int i = 0; i < cats.length; i++) {
			ContentValues values = new ContentValues();
			// Category ids 1 to 4 follow the array in the same way; queryIndex finds them by this
			// cid.
			values.put("cid", i + 1);
			values.put("cName", cats[i]);
			values.put("cPic", "http://app.example/data/cat/" + (i + 1) + ".png");
			db.insert("event_cat", null, values);
		}

		// The three money 0 banners come back from getWelfareBannerData in exactly this order.
		insertBanner(db, HomeBannerDetailData.TYPE_WEB, "http://app.example/web/welfare.html?",
				"福利说明", "http://app.example/data/banner/1.png", 0);
		insertBanner(db, HomeBannerDetailData.TYPE_ACTIVITY, "ShaiShaiTopicActivity?sid=1",
				"晒晒话题", "http://app.example/data/banner/2.png", 0);
		insertBanner(db, HomeBannerDetailData.TYPE_ACTIVITY, "ExchangeListActivity",
				"兑换奖励", "http://app.example/data/banner/3.png", 0);
		insertBanner(db, HomeBannerDetailData.TYPE_ACTIVITY, "WelfareRecordActivity",
				"兑换记录", "http://app.example/data/banner/money.png", 1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Values go through ContentValues and are bound by insert, never spliced into SQL text.
	 */
	private void insertBanner(SQLiteDatabase db, int type, String action, String title,
			String thumb, int money) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("action", action);
		values.put("title", title);
		values.put("thumb", thumb);
		values.put("money", money);
		db.insert("banner", null, values);
	}

	public List<ActionType> queryActionType() {
		List<ActionType> list = new ArrayList<ActionType>();
		// The first getReadableDatabase call creates the file and runs onCreate, so the seed rows
		// exist before any query reads.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT aid, aName, aPic FROM action_type ORDER BY aid", null);
		while (c.moveToNext()) {
			list.add(new ActionType(c.getInt(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	public List<EventCat> query() {
		List<EventCat> list = new ArrayList<EventCat>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT cid, cName, cPic FROM event_cat ORDER BY cid", null);
		while (c.moveToNext()) {
			list.add(toEventCat(c));
		}
		c.close();
		return list;
	}

	public EventCat queryIndex(String cid) {
		EventCat cat = null;
		// cid arrives as text; the INTEGER column makes SQLite compare it as a number, so "2"
		// matches row 2. No match leaves cat null.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT cid, cName, cPic FROM event_cat WHERE cid = ?", new String[] { cid });
		if (c.moveToFirst()) {
			cat = toEventCat(c);
		}
		c.close();
		return cat;
	}

	public List<HomeBannerDetailData> getWelfareBannerData() {
		return queryBanners(0);
	}

	public HomeBannerDetailData getWelfareMoneyBannerData() {
		List<HomeBannerDetailData> list = queryBanners(1);
		// Null when no money banner exists; if there are several, the lowest id wins.
		return list.isEmpty() ? null : list.get(0);
	}

	private List<HomeBannerDetailData> queryBanners(int money) {
		List<HomeBannerDetailData> list = new ArrayList<HomeBannerDetailData>();
		// money is bound as text, e.g. "1", and compared as a number against the INTEGER column.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT type, action, title, thumb FROM banner WHERE money = ? ORDER BY id",
				new String[] { String.valueOf(money) });
		while (c.moveToNext()) {
			// The bean has no setters; its parse reads the same JSON form it is stored in.
			JsonObject json = new JsonObject();
			json.addProperty("type", c.getInt(0));
			json.addProperty("action", c.getString(1));
			json.addProperty("title", c.getString(2));
			json.addProperty("thumb", c.getString(3));
			HomeBannerDetailData banner = new HomeBannerDetailData();
			banner.parse(json.toString());
			list.add(banner);
		}
		c.close();
		return list;
	}

	/**
	 * Reads columns 0, 1 and 2 as cid, cName and cPic, so each caller's SELECT must list them in
	 * that order.
	 */
	private EventCat toEventCat(Cursor c) {
		EventCat cat = new EventCat();
		cat.setCid(c.getInt(0));
		cat.setcName(c.getString(1));
		cat.setcPic(c.getString(2));
		return cat;
	}
}
