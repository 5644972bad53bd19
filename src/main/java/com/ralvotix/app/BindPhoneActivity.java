/*
 * Reuses the edit-value layout to take a phone number, with a phone input type and its own title
 * and hint.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Binds a phone number: the number entered is stored as the bound phone.
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener {
	private EditText mEtPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_value);
		((TextView) findViewById(R.id.title_name)).setText("绑定手机");
		mEtPhone = (EditText) findViewById(R.id.et_value);
		mEtPhone.setHint("请输入手机号");
		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			Preferences.getInstance().setBindPhone(mEtPhone.getText().toString().trim());
		}
		// Runs for both buttons. Only save writes, and an empty field is stored as an empty
		// string.
		finish();
	}
}
