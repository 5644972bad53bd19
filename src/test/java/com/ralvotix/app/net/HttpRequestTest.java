/*
 * Checks how HttpRequest reports to its listener. An answered call reaches onSuccess with the
 * parsed bean. A closed port reaches onFail with a bean whose error message is not empty. Each
 * case runs exactly one callback, and it runs on the main thread.
 */
package com.ralvotix.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ralvotix.app.Constant;
import com.ralvotix.app.Preferences;
import com.ralvotix.app.ServerRule;
import com.ralvotix.app.bean.Integral;
import com.ralvotix.app.bean.WelfareMoney;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** Records each callback by name with its bean and whether it ran on the main thread. */
	static class Recorder<T> implements ResponseXListener<T> {
		final List<String> calls = new ArrayList<String>();
		T bean;
		boolean onMain;

		/**
		 * Each callback overwrites bean and onMain, so they describe the latest call while calls
		 * keeps them all.
		 */
		private void record(String name, T t) {
			calls.add(name);
			bean = t;
			onMain = Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onSuccess(T t) {
			record("onSuccess", t);
		}

		@Override
		public void onError(T t) {
			record("onError", t);
		}

		@Override
		public void onFail(T t) {
			record("onFail", t);
		}

		T await(String expected) {
			// Only the first callback is awaited. The list comparison then fails if the wrong kind
			// arrived or more than one did.
			ServerRule.await(() -> !calls.isEmpty());
			assertEquals("[" + expected + "]", calls.toString());
			assertTrue("callback on the main thread", onMain);
			return bean;
		}
	}

	@Before
	public void signIn() {
		Preferences.getInstance().setUserId(1);
		// With an empty token, the successful calls below show that these requests need no token.
		Preferences.getInstance().setToken("");
	}

	@Test
	public void answeredCallReachesOnSuccessWithTheDataOnTheMainThread() {
		Recorder<Integral> integral = new Recorder<Integral>();
		HttpRequest.integral(1, integral);
		assertEquals("RX1001", integral.await("onSuccess").getInvite());

		Recorder<WelfareMoney> money = new Recorder<WelfareMoney>();
		HttpRequest.getWelfareMoneyData(money);
		WelfareMoney m = money.await("onSuccess");
		assertEquals(30.0f, m.getTotalmoney(), 0.001f);
		assertEquals(12.5f, m.getRealmoney(), 0.001f);
		assertEquals(5.0f, m.getVerifyingmoney(), 0.001f);
	}

	@Test
	public void closedPortReachesOnFailWithAReason() throws Exception {
		// Binding port 0 and closing the socket yields a port that was free a moment ago, so a
		// connection there is expected to be refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Constant.SERVER_URL = "http://127.0.0.1:" + port + "/";
		Recorder<Integral> integral = new Recorder<Integral>();
		HttpRequest.integral(1, integral);
		Integral failed = integral.await("onFail");
		assertNotNull(failed.getErrorMsg());
		assertTrue(failed.getErrorMsg().length() > 0);
	}
}
