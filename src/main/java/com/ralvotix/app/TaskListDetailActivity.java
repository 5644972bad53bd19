/*
 * loadTask fetches one task by the "gid" extra, fills four text views and only then shows the
 * do-task button, so mData is set before that button can be pressed. The button starts a picture
 * or web task screen for a result and passes the whole task as "data". A RESULT_OK return calls
 * loadTask again to refresh the status.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvotix.app.bean.TaskDetailBean;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

/**
 * One task (extra "gid"): its title, reward, status and note. The button opens the web or the
 * picture task by its kind, and the task is reloaded when that screen comes back RESULT_OK.
 */
public class TaskListDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * The only request this screen starts for a result; onActivityResult checks for it.
	 */
	private final int REQUEST_CODE_TASK = 1;
	/**
	 * Null until the first fetch succeeds; the btn_dotask branch of onClick reads it.
	 */
	private TaskDetailBean mData;
	private TextView mTxtTitle, mTxtMoney, mTxtStatus, mTxtNote;
	private View mBtnDoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_detail);

		mTxtTitle = (TextView) findViewById(R.id.tv_task_title);
		mTxtMoney = (TextView) findViewById(R.id.tv_task_money);
		mTxtStatus = (TextView) findViewById(R.id.tv_task_status);
		mTxtNote = (TextView) findViewById(R.id.tv_task_note);
		mBtnDoTask = findViewById(R.id.btn_dotask);
		mBtnDoTask.setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		// onActivityResult runs this same fetch again after a completed task.
		loadTask();
	}

	private void loadTask() {
		DialogHelper.loadingDialog(this, "正在获取数据，请稍候", true, null);
		HttpRequest.getTaskDetail(getIntent().getStringExtra("gid"),
				new ResponseXListener<TaskDetailBean>() {
					@Override
					public void onSuccess(TaskDetailBean data) {
						mData = data;
						mTxtTitle.setText(data.getTitle());
						mTxtMoney.setText(String.format("奖励：%.2f元", data.getMoney()));
						mTxtNote.setText(data.getNote());
						// Status codes mean different things by kind. For picture tasks 1 is under
						// review, 2 is rejected and anything else is not submitted; for other
						// kinds 1 is done and anything else is not done.
						if ("picture".equals(data.getKind())) {
							mTxtStatus.setText(data.getStatus() == 1 ? "审核中"
									: data.getStatus() == 2 ? "审核未通过" : "未提交");
						} else {
							mTxtStatus.setText(data.getStatus() == 1 ? "已完成" : "未完成");
						}
						// Made visible only here, after mData is set.
						mBtnDoTask.setVisibility(View.VISIBLE);
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onError(TaskDetailBean data) {
						ToastHelper.showLongInfo(data.getErrorMsg());
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onFail(TaskDetailBean data) {
						ToastHelper.showLongInfo(data.getErrorMsg());
						DialogHelper.removeLoadingDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_dotask:
			Intent intent;
			// A picture task gets only the task object; other kinds also get url, title, time and
			// type as separate extras.
			if ("picture".equals(mData.getKind())) {
				intent = new Intent(this, TaskPictureActivity.class);
			} else {
				intent = new Intent(this, TaskWebActivity.class);
				intent.putExtra("url", mData.getUrl());
				intent.putExtra("title", mData.getTitle());
				intent.putExtra("time", mData.getTime());
				// Sent as a string, e.g. type 3 becomes "3".
				intent.putExtra("taskType", mData.getTaskType() + "");
				// A task is one step, step 0.
				intent.putExtra("taskIndex", "0");
			}
			intent.putExtra("data", mData);
			startActivityForResult(intent, REQUEST_CODE_TASK);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or any other result leaves the shown data unchanged.
		if (requestCode == REQUEST_CODE_TASK && resultCode == RESULT_OK) {
			loadTask();
		}
	}
}
