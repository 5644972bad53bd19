/*
 * Turns each server endpoint into a static method that names the call, its reply bean and its own
 * fields, then hands them to post. post puts the stored uid and token first, queues the request on
 * a three-thread pool, writes a form or multipart body through writeBody and parses the reply with
 * Gson. Every outcome, network and parse errors included, arrives as a bean of the requested
 * class, built by failure when needed, and deliver passes it to the listener on the main looper.
 * Requests run in parallel, so replies may come back in a different order than the calls.
 */
package com.ralvotix.app.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ralvotix.app.Constant;
import com.ralvotix.app.Preferences;
import com.ralvotix.app.bean.AlbumList;
import com.ralvotix.app.bean.AppVersion;
import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.bean.CommentList;
import com.ralvotix.app.bean.EventCatStatus;
import com.ralvotix.app.bean.EventList;
import com.ralvotix.app.bean.EventStatus;
import com.ralvotix.app.bean.ExchangeGoodsDetail;
import com.ralvotix.app.bean.ExchangeGoodsList;
import com.ralvotix.app.bean.FriendList;
import com.ralvotix.app.bean.Integral;
import com.ralvotix.app.bean.PollStatus;
import com.ralvotix.app.bean.RalvotixConfig;
import com.ralvotix.app.bean.RegisterStatus;
import com.ralvotix.app.bean.TaskDetailBean;
import com.ralvotix.app.bean.TaskList;
import com.ralvotix.app.bean.User;
import com.ralvotix.app.bean.UserToken;
import com.ralvotix.app.bean.WeekRankHome;
import com.ralvotix.app.bean.WelfareData;
import com.ralvotix.app.bean.WelfareMoney;
import com.ralvotix.app.bean.WelfareNews;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app server's calls: each POSTs its form fields plus the stored uid and token to
 * Constant.SERVER_URL + "api/" + call and hands the JSON reply, read into the bean, to the
 * listener on the main thread.
 */
public class HttpRequest {
	/**
	 * At most three requests run at once; later ones wait in the pool's queue and start in
	 * submission order.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private static final Gson mGson = new Gson();
	private static final String BOUNDARY = "----ralvotixboundary";

	public static void getToken(ResponseXListener<UserToken> l) {
		post("getToken", UserToken.class, l, null);
	}

	public static void getConfig(ResponseXListener<RalvotixConfig> l) {
		post("getConfig", RalvotixConfig.class, l, null);
	}

	public static void getVersion(ResponseXListener<AppVersion> l) {
		post("getVersion", AppVersion.class, l, null);
	}

	public static void publishAction(int aid, String content, ResponseXListener<BaseObject> l) {
		post("publishAction", BaseObject.class, l, null, "aid", aid, "content", content);
	}

	/**
	 * The stream is opened here on the caller's thread, so a missing zip throws before anything is
	 * queued; the worker reads and closes it.
	 */
	public static void publishImages(File zipFile, ResponseXListener<BaseObject> l) throws FileNotFoundException {
		post("publishImages", BaseObject.class, l, new FileInputStream(zipFile));
	}

	public static void integral(int uid, ResponseXListener<Integral> l) {
		post("integral", Integral.class, l, null);
	}

	public static void initIM(int uid, ResponseXListener<RegisterStatus> l) {
		post("initIM", RegisterStatus.class, l, null);
	}

	public static void eventCatList(ResponseXListener<EventCatStatus> l) {
		post("eventCatList", EventCatStatus.class, l, null);
	}

	public static void getEvent(int eid, ResponseXListener<EventStatus> l) {
		post("getEvent", EventStatus.class, l, null, "eid", eid);
	}

	public static void addFriend(int uid, int fuid, int eid, ResponseXListener<BaseObject> l) {
		post("addFriend", BaseObject.class, l, null, "fuid", fuid, "eid", eid);
	}

	public static void eventList(int page, int gender, int game, ResponseXListener<EventList> l) {
		post("eventList", EventList.class, l, null, "page", page, "gender", gender, "game", game);
	}

	public static void addDoing(int cid, String title, String content, ResponseXListener<BaseObject> l) {
		post("addDoing", BaseObject.class, l, null, "cid", cid, "title", title, "content", content);
	}

