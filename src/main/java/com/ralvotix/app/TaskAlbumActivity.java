/*
 * Uses the same layout as ShaiShaiTopicActivity with a fixed title. On first creation it passes
 * all its Intent extras to a new ShaiShaiRemenFragment as arguments, and the fragment reads
 * albumType and moneyTypeId from them.
 */
package com.ralvotix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The albums of a welfare album task: the extras albumType and moneyTypeId go on to the list.
 */
public class TaskAlbumActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album_list);
		((TextView) findViewById(R.id.title_name)).setText("晒图任务");
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Skipped on recreation because the fragment manager restores the fragment together with
		// its arguments.
		if (savedInstanceState == null) {
			ShaiShaiRemenFragment fragment = new ShaiShaiRemenFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.layout_albums, fragment).commit();
		}
	}
}
