/*
 * Shows a one-button dialog whose button opens UserActivity for the logged-in user's uid, with
 * "first" set to "yes", and then dismisses itself.
 */
package com.ralvotix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MySimpleDialog extends Dialog{
	private Context _context;
	private Button btnSimple;
	public MySimpleDialog(Context context) {
		super(context);
		_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simpledialog);
		initSimple();
	}

	private void initSimple(){
		btnSimple = (Button)findViewById(R.id.btnsp);
		btnSimple.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The activity is started from the context given to the constructor.
				Intent intent = new Intent(_context, UserActivity.class);
				int uid = Preferences.getInstance().getUserId();
				intent.putExtra("uid", uid);
				intent.putExtra("first", "yes");
				_context.startActivity(intent);
				dismiss();
			}
		});
	}
	
}
