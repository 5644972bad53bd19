/*
 * Converts a String "uid" extra to an int before the FriendInfoActivity setup runs.
 */
package com.ralvotix.app;

import android.os.Bundle;

/**
 * A user's profile: FriendInfoActivity's screen, taking "uid" as an int or, from the album
 * comments, as a String.
 */
public class PersonInfoActivity extends FriendInfoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getStringExtra returns null when "uid" was put as an int, so only a String uid is
		// converted. Integer.parseInt throws NumberFormatException on non-numeric text.
		String uid = getIntent().getStringExtra("uid");
		if (uid != null) {
			getIntent().putExtra("uid", Integer.parseInt(uid));
		}
		// Runs after the rewrite, so anything the superclass reads from the intent during onCreate
		// already finds an int.
		super.onCreate(savedInstanceState);
	}
}
