/*
 * Sets the title from the extra "titile" and a back button. On first creation it adds one
 * ShaiShaiRemenFragment without arguments, and that fragment reads sid itself to fetch the topic's
 * albums.
 */
package com.ralvotix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The albums of topic sid, which a banner action "ShaiShaiTopicActivity?sid=N" sets before it
 * opens this screen with the title as "titile".
 */
public class ShaiShaiTopicActivity extends FragmentActivity {
	/**
	 * Static and public: it must be set before this screen opens, since the fragment reads it when
	 * its view is made.
	 */
	public static int sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album_list);
		((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("titile"));
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After recreation the fragment manager restores the fragment itself, so adding another
		// here would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_albums, new ShaiShaiRemenFragment()).commit();
		}
	}
}
