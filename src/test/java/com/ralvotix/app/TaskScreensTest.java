/*
 * Drives the task screens against the stub server: the list, the detail, the web task in its
 * browse, share and url kinds, the picture task with its picker and upload, and the plain web
 * page. Before each test, signIn stores user 1 and a token fetched from the server. No screen
 * starts another here. Each step reads the next started intent from a shadow, builds that screen
 * itself and hands results back by hand. Countdowns are driven by advancing the looper one second
 * at a time.
 */
package com.ralvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralvotix.app.EventScreensTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvotix.app.bean.TaskDetailBean;
import com.ralvotix.app.bean.UserToken;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void signIn() {
		Preferences.getInstance().setUserId(1);
		// The token comes from the server so later calls carry a valid one. The picture test later
		// swaps in a stale one to draw an error.
		UserToken token = call(l -> HttpRequest.getToken(l));
		Preferences.getInstance().setToken(token.getToken());
	}

	/** Runs a server call and returns the bean its listener got. */
	static <T> T call(Consumer<ResponseXListener<T>> request) {
		// Success, error and failure all add to the same list, so the first callback of any kind
		// ends the wait. Callers must judge the bean itself to tell a failure apart.
		final List<T> got = new ArrayList<T>();
		request.accept(new ResponseXListener<T>() {
			public void onSuccess(T t) {
				got.add(t);
			}

			public void onError(T t) {
				got.add(t);
			}

			public void onFail(T t) {
				got.add(t);
			}
		});
		ServerRule.await(() -> !got.isEmpty());
		return got.get(0);
	}

	static int status(String gid) {
		// Reads the task fresh from the server, so the status reflects what a submit has stored.
		TaskDetailBean task = call(l -> HttpRequest.getTaskDetail(gid, l));
		return task.getStatus();
	}

	static TaskListDetailActivity detail(String gid) {
		TaskListDetailActivity detail = Robolectric.buildActivity(TaskListDetailActivity.class,
				new Intent().putExtra("gid", gid)).setup().get();
		// A visible do-task button is taken as the sign that the detail has loaded before tests
		// read its texts or click it.
		ServerRule.await(() -> detail.findViewById(R.id.btn_dotask).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Opens the task from its detail, as the detail's button does. */
	static <A extends Activity> ActivityController<A> open(TaskListDetailActivity detail, Class<A> screen) {
		detail.findViewById(R.id.btn_dotask).performClick();
		// Robolectric records started activities instead of running them. The intent is taken from
		// the shadow, its target class is checked and the screen is built from it.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** A second at a time, as the countdown's ticks come. */
	static void idleSeconds(int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void listRowOpensDetailWhoseButtonOpensTheTaskByKind() {
		TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class,
				new Intent().putExtra("taskcategory", "1")).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_task_list);
		ServerRule.await(() -> lv.getAdapter() != null);
		// In the stub data, category 1 holds four tasks. Row 3 is the picture task with gid 104,
		// and clicking it passes that gid to the detail.
		assertEquals(4, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(3, null, lv);
		assertEquals("上传游戏截图", ((TextView) row.findViewById(R.id.tv_task_title)).getText().toString());
		lv.performItemClick(row, 3, 3);
		assertEquals("104", shadowOf(list).getNextStartedActivity().getStringExtra("gid"));

		TaskListDetailActivity detail = detail("104");
		assertEquals("奖励：2.00元", text(detail, R.id.tv_task_money));
		assertEquals("未提交", text(detail, R.id.tv_task_status));
		TaskPictureActivity picture = open(detail, TaskPictureActivity.class).get();
		assertEquals("104", ((TaskDetailBean) picture.getIntent().getSerializableExtra("data")).getGid());

		Intent web = open(detail("102"), TaskWebActivity.class).get().getIntent();
		// A web task's extras carry url, title, taskType and taskIndex. Task 102 gives its page
		// url, its title, kind 2 and index 0.
		assertEquals("http://app.example/task/102.html 分享活动页 2 0", web.getStringExtra("url") + " "
				+ web.getStringExtra("title") + " " + web.getStringExtra("taskType") + " "
				+ web.getStringExtra("taskIndex"));
	}

	@Test
	public void browseTaskCountsDownSubmitsOnceAndBackReturnsOkToTheReloadedDetail() {
		TaskListDetailActivity detail = detail("101");
		assertEquals("未完成", text(detail, R.id.tv_task_status));
		ActivityController<TaskWebActivity> controller = open(detail, TaskWebActivity.class);
		TaskWebActivity web = controller.get();
		// Task 101 counts down from 30. Each idled second takes one off, so 29 more seconds leave
		// 1 and the next second reaches the end.
		assertEquals("30", text(web, R.id.tv_watchtime));
		idleSeconds(1);
		assertEquals("29", text(web, R.id.tv_watchtime));
		idleSeconds(28);
		assertEquals("1", text(web, R.id.tv_watchtime));
		// No toast has shown yet, so nothing is submitted before the count reaches zero.
		assertEquals(0, ShadowToast.shownToastCount());
		idleSeconds(1);
		ServerRule.await(() -> "恭喜你，任务已完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, web.findViewById(R.id.rl_watchtime).getVisibility());
		// Ten more seconds end with status 1 and exactly two toasts, so the end of the countdown
		// is not followed by a second submit.
		idleSeconds(10);
		assertEquals(1, status("101"));
		assertEquals(2, ShadowToast.shownToastCount());

		// Back on a finished task sets RESULT_OK. Passing that result to the detail by hand makes
		// it reload, which shows when its status text changes.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		shadowOf(detail).receiveResult(controller.getIntent(), Activity.RESULT_OK, null);
		ServerRule.await(() -> "已完成".equals(text(detail, R.id.tv_task_status)));
	}

	@Test
	public void leavingABrowseTaskEarlySubmitsNothing() {
		ActivityController<TaskWebActivity> controller = open(detail("101"), TaskWebActivity.class);
		idleSeconds(1);
		controller.get().findViewById(R.id.btn_return).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		// The screen is destroyed and the looper then runs past the 30-second count. Status 0 and
		// no toast show that the countdown does not outlive the screen.
		controller.pause().stop().destroy();
		idleSeconds(40);
		assertEquals(0, status("101"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void shareTaskSubmitsWhenTheShareCompletes() {
		TaskWebActivity web = open(detail("102"), TaskWebActivity.class).get();
		web.findViewById(R.id.btn_share).performClick();
		// The share button starts a chooser. The submit and its toast follow without any result
		// being delivered back to the screen.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(web).getNextStartedActivity().getAction());
		ServerRule.await(() -> "恭喜你，任务已完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, status("102"));
	}

	@Test
	public void urlTaskSubmitsOnAUrlWithTheImageValueAndShowsTheCleanStepNote() {
		TaskWebActivity web = open(detail("103"), TaskWebActivity.class).get();
		web.findViewById(R.id.tv_check_step).performClick();
		assertEquals("在活动页点注册，填好游戏账号即可完成", text(web, R.id.tv_stepinfo));
		WebView wv = (WebView) web.findViewById(R.id.webView1);
		// The page's client is called directly to stand for navigation. A url like the step=2 one
		// leaves the task unfinished, while the one holding register_done submits it.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.example/task/103.html?step=2");
		assertEquals("未完成", text(web, R.id.tv_urltask_status));
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.example/task/103.html?register_done");
		ServerRule.await(() -> "已完成".equals(text(web, R.id.tv_urltask_status)));
		assertEquals(1, status("103"));
	}

	@Test
	public void pictureTaskShowsItsLabelsByStatus() {
		String[][] cases = { { "1", "http://app.example/u.jpg", "审核中" }, { "2", "", "审核未通过" } };
		for (String[] c : cases) {
			// Gson accepts the unquoted names and quotes of this JSON. Status 1 with an image and
			// status 2 without one each select their own button label, and the tip stays hidden
			// for both.
			TaskDetailBean data = new Gson().fromJson("{gid:'104',status:" + c[0] + ",myImage:'" + c[1] + "'}",
					TaskDetailBean.class);
			TaskPictureActivity picture = Robolectric.buildActivity(TaskPictureActivity.class,
					new Intent().putExtra("data", data)).setup().get();
			assertEquals(c[2], text(picture, R.id.btn_submit_img));
			assertEquals(View.GONE, picture.findViewById(R.id.txt_img_tip).getVisibility());
		}
		// With no status given but an image present, the submit button is hidden and the submitted
		// note shows.
		TaskDetailBean submitted = new Gson().fromJson("{gid:'104',myImage:'http://app.example/u.jpg'}", TaskDetailBean.class);
		TaskPictureActivity picture = Robolectric.buildActivity(TaskPictureActivity.class,
				new Intent().putExtra("data", submitted)).setup().get();
		assertEquals(View.GONE, picture.findViewById(R.id.btn_submit_img).getVisibility());
		assertEquals("截图已提交，等待审核", text(picture, R.id.txt_submit_status));
	}

	@Test
	public void pictureTaskPicksZipsAndUploadsAPictureAfterAServerError() {
		TaskPictureActivity picture = open(detail("104"), TaskPictureActivity.class).get();
		assertEquals(View.VISIBLE, picture.findViewById(R.id.txt_img_tip).getVisibility());
		picture.findViewById(R.id.img_submit).performClick();
		Intent select = shadowOf(picture).getNextStartedActivity();
		SelectTaskPicActivity selector = Robolectric.buildActivity(SelectTaskPicActivity.class, select).setup().get();
		Intent pick = shadowOf(selector).getNextStartedActivity();
		// The selector asks for any image by content type. The test answers with a content uri
		// whose stream is registered as three bytes.
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(selector.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		Intent picked = shadowOf(selector).getResultIntent();
		// The file at img_url is three bytes long, so it holds what was read from the uri. Its
		// path is passed back to the picture screen as that same result.
		assertEquals(3, new File(picked.getStringExtra("img_url")).length());
		shadowOf(picture).receiveResult(select, Activity.RESULT_OK, picked);

		// A stale token makes the first upload fail with the expired-login toast, and the submit
		// button stays visible for another try.
		Preferences.getInstance().setToken("stale");
		picture.findViewById(R.id.btn_submit_img).performClick();
		ServerRule.await(() -> "登录信息已过期，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, picture.findViewById(R.id.btn_submit_img).getVisibility());

		picture.findViewById(R.id.btn_submit_img).performClick();
		// The second click uploads. layout_status showing and the button hiding mark that it
		// worked.
		ServerRule.await(() -> picture.findViewById(R.id.layout_status).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, picture.findViewById(R.id.btn_submit_img).getVisibility());
		// The app folder is empty afterwards, so files made for the upload are removed.
		assertEquals(0, new File(FileUtils.APP_PATH).list().length);
		TaskDetailBean task = call(l -> HttpRequest.getTaskDetail("104", l));
		assertEquals(1, task.getStatus());
		// The server keeps the uploaded file's name, so the task's stored image url ends with it.
		assertTrue(task.getMyImage().endsWith(new File(picked.getStringExtra("img_url")).getName()));
	}

	@Test
	public void webActivityShowsThePageWithTheInviteCodeAndNoTaskControls() {
		WebActivity web = null;
		// The invite code is appended as code=RX1001: straight after a trailing '?', after an
		// added '?' when the url has none, and after '&' when parameters exist.
		String[][] cases = { { "invite.html?", "invite.html?code=RX1001" }, { "invite.html", "invite.html?code=RX1001" },
				{ "invite.html?from=app", "invite.html?from=app&code=RX1001" } };
		for (String[] c : cases) {
			web = Robolectric.buildActivity(WebActivity.class, new Intent()
					.putExtra("url", "http://app.example/" + c[0]).putExtra("title", "邀请好友")
					.putExtra("invitecode", "RX1001")).setup().get();
			assertEquals("http://app.example/" + c[1], shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
		// web is the last case's screen. The plain page hides the watch-time, share, url and step
		// controls.
		for (int id : new int[] { R.id.rl_watchtime, R.id.rl_share, R.id.rl_url, R.id.tv_check_step }) {
			assertEquals(View.GONE, web.findViewById(id).getVisibility());
		}
	}

	/**
	 * Builds the task web screen straight from extras with a fixed task 101 bean and index 0. time
	 * is passed as given, even when null.
	 */
	static TaskWebActivity web(String url, String taskType, String time) {
		return Robolectric.buildActivity(TaskWebActivity.class, new Intent().putExtra("url", url)
				.putExtra("taskType", taskType).putExtra("time", time).putExtra("taskIndex", "0")
				.putExtra("data", new Gson().fromJson("{gid:'101'}", TaskDetailBean.class))).setup().get();
	}

	/** The parameters of the url that the screen's page loaded last, in any order. */
	static HashSet<String> params(Activity web) {
		String loaded = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		// Takes everything after the first '?' and splits it on '&'. With no '?', indexOf gives -1
		// and the whole url becomes a single entry.
		return new HashSet<String>(Arrays.asList(loaded.substring(loaded.indexOf('?') + 1).split("&")));
	}

	@Test
	public void urlParametersAreRebuiltWithoutShareAndShareOffHidesSharing() {
		// share=OFF is dropped from the query and hides the share row, while a and b remain in
		// some order.
		TaskWebActivity off = web("http://app.example/p.html?a=1&share=OFF&b=2", "2", null);
		String loaded = shadowOf((WebView) off.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(loaded.startsWith("http://app.example/p.html?"));
		assertEquals(new HashSet<String>(Arrays.asList("a=1", "b=2")), params(off));
		assertEquals(View.GONE, off.findViewById(R.id.rl_share).getVisibility());

		// share=on is dropped too but leaves the row visible. With one parameter left, the url can
		// be compared exactly.
		TaskWebActivity on = web("http://app.example/p.html?share=on&a=1", "2", null);
		assertEquals("http://app.example/p.html?a=1",
				shadowOf((WebView) on.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, on.findViewById(R.id.rl_share).getVisibility());

		TaskWebActivity bare = web("http://app.example/p.html?flag&a=1", "2", null);
		// A parameter without a value comes back as flag=, so the query is rebuilt from name and
		// value pairs.
		assertEquals(new HashSet<String>(Arrays.asList("flag=", "a=1")), params(bare));
	}

	@Test
	public void aMissingOrNonNumericTimeEndsTheCountdownOnTheFirstTick() {
		// "x" cannot be read as a number, so the count starts at 0. The first tick then hides the
		// watch time and submits.
		TaskWebActivity web = web("http://app.example/task/101.html", "1", "x");
		assertEquals("0", text(web, R.id.tv_watchtime));
		idleSeconds(1);
		assertEquals(View.GONE, web.findViewById(R.id.rl_watchtime).getVisibility());
		ServerRule.await(() -> "恭喜你，任务已完成！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
