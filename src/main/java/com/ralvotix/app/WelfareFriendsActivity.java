/*
 * Builds the invite text once in onCreate from the stored invite code and the "money" extra. The
 * copy button puts that exact shown text on the clipboard as plain text and confirms with a toast.
 * Any other click is the return button, which finishes with the slide-back animation.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The invitation: its text with the amount handed over ("money", e.g. "{5}") and the user's
 * invite code, and a button that copies it.
 */
public class WelfareFriendsActivity extends Activity implements View.OnClickListener {
	private TextView mInvite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welfare_friends);
		((TextView) findViewById(R.id.title_name)).setText("邀请好友");
		mInvite = (TextView) findViewById(R.id.tv_invite);
		// The money extra is inserted as given, with no number formatting.
		mInvite.setText("我在心加找到了一起玩游戏的伙伴，快来一起玩！注册时填写我的邀请码 "
				+ Preferences.getInstance().getInviteCode() + "，每邀请一位好友可得"
				+ getIntent().getStringExtra("money") + "元。");
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_copy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_copy) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// "invite" is only the clip's label; the shown text is what gets pasted.
			cm.setPrimaryClip(ClipData.newPlainText("invite", mInvite.getText().toString()));
			ToastHelper.showShortCompleted("邀请已复制，快去发给好友吧");
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
