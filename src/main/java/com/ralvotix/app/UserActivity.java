/*
 * Builds on PersonInfoActivity's profile screen. On a first run, marked by the extra "first", it
 * at once opens ChangeNickNameActivity with the current nickname as the value to edit.
 */
package com.ralvotix.app;

import android.content.Intent;
import android.os.Bundle;

/**
 * The user's own profile; with "first" = "yes" it first asks for the nickname.
 */
public class UserActivity extends PersonInfoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other or missing value skips the prompt.
		if ("yes".equals(getIntent().getStringExtra("first"))) {
			Intent intent = new Intent(this, ChangeNickNameActivity.class);
			intent.putExtra("key", "nickname");
			intent.putExtra("value", Preferences.getInstance().getUserNickName());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
