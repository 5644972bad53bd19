/*
 * Keeps small pieces of user and app state in one private SharedPreferences file so they survive
 * restarts. getInstance builds one shared object on its first call. Every caller then reads
 * through its SharedPreferences and writes through one Editor kept for the object's life. Each
 * setter puts one value and commits at once, and each getter supplies its own default when the key
 * is absent. So a read before any write gives 0, false, an empty string, null or a fixed fallback
 * text. clear() wipes every key, which also makes isLogin() false.
 */
package com.ralvotix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * One instance holds the "ralvotix" preferences file and a single editor that every setter reuses.
 * The lint warning is suppressed because the editor is created in the constructor, while commit()
 * only happens later in each setter.
 */
@SuppressLint("CommitPrefEdits")
public class Preferences {
	/**
	 * Created lazily by getInstance and then shared by all callers; nothing in this class resets
	 * it, so clear() empties the file but keeps this object and its editor.
	 */
	private static Preferences instance = null;
	/**
	 * Each key is written and read with one value type only; reading a key through a getter of a
	 * different type makes SharedPreferences throw ClassCastException, so a key's type can't
	 * change while old data may still be stored under it.
	 */
	private static final String KEY_INTENTACTION = "KEY_INTENTACTION";
	private static final String KEY_INVITECODE = "KEY_INVITECODE";
	private static final String KEY_TREASUREURL= "KEY_TREASUREURL";
	private static final String KEY_CHECKMONEY = "KEY_CHECKMONEY";
	private static final String KEY_REALMONEY = "KEY_REALMONEY";
	private static final String KEY_COUNTMONEY = "KEY_COUNTMONEY";
	private static final String KEY_NOTICE_DATELINE = "KEY_NOTICE_DATELINE";
	private static final String KEY_POLLMINUTES = "KEY_POLLMINUTES";
	private static final String KEY_RP_DATELINE = "KEY_RP_DATELINE";
	private static final String KEY_SENDHEART = "KEY_SENDHEART";
    private static final String KEY_SENDHEARTTIPS = "KEY_SENDHEARTTIPS";
	private static final String KEY_NOTICE_CONTENT = "KEY_NOTICE_CONTENT";
	private static final String KEY_RP_NOTE = "KEY_RP_NOTE";
	private static final String KEY_DASHENLIST = "KEY_DASHENLIST";
	private static final String KEY_BIND_PHONE = "KEY_BIND_PHONE";
	private static final String KEY_RP_NEW = "KEY_RP_NEW";
	private static final String KEY_FEEDNOTE = "KEY_FEEDNOTE";
	private static final String KEY_FEED = "KEY_FEED";
	private static final String KEY_FEEDDATELINE = "KEY_FEEDDATELINE";
	private static final String KEY_REPLY = "KEY_REPLY";
	private static final String KEY_REPLYDATELINE = "KEY_REPLYDATELINE";
	private static final String KEY_ALBUMPASS = "KEY_ALBUMPASS";
	private static final String KEY_ALBUMPASSDATELINE = "KEY_ALBUMPASSDATELINE";
	private static final String KEY_ALBUMPASSNOTE = "KEY_ALBUMPASSNOTE";
	private static final String KEY_REPLYNOTE = "KEY_REPLYNOTE";
	private static final String KEY_DEVICESTRING = "KEY_DEVICESTRING";
	private static final String KEY_TOKEN = "KEY_TOKEN";
	private static final String KEY_IFSHOWPOPUP = "KEY_IFSHOWPOPUP";
	private static final String KEY_REGISTER = "KEY_REGISTER";
	private static final String KEY_FIRST_GUIDE = "KEY_FIRST_GUIDE";
	private static final String KEY_CHENKITEM_SEX = "KEY_CHENKITEM_SEX";
	private static final String KEY_NEW_FRIEND = "KEY_NEW_FRIEND";
	private static final String KEY_IM_SETTING = "KEY_IM_SETTING";
	/**
	 * Public so other code can use the same key name; it holds the int id that isLogin() tests.
	 */
	public static final String KEY_USER_ID = "KEY_USER_ID";
	/** The base that getUserPhoto puts before a relative avatar path, and returns alone when none is stored. */
	public static final String AVATAR_BASE = "http://app.example/data/avatar/";
	private static final String KEY_USER_ALBUMCLICK = "KEY_USER_ALBUMCLICK";
	public static final String KEY_USER_SEX = "KEY_USER_SEX";
	public static final String KEY_USER_NAME = "KEY_USER_NAME";
	private static final String KEY_USER_NICKNAME = "KEY_USER_NICKNAME";
	public static final String KEY_USER_PHOTO = "KEY_USER_PHOTO";
	public static final String KEY_USER_QQ = "KEY_USER_QQ";
	public static final String KEY_USER_WX = "KEY_USER_WX";
	private static final String KEY_USER_EVENT = "KEY_USER_EVENT";
	private static final String KEY_USER_TAG = "KEY_USER_TAG";
	public static final String KEY_USER_REQUEST_FRIEND = "KEY_USER_REQUEST_FRIEND";
	private static final String KEY_FRIEND_REQUEST_NOTE = "KEY_FRIEND_REQUEST_NOTE";
	private static final String KEY_USER_NOTICE = "KEY_USER_NOTICE";
	private static final String KEY_USER_FLUSH = "KEY_USER_FLUSH";
	private static final String KEY_LAST_POP_TIME = "KEY_LAST_POP_TIME";
	private static final String KEY_LOCATION = "KEY_LOCATION";
	private static final String KEY_SHOW_ME = "KEY_SHOW_ME";

