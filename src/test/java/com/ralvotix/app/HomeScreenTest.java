/*
 * Tests HomeActivity: its five tab fragments, the publish popup and the picture flow, the start-up
 * requests, the badge and chat tab, stored push actions and leaving with back. start() waits until
 * the invite code is stored and the polling alarm is scheduled, and treats both as the sign that
 * start-up has finished. The fragments list runs opposite to the tab order, so tab t shows
 * fragment 4 - t, and fragment 0 is the home list. Preferences and the EMChatManager singleton
 * hold state across steps, and the chat user is logged out before each test so that login can be
 * observed. idle() advances the main looper.
 */
package com.ralvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.bean.CommentList;
import com.ralvotix.app.bean.Event;
import com.ralvotix.app.net.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void signIn() {
		Preferences.getInstance().setUserId(1);
		// Starting with no chat user lets the start-up test see that HomeActivity signs in as user
		// "1".
		EMChatManager.getInstance().logout();
	}

	/** Starts the home screen as the program does and waits for its start-up calls. */
	static ActivityController<HomeActivity> start(Intent intent) {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		// Both values come from separate start-up calls, and checks made before both arrive would
		// race them.
		ServerRule.await(() -> !Preferences.getInstance().getInviteCode().isEmpty()
				&& shadowOf(c.get().getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null);
		return c;
	}

	static void idle(long ms) {
		// idle(0) runs only the tasks already due, while a larger value also moves the clock
		// forward to run delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each start is read only once. A
		// component intent gives its short name such as ".WebActivity", a view intent gives its
		// URL, and no start gives null.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString();
	}

	/** A fragment's own view (the support library wraps it). */
	static View root(HomeActivity a, int tab) {
		// The support library wraps each fragment's view, and the first child is the layout the
		// fragment itself inflated.
		return ((ViewGroup) a.fragments.get(tab).getView()).getChildAt(0);
	}

	static String title(HomeActivity a, int row) {
		// Rows of the home list (fragment 0) are Event beans, and the title identifies which post
		// sits at that row.
		return ((Event) ((ListView) root(a, 0)).getAdapter().getItem(row)).getTitle();
	}

	@Test
	public void eachTabShowsItsFragmentAndOnlyHomeHasThePublishButtons() throws Exception {
		HomeActivity a = start(new Intent()).get();
		int[] tabs = { R.id.tab_rb_e, R.id.tab_rb_c, R.id.tab_rb_b, R.id.tab_rb_d, R.id.tab_rb_a };
		// For example, t = 0 clicks tab_rb_e and only fragment 4 may be visible, while t = 4
		// clicks tab_rb_a and shows fragment 0.
		for (int t = 0; t < 5; t++) {
			a.findViewById(tabs[t]).performClick();
			idle(0);
			for (int f = 0; f < 5; f++) {
				assertEquals(f == 4 - t, a.fragments.get(f).isVisible());
			}
			// The publish button, the top-right icon and the back-to-top view show only on the
			// home tab (t = 4).
			int home = t == 4 ? View.VISIBLE : View.GONE;
			for (int id : new int[] { R.id.iv_publish, R.id.iv_right_top, R.id.v_toTop }) {
				assertEquals(home, a.findViewById(id).getVisibility());
			}
		}
		// The redirect extra makes the screen open on fragment 2 instead of home.
		HomeActivity b = start(new Intent().putExtra("redirect", true)).get();
		idle(0);
		assertTrue(b.fragments.get(2).isVisible());
		// the radio group's publish image shifts fragments 2-4 to children 3-5
		b.targetFragment("MyFragment");
		// targetFragment picks a tab by fragment name and checks that tab's radio button.
		assertTrue(((RadioButton) b.findViewById(R.id.tab_rb_e)).isChecked());
		b.targetFragment("ChatAllHistoryFragment");
		assertTrue(((RadioButton) b.findViewById(R.id.tab_rb_c)).isChecked());
	}

	@Test
	public void publishPopupOffersPicturesAndActionTypesAndAPostReloadsHome() throws Exception {
		HomeActivity a = start(new Intent()).get();
		a.findViewById(R.id.iv_publish).performClick();
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ViewGroup rows = pop.getContentView().findViewById(R.id.ll_action);
		StringBuilder names = new StringBuilder();
		// The popup holds rows of actions, so the expected string lists three actions, a '|', then
		// two more and another '|'.
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				names.append(((TextView) row.getChildAt(i).findViewById(R.id.tv_action)).getText()).append(' ');
			}
			names.append('|');
		}
		assertEquals("晒图 送心 开黑 |约战 组队 |", names.toString());
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).findViewById(R.id.iv_action_icon).performClick();
		assertFalse(pop.isShowing());
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		// The recorded intent is built into a real activity so the post really goes through the
		// server.
		PublishActionActivity p = Robolectric.buildActivity(PublishActionActivity.class, intent).setup().get();
		assertEquals("开黑", ((TextView) p.findViewById(R.id.title_name)).getText().toString());
		((EditText) p.findViewById(R.id.et_content)).setText("今晚八点开黑");
		p.findViewById(R.id.btn_publish).performClick();
		ServerRule.await(() -> p.isFinishing());
		// Moving to another tab first shows that the publish result itself brings back the home
		// tab.
		a.findViewById(R.id.tab_rb_d).performClick();
		shadowOf(a).receiveResult(intent, shadowOf(p).getResultCode(), null);
		assertTrue(((RadioButton) a.findViewById(R.id.tab_rb_a)).isChecked());
		// The home list reloads with the new post at the top.
		ServerRule.await(() -> "今晚八点开黑".equals(title(a, 0)));
	}

	@Test
	public void picturesShowTheIntroOnceAndTheirPublishingReloadsHome() throws Exception {
		HomeActivity a = start(new Intent()).get();
		// The first call shows the intro dialog, and its positive button opens the picture picker.
		a.publishImage();
		AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开始发布晒晒", shadowOf(intro).getTitle().toString());
		intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(".SelectMultiPicActivity", next(a));
		a.publishImage();
		// A second call shows no new dialog, so the latest one is still the intro, and the picker
		// opens straight away.
		assertEquals(intro, ShadowAlertDialog.getLatestAlertDialog());
		Intent pickPictures = shadowOf(a).getNextStartedActivity();
		ActivityController<SelectMultiPicActivity> s = Robolectric.buildActivity(SelectMultiPicActivity.class, pickPictures).setup();
		Intent picker = shadowOf(s.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", picker.getAction() + " " + picker.getType());
		File png = new File(a.getCacheDir(), "shot.png");
		// A real 8x8 PNG in the cache directory gives the upload an actual file to send.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// someone posts meanwhile: only a reload shows it
		HttpRequest.addDoing(2, "新的招贴", "内容", null);
		shadowOf(s.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		ServerRule.await(() -> s.get().isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Moving the clock on 800 ms lets the delayed home reload run, which is the only way the
		// earlier post appears.
		idle(800);
		ServerRule.await(() -> "新的招贴".equals(title(a, 0)));
		// the pictures are album 4 on the server
		assertEquals(0, TaskScreensTest.<CommentList> call(l -> HttpRequest.getComment(4, l)).getErrorCode());
	}

	@Test
	public void startUpFetchesTokenStoresConfigInviteAndLocationSignsInAndOffersTheNewVersion() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// These coordinates are expected again in the stored location string below.
		here.setLatitude(31.25);
		here.setLongitude(121.5);
		Context app = BaseApp.getAppContext();
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		HomeActivity a = start(new Intent()).get();
		// Start-up has to log the chat user in and fetch both the token and the bound phone before
		// the checks can run.
		ServerRule.await(() -> "1".equals(EMChatManager.getInstance().getCurrentUser())
				&& !Preferences.getInstance().getToken().isEmpty() && !Preferences.getInstance().getBindPhone().isEmpty());
		assertEquals("RX1001", Preferences.getInstance().getInviteCode());
		assertEquals("13800000001", Preferences.getInstance().getBindPhone());
		// The polling alarm repeats every 600000 ms, which is ten minutes.
		assertEquals(600000, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getIntervalMs());
		assertTrue(Preferences.getInstance().getLocation().startsWith("&loctype=61&lat=31.25&lng=121.5&"));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(update).getTitle().toString());
		// The update dialog's positive button opens the download link as a view intent, so next()
		// returns its URL.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("http://app.example/download/ralvotix-2.apk", next(a));
		a.findViewById(R.id.tab_rb_b).performClick();
		idle(0);
		// tab_rb_b shows fragment 2, a WebView that loads the page address from the config.
		assertEquals("http://app.example/web/treasure.html", shadowOf((WebView) root(a, 2)).getLastLoadedUrl());
	}

	@Test
	public void aStoredTokenIsKeptAZeroLocationIsNotStoredAndPollingStartsWithoutAConfig() {
		Preferences.getInstance().setToken("kept");
		// A Location without coordinates has latitude and longitude 0, and such a location is not
		// stored.
		shadowOf(BaseApp.getAppContext().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		AlarmManager alarms = start(new Intent()).get().getSystemService(AlarmManager.class);
		assertEquals("kept", Preferences.getInstance().getToken());
		assertEquals("", Preferences.getInstance().getLocation());
		// Taking the first alarm out leaves the later wait to see only the one scheduled by the
		// second screen.
		shadowOf(alarms).getNextScheduledAlarm();
		// Nothing listens on this port, so the config fetch fails, yet polling is still scheduled
		// at the same 600000 ms.
		Constant.SERVER_URL = "http://127.0.0.1:1/";
		Robolectric.buildActivity(HomeActivity.class).setup();
		ServerRule.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		assertEquals(600000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void badgeAndChatTabFollowPollingAndIncomingMessages() {
		HomeActivity a = start(new Intent()).get();
		TextView badge = (TextView) a.findViewById(R.id.img_request);
		assertEquals(View.GONE, badge.getVisibility());
		a.findViewById(R.id.tab_rb_c).performClick();
		idle(0);
		Preferences p = Preferences.getInstance();
		// The six counts are 1, 2, 4, 8, 16 and 32, and their sum of 63 shows that each is counted
		// exactly once.
		p.setNotice(1);
		p.setNoticeContent("你的晒晒通过了审核");
		p.setAlbumclick(2);
		p.setKEY_ALBUMPASS(4);
		p.setKEY_REPLY(8);
		p.setRpNew(16);
		p.setRequestFriend(32);
		p.setFriendRequestNote("小美想加你为好友");
		// The request and notice extras make the screen read those counts from Preferences again.
		a.sendBroadcast(new Intent("com.ralvotix.action.broadcast").putExtra("request", 1).putExtra("notice", 1));
		idle(0);
		assertEquals("63", badge.getText().toString());
		View chat = root(a, 3);
		// The chat tab lists the friend-request count with its note, then the notice count with
		// its content.
		assertTrue(texts(chat).contains("新朋友（32）\n小美想加你为好友|通知（1）\n你的晒晒通过了审核|"));
		EMChatManager.getInstance().deliverMessage(new EMMessage("2", "1", EMMessage.ChatType.Chat, new TextMessageBody("今晚开黑吗")));
		idle(0);
		// One unread chat message raises the badge from 63 to 64.
		assertEquals("64", badge.getText().toString());
		// Child 3 of the chat view is the conversation list.
		ListView list = (ListView) ((ViewGroup) chat).getChildAt(3);
		assertEquals(1, list.getAdapter().getCount());
		// a message while another tab is shown is listed when the chat tab shows again
		a.findViewById(R.id.tab_rb_d).performClick();
		EMChatManager.getInstance().deliverMessage(new EMMessage("3", "1", EMMessage.ChatType.Chat, new TextMessageBody("在吗")));
		idle(0);
		a.findViewById(R.id.tab_rb_c).performClick();
		idle(0);
		// The conversation shows up with its sender "3", its unread count of 1 and the last
		// message.
		assertTrue(texts(list).contains("3（1）\n在吗|"));
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Collects text depth-first, with each TextView's text followed by '|', so one string can
		// be matched against the whole tree.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void disconnectionShowsTheChatBannerByNetworkState() {
		HomeActivity a = start(new Intent()).get();
		a.findViewById(R.id.tab_rb_c).performClick();
		idle(0);
		ChatAllHistoryFragment chat = (ChatAllHistoryFragment) a.fragments.get(3);
		// Code -1023 leaves the banner hidden, while -1000 shows it with a message that depends on
		// whether a network is active.
		EMChatManager.getInstance().dropConnection(-1023);
		idle(0);
		assertEquals(View.GONE, chat.errorItem.getVisibility());
		EMChatManager.getInstance().dropConnection(-1000);
		idle(0);
		assertEquals(View.VISIBLE, chat.errorItem.getVisibility());
		assertEquals("连接不到聊天服务器", chat.errorText.getText().toString());
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		EMChatManager.getInstance().dropConnection(-1000);
		idle(0);
		assertEquals("当前网络不可用，请检查网络设置", chat.errorText.getText().toString());
	}

	@Test
	public void aStoredIntentActionOpensOnce() {
		// Each case pairs a stored action with what next() should return. Type 1 names an activity
		// with query extras, type 2 opens a URL in WebActivity, type 3 embeds its key in a view
		// URI, and a fragment name starts nothing and only switches tabs.
		String[][] cases = {
				{ "{type:1,action:'ExchangeListActivity?realmoney=3&from=push'}", ".ExchangeListActivity" },
				{ "{type:1,action:'ShaiShaiTopicActivity?sid=12',title:'话题'}", ".ShaiShaiTopicActivity" },
				{ "{type:2,action:'http://app.example/web/a.html',title:'活动'}", ".WebActivity" },
				{ "{type:3,action:'k9'}", "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk9" },
				{ "{type:1,action:'MainActivity'}", ".MainActivity" },
				{ "{type:1,action:'WelfareFragment,Fragment'}", null } };
		for (String[] c : cases) {
			Preferences.getInstance().setIntentAction(c[0]);
			ActivityController<HomeActivity> home = start(new Intent());
			HomeActivity a = home.get();
			if (c[1] != null) {
				// The wait happens only when something should open, because the fragment case
				// never starts an activity.
				ServerRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
			}
			// Peeking leaves the intent in place so its extras can be read after next() takes it.
			Intent opened = shadowOf(a).peekNextStartedActivity();
			assertEquals(c[1], next(a));
			if (c[0].contains("realmoney")) {
				assertEquals("3 push", opened.getStringExtra("realmoney") + " " + opened.getStringExtra("from"));
			} else if (c[0].contains("sid")) {
				// The title arrives under the extra key "titile", and the topic id is read from a
				// static field, not from an extra.
				assertEquals("话题 12", opened.getStringExtra("titile") + " " + ShaiShaiTopicActivity.sid);
			} else if (c[0].contains("web")) {
				// Web pages also receive the stored invite code.
				assertEquals("RX1001 活动", opened.getStringExtra("invitecode") + " " + opened.getStringExtra("title"));
			} else if (c[1] == null) {
				assertTrue(((RadioButton) a.findViewById(R.id.tab_rb_d)).isChecked());
			}
			// The stored action is cleared once used, so a pause and resume opens nothing a second
			// time.
			assertEquals("", Preferences.getInstance().getIntentAction());
			home.pause().resume();
			assertNull(next(a));
		}
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() {
		HomeActivity a = start(new Intent()).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出心加", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The clock does not move between presses, so the second one falls within the three-second
		// window and finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
