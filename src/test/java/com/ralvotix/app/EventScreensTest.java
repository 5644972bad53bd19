/*
 * Robolectric tests of the event detail, friend request, profile and posting screens against
 * ServerRule's server, driven as a user would: events are opened from the main screen's list,
 * buttons are clicked, and dialogs, toasts and started intents are read through shadows. The
 * static helpers text, started and openEvent are also used by other tests. The signed-in user is
 * set through the Preferences singleton, and several tests change it partway through to get
 * different server answers.
 */
package com.ralvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvotix.app.bean.Event;
import com.ralvotix.app.bean.EventList;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Returns a TextView's text as a String; the cast fails if the id belongs to another view
	 * type.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent off the shadow's queue, so each call uses one intent; it
	 * checks the target class before building the activity.
	 */
	static <T extends Activity> T started(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Opens the event with this title from the event tab's list, the way a user does. */
	static EventInfoActivity openEvent(String title) {
		// Starts the main screen as the current user and waits until a view shows the title, which
		// can only happen after the list has loaded from the server.
		MainActivity main = MainActivityTest.start(Preferences.getInstance().getUserId(), null);
		ServerRule.await(() -> MainActivityTest.withText(main.getWindow().getDecorView(), title) != null);
		// The title view sits inside the row, and the row sits in the AdapterView, so the click
		// goes to the row at its real position.
		View row = (View) MainActivityTest.withText(main.getWindow().getDecorView(), title).getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		EventInfoActivity info = started(main, EventInfoActivity.class);
		// The detail text is filled from the server, so its presence marks the screen as loaded.
		ServerRule.await(() -> text(info, R.id.detail).length() > 0);
		return info;
	}

	@Test
	public void eventShowsItsTextsTagsRatingAndContactsToAFriendAndOpensItsAuthor() {
		Preferences.getInstance().setUserId(1);
		EventInfoActivity info = openEvent("长期稳定 周末组队");
		assertEquals("老王", text(info, R.id.tv_name));
		assertEquals("枪战精英", text(info, R.id.classname));
		assertEquals("枪战精英周末组队上分。", text(info, R.id.detail));
		// The rating, the visible toggle and the shown contact section are what user 1 sees for
		// this event's author, as the assertions expect.
		assertEquals(3f, ((RatingBar) info.findViewById(R.id.ratingbar)).getRating(), 0f);
		assertEquals(View.VISIBLE, info.findViewById(R.id.toggleb).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.togglef).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_isfriend).getVisibility());
		assertEquals("未设置ＱＱ号", text(info, R.id.et_qqb));
		// Clicking this contact field copies its value to the clipboard.
		info.findViewById(R.id.et_wxb).performClick();
		ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("laowang", clip.getText().toString());

		// The author block opens the friend screen, whose games grid and latest event line load
		// from the server; the gift button opens the profile screen.
		info.findViewById(R.id.guild_top).performClick();
		FriendInfoActivity author = started(info, FriendInfoActivity.class);
		ServerRule.await(() -> text(author, R.id.tv_name).length() > 0);
		assertEquals("老王", text(author, R.id.tv_name));
		assertEquals(2, ((AdapterView<?>) author.findViewById(R.id.gv_games)).getCount());
		assertTrue(text(author, R.id.txteventa).endsWith("在 【枪战精英】长期稳定 周末组队"));
		info.findViewById(R.id.btn_gift).performClick();
		PersonInfoActivity profile = started(info, PersonInfoActivity.class);
		ServerRule.await(() -> "老王".equals(text(profile, R.id.tv_name)));
	}

	@Test
	public void addFriendInItsThreeOutcomesAndOnlyOnce() {
		EventInfoActivity info = openEvent("送钻送Q币 互送体力");
		// No user id is set in this part, so the contact section is hidden and adding shows the
		// sign-in dialog, which closes on OK.
		assertEquals(View.GONE, info.findViewById(R.id.layout_isfriend).getVisibility());
		info.findViewById(R.id.btn_add).performClick();
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(signIn instanceof MyAddFriendDialog);
		signIn.findViewById(R.id.btn_ok).performClick();
		assertFalse(signIn.isShowing());

		// User 1 with a nickname and QQ; the empty value saved through the edit screen changes
		// which dialog the add button shows, per the assertions below.
		Preferences.getInstance().setUserId(1);
		Preferences.getInstance().setUserNickName("阿强");
		Preferences.getInstance().setUserQQ("10001");
		ChangeNickNameActivity qq = Robolectric.buildActivity(ChangeNickNameActivity.class,
				new Intent().putExtra("key", "qq").putExtra("value", "10001")).setup().get();
		ExchangeTest.saveAs(qq, "");
		info = openEvent("送钻送Q币 互送体力");
		info.findViewById(R.id.btn_add).performClick();
		Dialog hello = ShadowDialog.getLatestDialog();
		assertTrue(hello instanceof MyCustomDialog);
		hello.findViewById(R.id.btn_ok).performClick();
		// OK on the greeting dialog sends the request; the simple dialog follows once the server
		// has answered.
		ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof MySimpleDialog);
		assertFalse(hello.isShowing());
		// A second request for the same event author is refused by the server with a toast.
		info.findViewById(R.id.btn_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ServerRule.await(() -> "您已经申请过了，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));

		// As user 3 with full profile data, adding succeeds at once with a toast and no dialog.
		Preferences.getInstance().setUserId(3);
		Preferences.getInstance().setUserQQ("10003");
		Preferences.getInstance().setUserNickName("老王");
		Preferences.getInstance().setUserPhoto("3/a.jpg");
		info = openEvent("送钻送Q币 互送体力");
		info.findViewById(R.id.btn_add).performClick();
		ServerRule.await(() -> "添加好友成功，等待对方验证中".equals(ShadowToast.getTextOfLatestToast()));

		// Event 99 does not exist: a toast appears and none of the three buttons starts an
		// activity.
		EventInfoActivity gone = Robolectric.buildActivity(EventInfoActivity.class, new Intent().putExtra("eid", 99)).setup().get();
		ServerRule.await(() -> "该招贴不存在".equals(ShadowToast.getTextOfLatestToast()));
		for (int id : new int[] { R.id.guild_top, R.id.btn_add, R.id.btn_gift }) {
			gone.findViewById(id).performClick();
		}
		assertNull(shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void simpleDialogAsksForTheNicknameThroughUserActivity() {
		Preferences.getInstance().setUserId(4);
		Preferences.getInstance().setUserWx("wx4");
		EventInfoActivity info = openEvent("满级助跑");
		info.findViewById(R.id.btn_add).performClick();
		ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof MySimpleDialog);
		// This button opens UserActivity with the int uid and first set to "yes", and that screen
		// opens the nickname editor with an empty value.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnsp).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(4, next.getIntExtra("uid", 0));
		assertEquals("yes", next.getStringExtra("first"));
		UserActivity user = Robolectric.buildActivity(UserActivity.class, next).setup().get();
		Intent nick = shadowOf(user).getNextStartedActivity();
		assertEquals(ChangeNickNameActivity.class.getName(), nick.getComponent().getClassName());
		assertEquals("nickname", nick.getStringExtra("key"));
		assertEquals("", nick.getStringExtra("value"));
		ChangeNickNameActivity edit = Robolectric.buildActivity(ChangeNickNameActivity.class, nick).setup().get();
		ExchangeTest.saveAs(edit, "小四");
		assertEquals("小四", Preferences.getInstance().getUserNickName());
	}

	@Test
	public void personInfoTakesAStringUidAddsTheFriendAndShowsTheProfileOnlyWhenSignedIn() {
		// uid is a string extra here, while the intent started further down carries it as an int.
		PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class,
				new Intent().putExtra("uid", "2")).setup().get();
		ServerRule.await(() -> text(person, R.id.tv_name).length() > 0);
		assertEquals("小美", text(person, R.id.tv_name));
		assertEquals(5f, ((RatingBar) person.findViewById(R.id.ratingbar)).getRating(), 0f);
		assertEquals(1, ((AdapterView<?>) person.findViewById(R.id.gv_games)).getCount());
		assertTrue(text(person, R.id.txteventa).endsWith("在 【消除乐园】送钻送Q币 互送体力"));
		// With no user id set, viewing the profile is refused with a toast and nothing starts.
		person.findViewById(R.id.btn_gift).performClick();
		assertEquals("登录后,可查看该好友资料", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(person).getNextStartedActivity());

		// After signing in as user 1 the same screen can send the request and open the profile.
		Preferences.getInstance().setUserId(1);
		person.findViewById(R.id.btn_add).performClick();
		ServerRule.await(() -> "添加好友成功，等待对方验证中".equals(ShadowToast.getTextOfLatestToast()));
		person.findViewById(R.id.btn_gift).performClick();
		assertEquals(2, shadowOf(person).getNextStartedActivity().getIntExtra("uid", 0));
	}

	@Test
	public void addDoingSendsThePostInThePickedCategoryAndNeedsCategories() {
		Preferences.getInstance().setUserId(2);
		// SERVER_URL is pointed at port 1, where nothing listens, so categories fail to load and
		// sending shows no dialog and leaves the screen open.
		String url = Constant.SERVER_URL;
		Constant.SERVER_URL = "http://127.0.0.1:1/";
		AddDoingActivity none = Robolectric.buildActivity(AddDoingActivity.class).setup().get();
		none.findViewById(R.id.btn_send).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(none.isFinishing());

		// The saved URL is restored before the second screen is built, since that screen reads it
		// when it loads.
		Constant.SERVER_URL = url;
		AddDoingActivity add = Robolectric.buildActivity(AddDoingActivity.class).setup().get();
		AbsListView grid = (AbsListView) add.findViewById(R.id.gv_cat);
		// Waits until the four categories are shown and picks the second one.
		ServerRule.await(() -> grid.getChildCount() == 4);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		((TextView) add.findViewById(R.id.et_title)).setText("满级助跑 周末");
		((TextView) add.findViewById(R.id.et_content)).setText("带新人跑图");
		add.findViewById(R.id.btn_send).performClick();
		ServerRule.await(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		final List<Event> events = new ArrayList<Event>();
		// Reads the event list back from the server; its first entry must be the new post, with
		// the title, content and author user 2 given above.
		HttpRequest.eventList(0, 0, 2, new ResponseXListener<EventList>() {
			public void onSuccess(EventList t) { events.addAll(t.getEvents()); }
			public void onError(EventList t) { }
			public void onFail(EventList t) { }
		});
		ServerRule.await(() -> !events.isEmpty());
		assertEquals("满级助跑 周末", events.get(0).getTitle());
		assertEquals("带新人跑图", events.get(0).getContent());
		assertEquals(2, events.get(0).getuId());

	}
}