	/**
	 * The editor is created once here and kept. Each setter puts a value and then calls commit(),
	 * which writes to disk on the calling thread before it returns.
	 */
	private Preferences(Context context) {
		// MODE_PRIVATE keeps the file to this app; the file name must stay the same, or every
		// earlier value reads back as its default.
		this.mPref = context.getSharedPreferences("ralvotix", Context.MODE_PRIVATE);
		this.mEditor = mPref.edit();
	}

	/**
	 * Synchronized so two threads making the first call can't each build an instance; the first
	 * call takes its context from BaseApp.getAppContext(), and later calls return the stored
	 * object unchanged.
	 */
	public static synchronized Preferences getInstance() {
		if (instance == null) {
			instance = new Preferences(BaseApp.getAppContext());
		}
		return instance;
	}

	private SharedPreferences mPref;
	/**
	 * Shared by all setters: a put made by one setter is staged in this editor and written by
	 * whichever commit() runs next, so puts and commits from different threads can interleave.
	 */
	private SharedPreferences.Editor mEditor;

	/**
	 * 清除缓存
	 */
	public void clear() {
		// The staged clear makes this commit remove every key in the file; afterwards each getter
		// returns its default, for example getUserId() gives 0 and getFirstGuide() gives true
		// again.
		mEditor.clear();
		mEditor.commit();
	}
	
	
	public void setKEY_FEEDNOTE(String feednote) {
		mEditor.putString(KEY_FEEDNOTE, feednote);
		mEditor.commit();
	}

	public String getKEY_FEEDNOTE() {
		return mPref.getString(KEY_FEEDNOTE, "");
	}
	
	/**
	 * Stored as an int; the getter returns 0 when nothing has been set.
	 */
	public void setKEY_FEEDDATELINE(int feeddateline) {
		mEditor.putInt(KEY_FEEDDATELINE, feeddateline);
		mEditor.commit();
	}

	public int getKEY_FEEDDATELINE() {
		return mPref.getInt(KEY_FEEDDATELINE, 0);
	}
	
	public void setKEY_FEED(int feed) {
		mEditor.putInt(KEY_FEED, feed);
		mEditor.commit();
	}

	public int getKEY_FEED() {
		return mPref.getInt(KEY_FEED, 0);
	}
	
	public void setKEY_REPLY(int reply) {
		mEditor.putInt(KEY_REPLY, reply);
		mEditor.commit();
	}

	public int getKEY_REPLY() {
		return mPref.getInt(KEY_REPLY, 0);
	}
	

	
	public void setKEY_REPLYDATELINE(int replyDateline) {
		mEditor.putInt(KEY_REPLYDATELINE, replyDateline);
		mEditor.commit();
	}

	public int getKEY_REPLYDATELINE() {
		return mPref.getInt(KEY_REPLYDATELINE, 0);
	}
	
	
	public void setKEY_REPLYNOTE(String replyNote) {
		mEditor.putString(KEY_REPLYNOTE, replyNote);
		mEditor.commit();
	}

	public String getKEY_REPLYNOTE() {
		return mPref.getString(KEY_REPLYNOTE, "");
	}
	
	
	public void setKEY_ALBUMPASSNOTE(String albumPassNote) {
		mEditor.putString(KEY_ALBUMPASSNOTE, albumPassNote);
		mEditor.commit();
	}

	public String getKEY_ALBUMPASSNOTE() {
		return mPref.getString(KEY_ALBUMPASSNOTE, "");
	}
	
	public void setKEY_ALBUMPASSDATELINE(int albumPassDateline) {
		mEditor.putInt(KEY_ALBUMPASSDATELINE, albumPassDateline);
		mEditor.commit();
	}

