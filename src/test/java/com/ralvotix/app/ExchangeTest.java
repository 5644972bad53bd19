/*
 * Tests the welfare exchange flow against the test server that ServerRule provides: the goods
 * list, a good's detail, the feedback form, saving a QQ number, binding a phone and the confirmed
 * exchange. Each helper builds a screen the way a user reaches it and then waits with
 * ServerRule.await until the asynchronous reply has been drawn, so callers can read views at once.
 * Preferences is a singleton that carries the user id, QQ number, bound phone and token between
 * steps. The assertions depend on server data: good 1 is a 10.00 phone top-up, user 1 holds 12.5
 * and user 2 holds 3.0.
 */
package com.ralvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.ralvotix.app.EventScreensTest.started;
import static com.ralvotix.app.EventScreensTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void signIn() {
		// Every test starts as user 1, and a test that needs another user sets it afterwards, as
		// the last test does.
		Preferences.getInstance().setUserId(1);
	}

	/** The list screen as the welfare tab opens it, once its goods are in. */
	static ExchangeListActivity list(String realmoney) {
		Intent intent = new Intent(BaseApp.getAppContext(), ExchangeListActivity.class);
		// With no extra the list fetches the balance itself, so a null argument covers the fetched
		// path and "3" covers the passed one.
		if (realmoney != null) {
			intent.putExtra("realmoney", realmoney);
		}
		final ExchangeListActivity a = Robolectric.buildActivity(ExchangeListActivity.class, intent).setup().get();
		// The adapter is only set once the goods arrive, and callers call getView on it right
		// away.
		ServerRule.await(() -> ((ListView) a.findViewById(R.id.lv_exchange_list)).getAdapter() != null);
		return a;
	}

	static ListView goods(Activity a) {
		return (ListView) a.findViewById(R.id.lv_exchange_list);
	}

	/** The detail of good 1, opened from its row on the list. */
	static ExchangeDetailActivity detail(ExchangeListActivity list) {
		// Row 0 is good 1, and clicking it only records the start intent, which started() then
		// turns into a running detail screen.
		goods(list).getAdapter().getView(0, null, goods(list)).performClick();
		final ExchangeDetailActivity d = started(list, ExchangeDetailActivity.class);
		// The name stays empty until the detail reply arrives.
		ServerRule.await(() -> !text(d, R.id.tv_exchange_name).isEmpty());
		return d;
	}

	static void confirmExchange(ExchangeDetailActivity d) {
		d.findViewById(R.id.btn_exchange).performClick();
		// The exchange button only opens a confirmation dialog, and the request goes out from its
		// positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
	}

	static void saveAs(Activity a, String value) {
		((EditText) a.findViewById(R.id.et_value)).setText(value);
		a.findViewById(R.id.btn_save).performClick();
	}

	@Test
	public void listShowsPassedOrFetchedBalanceAndEachGoodWithItsPrice() {
		ExchangeListActivity passed = list("3");
		// A passed "3" is shown with two decimals as "3.00元".
		assertEquals("3.00元", text(passed, R.id.tv_realmoney));
		ListView lv = goods(passed);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("5元Q币", ((TextView) row.findViewById(R.id.tv_exchange_name)).getText().toString());
		assertEquals("5.00元兑换", ((TextView) row.findViewById(R.id.tv_exchange_price)).getText().toString());

		ExchangeListActivity fetched = list(null);
		// A fetched balance of 12.5 shows as "12.5元", not padded to two decimals as a passed value
		// is.
		ServerRule.await(() -> "12.5元".equals(text(fetched, R.id.tv_realmoney)));
	}

	@Test
	public void ringShowsTheRemainingShareOfChancesInWholePercent() {
		ListView lv = goods(list("3"));
		int[] expected = { 76, 70, 0, 67 };
		for (int i = 0; i < expected.length; i++) {
			Object ring = lv.getAdapter().getView(i, null, lv).findViewById(R.id.cp_count);
			// The ring's private mProgress field is read through reflection and compared with the
			// expected whole percent for each row in turn.
			assertEquals(expected[i], (int) ReflectionHelpers.getField(ring, "mProgress"));
		}
	}

	@Test
	public void footerOpensFeedbackWhichReachesTheServer() throws Exception {
		ExchangeListActivity list = list("3");
		list.findViewById(R.id.tv_suggect_info).performClick();
		UserFeedbackActivity feedback = started(list, UserFeedbackActivity.class);
		saveAs(feedback, "想要更多话费");
		ServerRule.await(feedback::isFinishing);
		// The rule's mData file holds what the server stored, so this checks that the feedback was
		// saved, not only that the form closed.
		File data = ReflectionHelpers.getField(server, "mData");
		JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), "UTF-8"))
				.getAsJsonObject().getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals(1, saved.get("uid").getAsInt());
		assertEquals("想要更多话费", saved.get("content").getAsString());
	}

	@Test
	public void detailShowsTheGoodAndASavedQQEnablesExchanging() {
		ExchangeDetailActivity d = detail(list("3"));
		assertEquals("10元话费", text(d, R.id.tv_exchange_name));
		assertEquals("10.00", text(d, R.id.tv_exchange_money));
		assertEquals("兑换后24小时内充值到绑定的手机号。", text(d, R.id.tv_exchange_info));
		// Exchanging stays disabled until a QQ number has been saved.
		assertFalse(d.findViewById(R.id.btn_exchange).isEnabled());

		d.findViewById(R.id.tv_setqq).performClick();
		ChangeNickNameActivity qq = started(d, ChangeNickNameActivity.class);
		saveAs(qq, "12345");
		assertTrue(qq.isFinishing());
		// Robolectric does not deliver results by itself, so the finished editor's result code is
		// passed to the detail screen by hand.
		shadowOf(d).receiveResult(qq.getIntent(), shadowOf(qq).getResultCode(), null);
		assertEquals("QQ：12345", text(d, R.id.tv_qq));
		assertTrue(d.findViewById(R.id.btn_exchange).isEnabled());
	}

	@Test
	public void exchangeWithoutBoundPhoneOpensBindPhoneWhichStoresIt() {
		// The QQ number is set so the button is enabled and the missing bound phone is the only
		// thing that can block the exchange.
		Preferences.getInstance().setUserQQ("10001");
		ExchangeDetailActivity d = detail(list("3"));
		d.findViewById(R.id.btn_exchange).performClick();
		BindPhoneActivity bind = started(d, BindPhoneActivity.class);
		saveAs(bind, "13800000001");
		assertTrue(bind.isFinishing());
		assertEquals("13800000001", Preferences.getInstance().getBindPhone());

		// The server has no good 99, so this screen gets the not-found toast, and its exchange
		// button then opens no dialog.
		ExchangeDetailActivity gone = Robolectric.buildActivity(ExchangeDetailActivity.class, new Intent().putExtra("gid", "99")).setup().get();
		ServerRule.await(() -> "该奖品不存在".equals(ShadowToast.getTextOfLatestToast()));
		gone.findViewById(R.id.btn_exchange).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void confirmedExchangeTakesThePriceClosesBothScreensAndShowsTheRecord() {
		Preferences.getInstance().setUserQQ("10001");
		Preferences.getInstance().setBindPhone("13800000001");
		// A stale token makes the first confirmation fail with the expired-login toast while the
		// server hands back a new token.
		Preferences.getInstance().setToken("stale");
		ExchangeListActivity list = list(null);
		ExchangeDetailActivity d = detail(list);

		// An expired token: the server's new one is kept and the retry goes through.
		confirmExchange(d);
		ServerRule.await(() -> "登录信息已过期，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals("stale", Preferences.getInstance().getToken());
		assertFalse(d.isFinishing());
		confirmExchange(d);
		ServerRule.await(d::isFinishing);
		// A successful exchange closes both the detail screen and the list that opened it.
		assertTrue(list.isFinishing());
		WelfareRecordActivity records = started(d, WelfareRecordActivity.class);
		ListView lv = (ListView) records.findViewById(R.id.lv_record);
		ServerRule.await(() -> lv.getAdapter() != null);
		assertTrue(String.valueOf(lv.getAdapter().getItem(0)).endsWith("兑换10元话费 -10.00元"));
		ExchangeListActivity after = list(null);
		// The balance falls from 12.5 by the 10.00 price, which leaves 2.5.
		ServerRule.await(() -> "2.5元".equals(text(after, R.id.tv_realmoney)));
	}

	@Test
	public void tooLittleMoneyShowsTheServersMessageAndTakesNothing() {
		Preferences.getInstance().setUserId(2);
		Preferences.getInstance().setUserQQ("10002");
		Preferences.getInstance().setBindPhone("13800000002");
		Preferences.getInstance().setToken("stale");
		ExchangeDetailActivity d = detail(list(null));
		confirmExchange(d);
		// The first attempt only renews the token, so the test waits for that before it retries.
		ServerRule.await(() -> !"stale".equals(Preferences.getInstance().getToken()));
		String token = Preferences.getInstance().getToken();
		confirmExchange(d);
		ServerRule.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// Too little money leaves the renewed token as it was, and the balance stays 3.0 because
		// the price is 10.00.
		assertEquals(token, Preferences.getInstance().getToken());
		assertFalse(d.isFinishing());
		ExchangeListActivity after = list(null);
		ServerRule.await(() -> "3.0元".equals(text(after, R.id.tv_realmoney)));
	}
}