	public static void friendList(ResponseXListener<FriendList> l) {
		post("friendList", FriendList.class, l, null);
	}

	public static void poll(int noticeDateline, ResponseXListener<PollStatus> l) {
		post("poll", PollStatus.class, l, null, "noticeDateline", noticeDateline);
	}

	public static void getInfo(int uid, ResponseXListener<User> l) {
		post("getInfo", User.class, l, null, "fuid", uid);
	}

	public static void welfareExchangeList(ResponseXListener<ExchangeGoodsList> l) {
		post("welfareExchangeList", ExchangeGoodsList.class, l, null);
	}

	public static void getExchangeGoodsDetail(String gid, ResponseXListener<ExchangeGoodsDetail> l) {
		post("getExchangeGoodsDetail", ExchangeGoodsDetail.class, l, null, "gid", gid);
	}

	public static void exchangeGoods(String gid, ResponseXListener<UserToken> l) {
		post("exchangeGoods", UserToken.class, l, null, "gid", gid);
	}

	public static void getWelfareMoneyData(ResponseXListener<WelfareMoney> l) {
		post("getWelfareMoneyData", WelfareMoney.class, l, null);
	}

	public static void getExchangeRecordData(ResponseXListener<WelfareNews> l) {
		post("getExchangeRecordData", WelfareNews.class, l, null);
	}

	public static void feedback(String content, ResponseXListener<BaseObject> l) {
		post("feedback", BaseObject.class, l, null, "content", content);
	}

	public static void getWelfareListData(ResponseXListener<WelfareData> l) {
		post("getWelfareListData", WelfareData.class, l, null);
	}

	public static void signWelfare(String moneytypeid, String moneytypecategory, ResponseXListener<BaseObject> l) {
		post("signWelfare", BaseObject.class, l, null, "moneytypeid", moneytypeid, "moneytypecategory", moneytypecategory);
	}

	public static void openTaskSubmit(String gid, int taskIndex, ResponseXListener<UserToken> l) {
		post("openTaskSubmit", UserToken.class, l, null, "gid", gid, "taskIndex", taskIndex);
	}

	public static void getTaskList(String taskcategory, ResponseXListener<TaskList> l) {
		post("getTaskList", TaskList.class, l, null, "taskcategory", taskcategory);
	}

	public static void getTaskDetail(String gid, ResponseXListener<TaskDetailBean> l) {
		post("getTaskDetail", TaskDetailBean.class, l, null, "gid", gid);
	}

	public static void uploadTaskImg(String gid, File zipFile, ResponseXListener<UserToken> l) throws FileNotFoundException {
		post("uploadTaskImg", UserToken.class, l, new FileInputStream(zipFile), "gid", gid);
	}

	public static void getComment(int pid, ResponseXListener<CommentList> l) {
		post("getComment", CommentList.class, l, null, "pid", pid);
	}

	public static void comment(int cid, int pid, String message, ResponseXListener<WeekRankHome> l) {
		post("comment", WeekRankHome.class, l, null, "cid", cid, "pid", pid, "message", message);
	}

	public static void executePraiseFeed(int albumId, ResponseXListener<BaseObject> l) {
		post("executePraiseFeed", BaseObject.class, l, null, "albumId", albumId);
	}

	/** The albums of topic sid, or of the welfare album task (albumType, moneyTypeId) when given. */
	public static void getAlbumList(int sid, String albumType, String moneyTypeId, ResponseXListener<AlbumList> l) {
		// A null albumType or moneyTypeId is still sent, as an empty value.
		post("getAlbumList", AlbumList.class, l, null, "sid", sid, "albumType", albumType, "moneyTypeId", moneyTypeId);
	}

