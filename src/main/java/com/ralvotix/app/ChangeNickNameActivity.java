/*
 * Reuses the shared edit-value layout. The "key" extra picks the title and hint, and the "value"
 * extra pre-fills the field, so the same screen edits either of two Preferences entries.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edits the QQ number ("qq") or the nickname ("nickname") handed in as "value"; a changed value is
 * stored and ExchangeDetailActivity.SETQQ_CODE returned.
 */
public class ChangeNickNameActivity extends Activity implements View.OnClickListener {
	private String mKey, mValue;
	private EditText mEtValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_value);
		mKey = getIntent().getStringExtra("key");
		mValue = getIntent().getStringExtra("value");
		((TextView) findViewById(R.id.title_name)).setText("qq".equals(mKey) ? "设置QQ" : "修改昵称");
		mEtValue = (EditText) findViewById(R.id.et_value);
		mEtValue.setHint("qq".equals(mKey) ? "请输入QQ号" : "请输入昵称");
		mEtValue.setText(mValue);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			String value = mEtValue.getText().toString().trim();
			// Compares against the untrimmed original. Example: " Tom" saved as "Tom" counts as
			// changed. When the "value" extra is absent, mValue is null, so any text, even empty,
			// counts as changed.
			if (!value.equals(mValue)) {
				if ("qq".equals(mKey)) {
					Preferences.getInstance().setUserQQ(value);
				} else if ("nickname".equals(mKey)) {
					Preferences.getInstance().setUserNickName(value);
				}
				// Set for any changed value, including a key that matched neither branch and so
				// stored nothing.
				setResult(ExchangeDetailActivity.SETQQ_CODE);
			}
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
