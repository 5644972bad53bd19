/*
 * Tests MainActivity's three-page ViewPager with its moving tab cursor, its options menu, the
 * broadcast that refreshes the friend and my tabs, and the polling service that sends that
 * broadcast. start() sets the user before the activity is built because its pages load that user's
 * data as they are created. addFriend() puts friend requests on the server through HttpRequest,
 * and poll() fires the alarm set by PollingUtils and runs the service it starts, then returns the
 * first broadcast. BROADCAST is the action shared by the service and the screens.
 */
package com.ralvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.utils.PollingService;
import com.ralvotix.app.utils.PollingUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String BROADCAST = "com.ralvotix.action.broadcast";
	@Rule
	public ServerRule server = new ServerRule();

	static MainActivity start(int uid, Intent intent) {
		// The user has to be set before the screen is built, since its pages load at creation.
		Preferences.getInstance().setUserId(uid);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matching content descriptions too means menu items can be found by their titles, and the
		// first match is returned or null.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Where the tab cursor's animation ends. */
	static float cursorX(MainActivity a) {
		// The cursor's animation is replayed from time 0 to its full duration, and the translate X
		// of its final matrix is where it stops.
		Animation anim = a.findViewById(R.id.img_cursor).getAnimation();
		anim.initialize(0, 0, 0, 0);
		anim.setStartTime(0);
		Transformation t = new Transformation();
		anim.getTransformation(anim.getDuration(), t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}

	@Test
	public void tabsFollowTapsAndSwipesWithTheCursorInTheTitlesOrder() {
		MainActivity a = start(1, null);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		View my = a.findViewById(R.id.txt_my), friend = a.findViewById(R.id.txt_friend);
		pager.beginFakeDrag();
		// A drag of 60% of the width to the left passes the page threshold and moves to page 1.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		ServerRule.await(() -> pager.getCurrentItem() == 1);
		// A 2-pixel tolerance absorbs rounding in the animation matrix.
		assertEquals(friend.getLeft(), cursorX(a), 2);
		my.performClick();
		ServerRule.await(() -> pager.getCurrentItem() == 2);
		assertEquals(my.getLeft(), cursorX(a), 2);
		TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
		assertTrue(adapter.getItem(0) instanceof EventFragment);
		assertTrue(adapter.getItem(1) instanceof FriendFragment);
		assertTrue(adapter.getItem(2) instanceof MyFragment);
	}

	@Test
	public void menuPublishesOnTheEventTabAndRefreshesTheFriendTab() {
		MainActivity a = start(1, null);
		View decor = a.getWindow().getDecorView();
		// On the event tab the menu offers publishing, which opens AddDoingActivity.
		withText(decor, "发布招贴").performClick();
		assertEquals(AddDoingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		a.findViewById(R.id.txt_friend).performClick();
		View friends = ((TabPagerAdapter) pager.getAdapter()).getItem(1).getView();
		ServerRule.await(() -> withText(friends, "老王") != null && withText(decor, "刷新列表") != null);
		// The friend tab replaces the publish item with a refresh item.
		assertNull(withText(decor, "发布招贴"));
		// Switching to user 3 and refreshing shows that refresh reloads the list for whoever is
		// signed in at that moment.
		Preferences.getInstance().setUserId(3);
		withText(decor, "刷新列表").performClick();
		ServerRule.await(() -> withText(friends, "阿强") != null && withText(friends, "老王") == null);
		// The refresh item is held so it can still be clicked after moving to the my tab, where it
		// again reloads the friend list, this time for user 1.
		View refresh = withText(decor, "刷新列表");
		Preferences.getInstance().setUserId(1);
		a.findViewById(R.id.txt_my).performClick();
		refresh.performClick();
		ServerRule.await(() -> withText(friends, "老王") != null);

		// tofragment 1001 opens page 1, and 1002 opens page 2.
		MainActivity b = start(1, new Intent().putExtra("tofragment", 1001));
		assertEquals(1, ((ViewPager) b.findViewById(R.id.viewPager)).getCurrentItem());
		MainActivity c = start(1, new Intent().putExtra("tofragment", 1002));
		assertEquals(2, ((ViewPager) c.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void broadcastsUpdateTheFriendAndMyTabs() {
		MainActivity a = start(1, new Intent().putExtra("tofragment", 1001));
		View decor = a.getWindow().getDecorView();
		ServerRule.await(() -> withText(decor, "好友请求（0）") != null && withText(decor, "还没有新的通知") != null);
		Preferences.getInstance().setRequestFriend(2);
		Preferences.getInstance().setNoticeContent("新通知");
		// A request-only broadcast updates the request count but leaves the notice text as it was.
		a.sendBroadcast(new Intent(BROADCAST).putExtra("request", 1));
		ServerRule.await(() -> withText(decor, "好友请求（2）") != null);
		assertTrue(withText(decor, "还没有新的通知") != null);
		a.sendBroadcast(new Intent(BROADCAST).putExtra("notice", 1));
		ServerRule.await(() -> withText(decor, "新通知") != null);
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() {
		MainActivity a = start(1, null);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// System.exit becomes a SecurityException so the test JVM keeps running, and every other
		// permission check passes, which lets the old manager be restored.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// This line is reached only if the second back press did not exit.
			fail("System.exit was not called");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restored in finally so later tests run without the throwing manager.
			System.setSecurityManager(before);
		}
		assertTrue(a.isFinishing());
	}

	static void addFriend(int uid, int fuid) {
		Preferences.getInstance().setUserId(uid);
		final List<String> done = new ArrayList<String>();
		HttpRequest.addFriend(uid, fuid, 0, new ResponseXListener<BaseObject>() {
			public void onSuccess(BaseObject t) { done.add("ok"); }
			public void onError(BaseObject t) { done.add(t.errmsg); }
			public void onFail(BaseObject t) { done.add(t.errmsg); }
		});
		// Any callback ends the wait, and errors record their errmsg so that a failed request
		// shows up in the assertion.
		ServerRule.await(() -> !done.isEmpty());
		assertEquals("[ok]", done.toString());
	}

	/** Runs the service the way the alarm set by PollingUtils starts it; returns the broadcast. */
	static Intent poll(Application app) {
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// Firing the alarm only records a service start, which is then checked and run by hand.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.ralvotix.app.service.PollingService", started.getAction());
		// Clearing earlier broadcasts makes sure the one returned comes from this poll.
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildService(PollingService.class, started).create().startCommand(0, 1);
		ServerRule.await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		return shadowOf(app).getBroadcastIntents().get(0);
	}

	@Test
	public void pollingServiceStoresAndBroadcastsNewRequestsAndNotices() {
		addFriend(2, 1);
		Preferences.getInstance().setUserId(1);
		Application app = RuntimeEnvironment.getApplication();
		// The 600 interval matches the 600000 ms alarm asserted in the home screen tests.
		PollingUtils.startPollingService(app, 600, PollingService.class, "com.ralvotix.app.service.PollingService");
		Intent first = poll(app);
		assertEquals(BROADCAST, first.getAction());
		// The first poll finds user 2's request and the welcome notice, and it stores both and
		// broadcasts both flags.
		assertEquals(1, first.getIntExtra("request", 0));
		assertEquals(1, first.getIntExtra("notice", 0));
		Preferences pref = Preferences.getInstance();
		assertEquals(1, pref.getRequestFriend());
		assertEquals("小美 想加你为好友", pref.getFriendRequestNote());
		assertEquals(1, pref.getNotice());
		assertEquals("欢迎来到心加：发布招贴，找到一起玩的伙伴", pref.getNoticeContent());

		addFriend(4, 1);
		Preferences.getInstance().setUserId(1);
		Intent second = poll(app);
		assertEquals(1, second.getIntExtra("request", 0));
		// The second poll brings a new request from user 4 but no new notice, so the notice extra
		// is missing and the notice count stays 1, while the request count rises to 2.
		assertFalse(second.hasExtra("notice"));
		assertEquals(2, pref.getRequestFriend());
		assertEquals(1, pref.getNotice());
	}
}