	public int getKEY_ALBUMPASSDATELINE() {
		return mPref.getInt(KEY_ALBUMPASSDATELINE, 0);
	}
	
	public void setKEY_ALBUMPASS(int albumPass) {
		mEditor.putInt(KEY_ALBUMPASS, albumPass);
		mEditor.commit();
	}

	public int getKEY_ALBUMPASS() {
		return mPref.getInt(KEY_ALBUMPASS, 0);
	}
	
	/**
	 * getAlreadyshowPopUp returns false until this is called with true.
	 */
	public void setAlreadyshowPopUp(boolean ifShowPopUp) {
		mEditor.putBoolean(KEY_IFSHOWPOPUP, ifShowPopUp);
		mEditor.commit();
	}

	public boolean getAlreadyshowPopUp() {
		return mPref.getBoolean(KEY_IFSHOWPOPUP, false);
	}
	public void setImSetting(int id) {
		mEditor.putInt(KEY_IM_SETTING, id);
		mEditor.commit();
	}
	
	public int getImSetting(){
		return mPref.getInt(KEY_IM_SETTING, 0);
	}
	
	public void setUserId(int id) {
		mEditor.putInt(KEY_USER_ID, id);
		mEditor.commit();
	}
	
	public int getUserId(){
		return mPref.getInt(KEY_USER_ID, 0);
	}
	
	public int getAlbumclick() {
		return mPref.getInt(KEY_USER_ALBUMCLICK, 0);
	}
	
	public void setAlbumclick(int albumclick) {
		mEditor.putInt(KEY_USER_ALBUMCLICK, albumclick);
		mEditor.commit();
	}
	
	public void setUserSex(int sex) {
		mEditor.putInt(KEY_USER_SEX, sex);
		mEditor.commit();
	}

	public int getUserSex() {
		// Returns 2, not 0, when no value was stored, so a stored 2 and an unset value read the
		// same.
		return mPref.getInt(KEY_USER_SEX, 2);
	}

	public void setFoundRedPoint(boolean flag) {
		// The key is a literal used only here and in getFoundRedPoint, so both strings must stay
		// identical.
		mEditor.putBoolean("KEY_FOUND_PLAY", flag);
		mEditor.commit();
	}

	public boolean getFoundRedPoint() {
		return mPref.getBoolean("KEY_FOUND_PLAY", false);
	}
	
	/**
	 *  true表示登陆，false表示未登陆
	 * @return 
	 */
	public boolean isLogin(){
		// Ids of 0 or below count as logged out; since getUserId() defaults to 0, a fresh install
		// or clear() makes this false until setUserId stores a positive id.
		return getUserId() > 0;
	}
	
	public void setUserName(String name) {
		// Null or empty names are ignored and the old name stays, so this setter can't blank the
		// name; only clear() removes it.
		if (!TextUtils.isEmpty(name)) {
			mEditor.putString(KEY_USER_NAME, name);
			mEditor.commit();
		}
	}

	public String getUserName() {
		return mPref.getString(KEY_USER_NAME, "");
	}
	
	public void setUserNickName(String name) {
		// Same rule as setUserName: null or empty input leaves the stored nickname as it was.
		if (!TextUtils.isEmpty(name)) {
			mEditor.putString(KEY_USER_NICKNAME, name);
			mEditor.commit();
		}
	}

	public String getUserNickName() {
		return mPref.getString(KEY_USER_NICKNAME, "");
	}

	public void setUserPhoto(String photo) {
		// A null photo makes putString remove the key, so getUserPhoto then starts from the empty
		// default.
		mEditor.putString(KEY_USER_PHOTO, photo);
		mEditor.commit();
	}

	public String getUserPhoto() {
		String photo =  mPref.getString(KEY_USER_PHOTO, "");
		// contains matches anywhere in the string, so a value already built from AVATAR_BASE is
		// returned as is rather than prefixed twice; any other value, e.g. "a/b.jpg", gets
		// AVATAR_BASE put in front.
		if(!photo.contains("http://app.example/")){
			photo = AVATAR_BASE+photo;
		}
		return photo;
	}
	
	public void setUserQQ(String qq) {
		mEditor.putString(KEY_USER_QQ, qq);
		mEditor.commit();
	}
	
	public String getUserQQ() {
		return mPref.getString(KEY_USER_QQ, "");
	}
	
	public void setUserWx(String wx) {
		mEditor.putString(KEY_USER_WX, wx);
		mEditor.commit();
	}
	
	public String getUserWx() {
		return mPref.getString(KEY_USER_WX,"");
	}
	
