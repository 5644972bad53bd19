/*
 * Shows the chosen ActionType's name as the title and sends the typed text as a post under its
 * aid. The return button closes with a slide animation. Any other registered click shows the
 * blocking loading dialog and calls HttpRequest.publishAction. Success sets the result and
 * finishes. Errors keep the screen open with the text intact.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvotix.app.bean.ActionType;
import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

/**
 * Writes a post of the action type handed over ("actionType") and publishes it; result 1 when
 * it is published.
 */
public class PublishActionActivity extends Activity implements View.OnClickListener {
	private ActionType mActionType;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_action);
		// The extra is required: without it mActionType is null and the next line throws.
		mActionType = (ActionType) getIntent().getSerializableExtra("actionType");
		((TextView) findViewById(R.id.title_name)).setText(mActionType.getaName());
		mContent = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only two buttons are registered, so every click that is not return publishes.
		if (v.getId() == R.id.btn_return) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return;
		}
		DialogHelper.loadingDialog(this, "正在发布，请稍候", false, null);
		// The content is sent untrimmed, unlike the values stored by the edit screens.
		HttpRequest.publishAction(mActionType.getAid(), mContent.getText().toString(),
				new ResponseXListener<BaseObject>() {
					@Override
					public void onSuccess(BaseObject data) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showShortCompleted("发布成功");
						// A caller sees 1 only after a successful publish. A close by the return
						// button leaves the default RESULT_CANCELED.
						setResult(1);
						finish();
					}

					@Override
					public void onError(BaseObject data) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongError(data.getErrorMsg());
					}

					@Override
					public void onFail(BaseObject data) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongError(data.getErrorMsg());
					}
				});
	}
}
