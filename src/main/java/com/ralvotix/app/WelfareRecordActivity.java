/*
 * Fetches exchange records once and shows each record's content string as one line of a simple
 * list. Every callback removes the loading dialog first. Rows keep the server's order, since
 * nothing here sorts them.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotix.app.bean.WelfareNews;
import com.ralvotix.app.bean.WelfareNewsDetail;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's exchange records, newest first, as the server lists them.
 */
public class WelfareRecordActivity extends Activity {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welfare_record);
		((TextView) findViewById(R.id.title_name)).setText("兑换记录");
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.lv_record);
		DialogHelper.loadingDialog(this, "正在获取数据，请稍候", true, null);
		HttpRequest.getExchangeRecordData(new ResponseXListener<WelfareNews>() {
			@Override
			public void onSuccess(WelfareNews news) {
				DialogHelper.removeLoadingDialog();
				List<String> records = new ArrayList<String>();
				// Only the content text is kept; the other fields of each detail are dropped.
				for (WelfareNewsDetail detail : news.getNewsDetails()) {
					records.add(detail.getContent());
				}
				// An empty record list gives an empty screen.
				mListView.setAdapter(new ArrayAdapter<String>(WelfareRecordActivity.this,
						android.R.layout.simple_list_item_1, records));
			}

			@Override
			public void onError(WelfareNews news) {
				DialogHelper.removeLoadingDialog();
				// On error or failure no adapter is set, so the list stays empty.
				ToastHelper.showLongInfo(news.getErrorMsg());
			}

			@Override
			public void onFail(WelfareNews news) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showLongInfo(news.getErrorMsg());
			}
		});
	}
}
