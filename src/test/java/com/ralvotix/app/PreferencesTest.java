/*
 * Checks the Preferences singleton's own rules through its setters and getters. A photo path gets
 * the avatar prefix unless it already holds the host. An empty or null name keeps the stored one.
 * clear signs the user out and brings the first-guide flag back to true.
 */
package com.ralvotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void photoGetsTheAvatarPrefixUnlessItHoldsTheHost() {
		Preferences prefs = Preferences.getInstance();
		prefs.setUserPhoto("12/a.jpg");
		assertEquals("http://app.example/data/avatar/12/a.jpg", prefs.getUserPhoto());
		prefs.setUserPhoto("http://app.example/x/b.png");
		assertEquals("http://app.example/x/b.png", prefs.getUserPhoto());
	}

	@Test
	public void emptyNamesLeaveTheStoredOnes() {
		Preferences prefs = Preferences.getInstance();
		prefs.setUserName("阿强");
		prefs.setUserName("");
		prefs.setUserNickName("小强");
		prefs.setUserNickName(null);
		assertEquals("阿强", prefs.getUserName());
		assertEquals("小强", prefs.getUserNickName());
	}

	@Test
	public void clearSignsOut() {
		Preferences prefs = Preferences.getInstance();
		// Setting only a user id is enough for isLogin to report true.
		prefs.setUserId(7);
		assertTrue(prefs.isLogin());
		prefs.clear();
		assertFalse(prefs.isLogin());
		assertTrue(prefs.getFirstGuide());
	}
}