	public void setUserEvent(String event) {
		mEditor.putString(KEY_USER_EVENT, event);
		mEditor.commit();
	}
	
	public String getUserEvent() {
		return mPref.getString(KEY_USER_EVENT,"");
	}
	
	public void setUserTag(String tag) {
		mEditor.putString(KEY_USER_TAG, tag);
		mEditor.commit();
	}
	
	public String getUserTag() {
		return mPref.getString(KEY_USER_TAG,"");
	}
	
	/**
	 * flush must be non-null, because it is unboxed for putBoolean.
	 */
	public void setUserFlush(Boolean flush) {
		mEditor.putBoolean(KEY_USER_FLUSH, flush);
		mEditor.commit();
	}
	
	public Boolean getUserFlush() {
		// The primitive from getBoolean is boxed here, so the result is never null.
		return mPref.getBoolean(KEY_USER_FLUSH,false);
	}
	
	public void setRequestFriend(int requestFriend) {
		mEditor.putInt(KEY_USER_REQUEST_FRIEND, requestFriend);
		mEditor.commit();
	}
	
	public int getRequestFriend() {
		return mPref.getInt(KEY_USER_REQUEST_FRIEND,0);
	}
	
	public void setFriendRequestNote(String note) {
		mEditor.putString(KEY_FRIEND_REQUEST_NOTE, note);
		mEditor.commit();
	}
	
	public String getFriendRequestNote() {
		return mPref.getString(KEY_FRIEND_REQUEST_NOTE,"");
	}

	public void setNotice(int notice) {
		mEditor.putInt(KEY_USER_NOTICE, notice);
		mEditor.commit();
	}
	
	public int getNotice() {
		return mPref.getInt(KEY_USER_NOTICE,0);
	}

	public void setIsChecked(boolean isChecked) {
		mEditor.putBoolean(KEY_NEW_FRIEND, isChecked);
		mEditor.commit();
	}

	public boolean getIsChecked() {
		return mPref.getBoolean(KEY_NEW_FRIEND, false);
	}

	public void setCheckItem(int checkItem) {
		mEditor.putInt(KEY_CHENKITEM_SEX, checkItem);
		mEditor.commit();
	}

	public int getCheckItem() {
		return mPref.getInt(KEY_CHENKITEM_SEX, 0);
	}

	/**
	 * Takes no argument and always writes false; since getFirstGuide defaults to true, it reports
	 * true only until this runs once, and only clear() brings true back.
	 */
	public void setFirstGuide() {
		mEditor.putBoolean(KEY_FIRST_GUIDE, false);
		mEditor.commit();
	}

	public boolean getFirstGuide() {
		return mPref.getBoolean(KEY_FIRST_GUIDE, true);
	}
	
	public void setRegister(boolean isRegister) {
		mEditor.putBoolean(KEY_REGISTER, isRegister);
		mEditor.commit();
	}
	
	public boolean getRegister() {
		return mPref.getBoolean(KEY_REGISTER, false);
	}
	
	public void setLastestPopTime(long times) {
		// putLong keeps the full long range; getLastestPopTime returns 0 when nothing was stored.
		mEditor.putLong(KEY_LAST_POP_TIME, times);
		mEditor.commit();
	}
	
	public long getLastestPopTime() {
		return mPref.getLong(KEY_LAST_POP_TIME, 0);
	}
	
	public void setLocation(String location) {
		mEditor.putString(KEY_LOCATION, location);
		mEditor.commit();
	}
	
	public String getLocation() {
		return mPref.getString(KEY_LOCATION, "");
	}
	
	public void setShowMe(boolean flag) {
		mEditor.putBoolean(KEY_SHOW_ME, flag);
		mEditor.commit();
	}
	
	public boolean getShowMe() {
		// Defaults to true, so this reads as on until setShowMe(false) is stored.
		return mPref.getBoolean(KEY_SHOW_ME, true);
	}
	
	public void setRpNew(int Rpnew) {
		mEditor.putInt(KEY_RP_NEW, Rpnew);
		mEditor.commit();
	}
	
	public int getRpNew() {
		return mPref.getInt(KEY_RP_NEW, 0);
	}
	
	public void setRpNote(String RpNote) {
		mEditor.putString(KEY_RP_NOTE, RpNote);
		mEditor.commit();
	}
	
	public String getRpNote() {
		// With nothing stored, a fixed placeholder text comes back instead of an empty string, so
		// callers can't use isEmpty to detect that no note exists.
		return mPref.getString(KEY_RP_NOTE, "还没有收到新的人品");
	}


	public void setRpDateline(int rpDateline) {
		mEditor.putInt(KEY_RP_DATELINE, rpDateline);
		mEditor.commit();
	}
	
