/*
 * Tests the welfare tab of the home screen, using HomeScreenTest to start the home activity and
 * advance its time. open clicks the tab and takes the welfare fragment from the activity's
 * fragment list. opened turns the next started intent into its short class name plus its extras,
 * so expected texts can be compared whole. The tests cover cached money and news, the item pages
 * and list, the looping banner and the once-only red packet.
 */
package com.ralvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvotix.app.bean.WelfareDataDetail;
import com.ralvotix.app.bean.WelfareMoney;
import com.ralvotix.app.bean.WelfareNews;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.utils.FileUtils;
import com.ralvotix.app.utils.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelfareTabTest {
	@Rule
	public ServerRule server = new ServerRule();
	private ActivityController<HomeActivity> mHome;
	private WelfareFragment mWelfare;

	@Before
	public void signIn() {
		Preferences.getInstance().setUserId(1);
	}

	/** The home screen with the welfare tab open. */
	private void open() {
		mHome = HomeScreenTest.start(new Intent());
		tab();
	}

	private void tab() {
		mHome.get().findViewById(R.id.tab_rb_d).performClick();
		HomeScreenTest.idle(0);
		// tab must run after the click and the idle, since the fragment is looked up at index 1 of
		// the activity's fragments.
		mWelfare = (WelfareFragment) mHome.get().fragments.get(1);
	}

	private View find(int id) {
		return mWelfare.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** The screen opened last, with its extras. */
	private String opened() {
		Intent i = shadowOf(mHome.get()).getNextStartedActivity();
		StringBuilder sb = new StringBuilder(i.getComponent().getShortClassName());
		// A TreeSet orders the extras by key, so the text does not depend on bundle order. An
		// intent without extras gives only the class name.
		for (String key : new TreeSet<String>(i.getExtras() == null ? Collections.<String> emptySet() : i.getExtras().keySet())) {
			sb.append(' ').append(key).append('=').append(i.getExtras().get(key));
		}
		return sb.toString();
	}

	private List<View> pages() {
		// The action list turning visible is the sign that the items have loaded. The pages are
		// read from the pager adapter's viewLists.
		ServerRule.await(() -> find(R.id.ll_action_list).getVisibility() == View.VISIBLE);
		return ((WelfareFragment.ViewPagerAdapter) ((ViewPager) find(R.id.vp_default_list)).getAdapter()).viewLists;
	}

	private static int focused(List<ImageView> dots) {
		for (int i = 0; i < dots.size(); i++) {
			// A dot counts as focused when its background was made from img_indicator_focused. -1
			// means no dot is focused.
			if (shadowOf(dots.get(i).getBackground()).getCreatedFromResId() == R.drawable.img_indicator_focused) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void cachedMoneyAndNewsShowAtOnceThenFreshMoneyCountsUpAndTheTipShows() {
		// Money and news are written to their cache files first. The server url is moved away from
		// the stub server right after home starts, so the tab can show only cached data.
		new File(FileUtils.WELFARE_MONEY_PATH).getParentFile().mkdirs();
		Gson gson = new Gson();
		ObjectUtil.saveWelfareMoneyDataObjInFile(FileUtils.WELFARE_MONEY_PATH,
				gson.fromJson("{totalmoney:7,realmoney:3,verifyingmoney:1}", WelfareMoney.class));
		ObjectUtil.saveWelfareExchangeRecordDataObjInFile(FileUtils.WELFARE_EXCHANGE_LIST_PATH,
				gson.fromJson("{newsDetails:[{content:'小美兑换了Q币'},{content:'老王兑换了话费'}]}", WelfareNews.class));
		String url = Constant.SERVER_URL;
		mHome = HomeScreenTest.start(new Intent());
		Constant.SERVER_URL = "http://127.0.0.1:1/";
		tab();
		HomeScreenTest.idle(1000);
		// Cached money shows with two decimals, so 7, 3 and 1 read as 7.00, 3.00 and 1.00.
		assertEquals("7.00 3.00 1.00", text(R.id.tv_money_count) + " " + text(R.id.tv_account_money) + " " + text(R.id.tv_check_money));
		assertEquals("小美兑换了Q币", text(R.id.pnv_news));
		// The news view moves on to the second cached entry after three more seconds.
		HomeScreenTest.idle(3000);
		assertEquals("老王兑换了话费", text(R.id.pnv_news));
		find(R.id.rl_account_money).performClick();
		assertEquals(".ExchangeListActivity realmoney=3.0", opened());
		final List<String> counted = new ArrayList<String>();
		((TextView) find(R.id.tv_money_count)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				counted.add(s.toString());
			}
		});
		Constant.SERVER_URL = url;
		// Restoring the url, then pausing and resuming, fetches again. The watcher sees the total
		// count up from 0.00 to the server's 30.00 in more than ten steps, and the real money
		// extra becomes 12.5.
		mHome.pause().resume();
		ServerRule.await(() -> counted.contains("30.00") && !text(R.id.tv_welfare_desc).isEmpty());
		assertEquals("0.00", counted.get(0));
		assertTrue(counted.size() > 10);
		assertEquals("完成任务领红包，余额可以兑换奖励", text(R.id.tv_welfare_desc));
		find(R.id.rl_account_money).performClick();
		assertEquals(".ExchangeListActivity realmoney=12.5", opened());
	}

	@Test
	public void itemsGoToGridPagesOfFourWithDotsOrCategoryThreeToTheListAndOpenTheirScreens() {
		open();
		List<View> pages = pages();
		assertEquals(2, pages.size());
		assertEquals(2, ((android.view.ViewGroup) find(R.id.ll_tip)).getChildCount());
		GridView grid = pages.get(0).findViewById(R.id.gv_main);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			TextView count = item.findViewById(R.id.tv_task_count);
			items.append(((TextView) item.findViewById(R.id.tv_pager)).getText())
					.append(count.getVisibility() == View.VISIBLE ? count.getText() : "").append(' ');
			item.performClick();
			items.append(opened()).append('\n');
		}
		// Each grid item opens its own screen. The friend items pass their money, the daily task
		// passes category 1 and the album item passes its album type and money type id. A count
		// shows only on the daily task.
		assertEquals("邀请好友 .WelfareFriendsActivity money={2.00}\n每日任务4 .TaskListActivity taskcategory=1\n"
				+ "晒晒达人 .TaskAlbumActivity albumType=0 moneyTypeId=24\n好友奖励 .WelfareFriendsActivity money={1.00}\n",
				items.toString());
		ListView list = (ListView) find(R.id.lv_money);
		// The one category-3 item goes to the list instead of the grid and opens the album with
		// type 1.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(".TaskAlbumActivity albumType=1 moneyTypeId=23", opened());
		for (int id : new int[] { R.id.ll_money_count, R.id.rl_eheck_money, R.id.tv_record }) {
			find(id).performClick();
			assertEquals(".WelfareRecordActivity", opened());
		}
		// pages of four, the rest on a last page
		List<WelfareDataDetail> ten = Collections.nCopies(10, new WelfareDataDetail());
		StringBuilder sizes = new StringBuilder();
		// addPager fills pages of four and puts the rest on a last page. Ten details give 4, 4 and
		// 2, and eight give 4 and 4 with no empty page.
		for (List<WelfareDataDetail> details : new List[] { ten, ten.subList(0, 8) }) {
			for (View page : mWelfare.addPager(details)) {
				sizes.append(((GridView) page.findViewById(R.id.gv_main)).getAdapter().getCount());
			}
			sizes.append(' ');
		}
		assertEquals("442 44 ", sizes.toString());
	}

	@Test
	public void bannersLoopWithCopiesAtBothEndsAndOpenTheirActions() {
		open();
		ViewPager pager = (ViewPager) find(R.id.vp_welfare_banner);
		List<ImageView> banners = ReflectionHelpers.getField(mWelfare, "bannerView");
		List<ImageView> dots = ReflectionHelpers.getField(mWelfare, "imagesView");
		// Three banners make five views: a copy of the last at 0 and of the first at 4. So the
		// pager starts at 1 with dot 0 focused.
		assertEquals(5, banners.size());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0, focused(dots));
		HomeScreenTest.idle(5000);
		// Five seconds of looper time move the banner on by one page and one dot.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(1, focused(dots));
		// Landing on the copy at 4 jumps to the real first at 1, and landing on the copy at 0
		// jumps to the real last at 3.
		pager.setCurrentItem(4);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0, focused(dots));
		pager.setCurrentItem(0);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(2, focused(dots));
		banners.get(0).performClick();
		assertEquals(".ExchangeListActivity", opened());
		banners.get(2).performClick();
		// The topic banner opens its screen with a title and sets the static sid, which is read
		// here.
		assertEquals(".ShaiShaiTopicActivity titile=晒晒话题 1", opened() + " " + ShaiShaiTopicActivity.sid);
		banners.get(4).performClick();
		assertEquals(".WebActivity invitecode=RX1001 title=福利说明 url=http://app.example/web/welfare.html?", opened());
		find(R.id.iv_money_banner).performClick();
		assertEquals(".WelfareRecordActivity", opened());
	}

	@Test
	public void theOnceOnlyRedPacketPopsUpAddsItsMoneyAndThenShowsTheServersMessage() {
		open();
		// The red packet pops up by itself as a popup window once the tab has loaded.
		ServerRule.await(() -> shadowOf(mHome.get().getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(mHome.get().getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View packet = pop.getContentView();
		assertEquals("新人红包", ((TextView) packet.findViewById(R.id.tv_once_info)).getText().toString());
		packet.findViewById(R.id.btn_once_open).performClick();
		TextView amount = packet.findViewById(R.id.tv_once_sign_money);
		ServerRule.await(() -> amount.getText().toString().equals("+5.00元"));
		WelfareMoney money = TaskScreensTest.call(l -> HttpRequest.getWelfareMoneyData(l));
		// Opening the packet adds 5.00 to the real money on the server, so 12.5 becomes 17.5.
		assertEquals(17.5, money.getRealmoney(), 0.001);
		packet.findViewById(R.id.btn_once_open).performClick();
		// A second open draws the server's already-claimed toast, and the items then fill only one
		// page.
		ServerRule.await(() -> "您已经领取过了".equals(ShadowToast.getTextOfLatestToast()) && pages().size() == 1);
	}
}
