/*
 * Fetches the task list for one category and shows it. mTasks stays null until the fetch succeeds,
 * and the adapter is attached only then, so rows and clicks exist only once the data is there. A
 * loading dialog covers the request, and every callback removes it. A row click passes that task's
 * gid to TaskListDetailActivity.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvotix.app.bean.TaskDetailBean;
import com.ralvotix.app.bean.TaskList;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.List;

/**
 * The tasks of the category in the extra "taskcategory"; a row opens the task's detail.
 */
public class TaskListActivity extends Activity {
	private ListView mListView;
	/**
	 * Replaced wholesale by the server's list; TaskAdapter and the click listener both index it by
	 * row position.
	 */
	private List<TaskDetailBean> mTasks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_list);

		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mListView = (ListView) findViewById(R.id.lv_task_list);
		// Rows appear only after onSuccess sets the adapter, so this listener runs only once
		// mTasks is filled.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TaskListActivity.this, TaskListDetailActivity.class);
				intent.putExtra("gid", mTasks.get(position).getGid());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Each of the three callbacks below removes this dialog, so it closes on success, on
		// server error and on failure alike.
		DialogHelper.loadingDialog(this, "正在获取数据，请稍候", true, null);
		// A missing "taskcategory" extra is passed on as null.
		HttpRequest.getTaskList(getIntent().getStringExtra("taskcategory"),
				new ResponseXListener<TaskList>() {
					@Override
					public void onSuccess(TaskList taskList) {
						mTasks = taskList.getTasks();
						// A new adapter is set rather than notified, since there is none before
						// the first result.
						mListView.setAdapter(new TaskAdapter());
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onError(TaskList taskList) {
						// onError and onFail only show the message; no adapter is set, so the list
						// stays empty.
						ToastHelper.showLongInfo(taskList.getErrorMsg());
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onFail(TaskList taskList) {
						ToastHelper.showLongInfo(taskList.getErrorMsg());
						DialogHelper.removeLoadingDialog();
					}
				});
	}

	private class TaskAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return mTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TaskListActivity.this).inflate(
						R.layout.item_task, parent, false);
			}
			// The reward gets two decimals and a plus sign, e.g. 1.5 shows as +1.50元.
			TaskDetailBean task = mTasks.get(position);
			((TextView) convertView.findViewById(R.id.tv_task_title)).setText(task.getTitle());
			((TextView) convertView.findViewById(R.id.tv_task_money)).setText(String.format(
					"+%.2f元", task.getMoney()));
			// With no options passed, the loader's default display options apply.
			ImageLoader.getInstance().displayImage(task.getIcon(),
					(ImageView) convertView.findViewById(R.id.iv_task_icon));
			return convertView;
		}
	}
}