	public void setBindPhone(String phone) {
		mEditor.putString(KEY_BIND_PHONE, phone);
		mEditor.commit();
	}
	
	public String getBindPhone() {
		return mPref.getString(KEY_BIND_PHONE, "");
	}
	
	public int getDashenList() {
		return mPref.getInt(KEY_DASHENLIST, 0);
	}

	public void setDashenList(int dashenList) {
		mEditor.putInt(KEY_DASHENLIST, dashenList);
		mEditor.commit();
	}
	
	public int getSendHeart() {
		return mPref.getInt(KEY_SENDHEART, 0);
	}

	public void setSendHeart(int sendHeart) {
		mEditor.putInt(KEY_SENDHEART, sendHeart);
		mEditor.commit();
	}

    public String getSendHeartTips() {
        // Unlike the other string getters this defaults to null, so callers must check for null
        // before using the result.
        return mPref.getString(KEY_SENDHEARTTIPS, null);
    }

    public void setSendHeartTips(String sendHeartTips) {
        mEditor.putString(KEY_SENDHEARTTIPS, sendHeartTips);
        mEditor.commit();
    }

    public int getRpDateline() {
		return mPref.getInt(KEY_RP_DATELINE,0);
	}
	
	public void setNoticeDateline(int NtDateline) {
		mEditor.putInt(KEY_NOTICE_DATELINE, NtDateline);
		mEditor.commit();
	}
	
	public int getNoticeDateline() {
		return mPref.getInt(KEY_NOTICE_DATELINE,0);
	}
	
	public void setNoticeContent(String NtContent) {
		mEditor.putString(KEY_NOTICE_CONTENT, NtContent);
		mEditor.commit();
	}
	
	public String getNoticeContent() {
		// Like getRpNote, an unset value yields a fixed placeholder text, not an empty string.
		return mPref.getString(KEY_NOTICE_CONTENT, "还没有新的通知");
	}
	
	public void setCountMoney(float countMoney) {
		// Kept as a float, so values past about seven significant digits are rounded: 123456.78 is
		// stored and read back as 123456.78125.
		mEditor.putFloat(KEY_COUNTMONEY, countMoney);
		mEditor.commit();
	}
	
	public float getCountMoney() {
		return mPref.getFloat(KEY_COUNTMONEY, 0);
	}

	
	public void setRealMoney(float realMoney) {
		mEditor.putFloat(KEY_REALMONEY, realMoney);
		mEditor.commit();
	}
	
	public float getRealMoney() {
		return mPref.getFloat(KEY_REALMONEY, 0);
	}
	
	public void setCheckMoney(float checkMoney) {
		mEditor.putFloat(KEY_CHECKMONEY, checkMoney);
		mEditor.commit();
	}
	
	public float getCheckMoney() {
		return mPref.getFloat(KEY_CHECKMONEY, 0);
	}
	
	public int getPollMinutes() {
		// Returns 0 when never set; the setter stores any int as given, with no range check.
		return mPref.getInt(KEY_POLLMINUTES, 0);
	}

	public void setPollMinutes(int pollMinutes) {
		mEditor.putInt(KEY_POLLMINUTES, pollMinutes);
		mEditor.commit();
	}
	
	
	public String getDeviceString(){
		return mPref.getString(KEY_DEVICESTRING, "");
	}
	
	public void setDeviceString(String deviceString) {
		mEditor.putString(KEY_DEVICESTRING, deviceString);
		mEditor.commit();
	}

	public String getToken(){
		// Empty string when no token was stored, so an empty result means none is saved.
		return mPref.getString(KEY_TOKEN, "");
	}
	
	public void setToken(String token) {
		mEditor.putString(KEY_TOKEN, token);
		mEditor.commit();
	}

	public String getTreasureurl() {
		return mPref.getString(KEY_TREASUREURL, "");
	}

	public void setTreasureurl(String  treasureurl) {
		mEditor.putString(KEY_TREASUREURL, treasureurl);
		mEditor.commit();
	}

	public String getInviteCode() {
		return mPref.getString(KEY_INVITECODE, "");
	}

	public void setInviteCode(String  inviteCode) {
		mEditor.putString(KEY_INVITECODE, inviteCode);
		mEditor.commit();
	}

	public String getIntentAction() {
		// Empty string when never set; a null passed to setIntentAction removes the key, so this
		// returns empty again.
		return mPref.getString(KEY_INTENTACTION, "");
	}

	public void setIntentAction(String  intentAction) {
		mEditor.putString(KEY_INTENTACTION, intentAction);
		mEditor.commit();
	}
}
