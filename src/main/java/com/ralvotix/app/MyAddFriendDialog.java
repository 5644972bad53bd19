/*
 * A plain Dialog with a title, a fixed message and one button that only dismisses. Its content is
 * set in onCreate, which runs the first time the dialog is shown.
 */
package com.ralvotix.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Tells a signed-out user to sign in before adding friends.
 */
public class MyAddFriendDialog extends Dialog {
	public MyAddFriendDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("提示");
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.tv_message)).setText("请先登录，再添加好友");
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