	/**
	 * Sends the fields (name, value pairs) on a background thread, as a form or, with a file, as
	 * multipart with the file in part "file".
	 */
	private static <T extends BaseObject> void post(final String call, final Class<T> cls,
			final ResponseXListener<T> l, final InputStream file, Object... kv) {
		// Four extra slots put the uid and token pairs first. kv must alternate names and values:
		// with an odd count writeBody would index past the end of the array.
		final Object[] fields = new Object[kv.length + 4];
		fields[0] = "uid";
		// Read now on the caller's thread, so a request already queued keeps the id and token it
		// was made with.
		fields[1] = Preferences.getInstance().getUserId();
		fields[2] = "token";
		fields[3] = Preferences.getInstance().getToken();
		// Example: eventList(2, 1, 3) yields uid, the id, token, the token, page, 2, gender, 1,
		// game, 3.
		System.arraycopy(kv, 0, fields, 4, kv.length);
		// api/ is appended with no separator, so the slash must be in SERVER_URL; poll goes to
		// SERVER_URL followed by api/poll.
		final String url = Constant.SERVER_URL + "api/" + call;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				T result;
				// Stays true unless a reply is read and parsed into a non-null bean; deliver sends
				// every failed result to onFail.
				boolean failed = true;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Ten seconds to connect and twenty between reads; a timeout is an IOException
					// and ends as a network failure.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", file == null
							? "application/x-www-form-urlencoded; charset=UTF-8"
							: "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					writeBody(out, fields, file);
					out.close();
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						// Any status but 200, even another 2xx, becomes a failure bean whose
						// message includes the code.
						result = failure(cls, "服务器错误（" + code + "），请稍后再试");
					} else {
						// The whole reply is held in memory and decoded as UTF-8, whatever charset
						// the server declares.
						String body = new String(readAll(conn.getInputStream()), "UTF-8");
						result = null;
						try {
							// Malformed JSON throws a runtime exception that is dropped here, and
							// an empty body makes fromJson return null, so both end in the parse
							// failure below.
							result = mGson.fromJson(body, cls);
						} catch (RuntimeException e) {
						}
						if (result == null) {
							result = failure(cls, "数据解析失败，请稍后再试");
						} else {
							failed = false;
						}
					}
					conn.disconnect();
				} catch (IOException e) {
					// Covers bad URLs and connect, write, read and timeout errors. The bean
					// carries only errmsg and its errcode stays 0, which is why deliver routes by
					// failed rather than by errcode.
					result = failure(cls, "网络连接失败，请稍后再试");
				}
				deliver(l, result, failed);
			}
		});
	}

	/**
	 * Fields are written in array order. Without a file they form name=value pairs joined by &,
	 * with only values encoded: uid 7 and token ab c give uid=7&token=ab+c. With a file each pair
	 * becomes its own part, followed by the file part.
	 */
	private static void writeBody(OutputStream out, Object[] fields, InputStream file) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// A null value is sent as an empty one, so the name is still present in the body.
			String value = fields[i + 1] == null ? "" : String.valueOf(fields[i + 1]);
			if (file == null) {
				sb.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			} else {
				// In multipart the value goes raw as the part's text; the whole header block is
				// encoded as UTF-8 in one piece below.
				sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
						.append(fields[i]).append("\"\r\n\r\n").append(value).append("\r\n");
			}
		}
		if (file != null) {
			// The file part is always named file, labeled upload.zip and typed as a zip, whatever
			// the stream holds.
			sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"upload.zip\"\r\n")
					.append("Content-Type: application/zip\r\n\r\n");
		}
		out.write(sb.toString().getBytes("UTF-8"));
		if (file != null) {
			// The file is read fully into memory first; readAll closes the stream afterwards.
			out.write(readAll(file));
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Builds a bean of the requested class through its no-arg constructor and sets only errmsg, so
	 * listeners get the same type on every path; a class without an accessible no-arg constructor
	 * makes it throw.
	 */
	private static <T extends BaseObject> T failure(Class<T> cls, String why) {
		try {
			T t = cls.newInstance();
			t.errmsg = why;
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A null listener means the caller wants no outcome, so nothing is posted.
	 */
	private static <T extends BaseObject> void deliver(final ResponseXListener<T> l, final T result, final boolean failed) {
		if (l == null) {
			return;
		}
		// Posting to the main looper lets callbacks update views, and they run in the order their
		// requests finished.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failed) {
					l.onFail(result);
				} else if (result.errcode == 0) {
					l.onSuccess(result);
				} else {
					l.onError(result);
				}
			}
		});
	}
}
