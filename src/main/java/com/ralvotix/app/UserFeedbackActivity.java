/*
 * Reuses the single-value edit layout as a feedback form: the save button becomes send, and the
 * field grows to six lines with text at the top. onClick sends the text through
 * HttpRequest.feedback under a loading dialog. Success thanks the user and closes; error or
 * failure leaves the screen open with the text in place so it can be sent again.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

/**
 * Writes feedback and sends it to the server.
 */
public class UserFeedbackActivity extends Activity implements View.OnClickListener {
	private EditText mEtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_value);
		((TextView) findViewById(R.id.title_name)).setText("意见反馈");
		Button send = (Button) findViewById(R.id.btn_save);
		send.setText("发送");
		send.setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		mEtContent = (EditText) findViewById(R.id.et_value);
		mEtContent.setHint("说说您想要的奖品或建议");
		mEtContent.setMinLines(6);
		mEtContent.setGravity(Gravity.TOP);
	}

	@Override
	public void onClick(View v) {
		// The only other view with this listener is the return button, which closes the screen.
		if (v.getId() != R.id.btn_save) {
			finish();
			return;
		}
		DialogHelper.loadingDialog(this, "正在提交，请稍候", true, null);
		// The text is sent as typed; nothing here stops an empty field.
		HttpRequest.feedback(mEtContent.getText().toString(), new ResponseXListener<BaseObject>() {
			@Override
			public void onSuccess(BaseObject baseObject) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortCompleted("感谢您的反馈");
				finish();
			}

			@Override
			public void onError(BaseObject baseObject) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(baseObject.getErrorMsg());
			}

			@Override
			public void onFail(BaseObject baseObject) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(baseObject.getErrorMsg());
			}
		});
	}
}
