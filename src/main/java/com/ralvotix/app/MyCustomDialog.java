/*
 * A confirmation Dialog on the shared message layout. Its single button runs the listener's back()
 * and then dismisses. The listener is called only through that button; closing the dialog any
 * other way does not call it.
 */
package com.ralvotix.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks a user without QQ or WeChat whether to send the friend request anyway; the button calls
 * back() and closes.
 */
public class MyCustomDialog extends Dialog {
	public interface onCustomListener {
		void back();
	}

	private onCustomListener mListener;

	public MyCustomDialog(Context context, onCustomListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.tv_message)).setText("你还没有设置QQ或微信号，对方通过后看不到你的联系方式。仍然发送好友申请吗？");
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setText("发送申请");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// back() runs before dismiss, while the dialog is still showing. mListener must
				// not be null, or the click throws.
				mListener.back();
				dismiss();
			}
		});
	}
}
