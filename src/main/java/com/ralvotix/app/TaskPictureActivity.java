/*
 * Shows a task's sample image next to the user's own submitted image and lets the user pick, zip
 * and upload a picture for review. onCreate reads a TaskDetailBean from the "data" extra, then
 * initView binds views and click handlers, and initData sets the screen from the task status.
 * Tapping the user's image opens SelectTaskPicActivity. onActivityResult stores the returned path
 * in imgUrl and previews it, and the submit button passes that path to sendUploadImages. A
 * successful upload sets isUploadImage, which makes both exits return RESULT_OK to the caller.
 */
package com.ralvotix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ralvotix.app.bean.TaskDetailBean;
import com.ralvotix.app.bean.UserToken;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TaskPictureActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	public static final String TAG_DATA_TASK_DETAIL = "tag_data_task_detail";
	private ImageView mImgSample, mImgMyIcon;
	private LinearLayout mLayoutStatus;
	private Button mBtnBack, mBtnSubmit;
	private DisplayImageOptions options;
	private TextView mTxtImgTip, mTxtStatus;
	private TaskDetailBean mData;
	private Context mContext;
	private final String FILE_PRE = "image";
	/**
	 * Folder name and zip base name for the upload, fixed once per activity instance as "image"
	 * followed by the construction time in milliseconds, so each screen instance zips into its own
	 * folder.
	 */
	private String mPrintDir = FILE_PRE + System.currentTimeMillis();
	private final int REQUEST_CODE_SELECT_PIC = 1;
	/**
	 * Set only in the upload success callback; onKeyDown and the return button read it to decide
	 * whether to report RESULT_OK.
	 */
	private boolean isUploadImage = false;
	/**
	 * Local file path returned by the picker; while it is empty, tapping submit does nothing.
	 */
	private String imgUrl = "";
	private Resources mRes;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_picture);

		mContext = this;
		mRes = getResources();

		// These options are used only for the local preview in onActivityResult; the server images
		// in initData are shown with the loader's defaults.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.morentouxiang)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.morentouxiang).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1)).build();
		mData = (TaskDetailBean) getIntent().getSerializableExtra("data");

		initView();
		initData();
	}

	private void initView() {
		mBtnBack = (Button) this.findViewById(R.id.btn_return);
		mImgSample = (ImageView) this.findViewById(R.id.img_sample);
		mImgMyIcon = (ImageView) this.findViewById(R.id.img_submit);
		mLayoutStatus = (LinearLayout) this.findViewById(R.id.layout_status);
		mTxtImgTip = (TextView) this.findViewById(R.id.txt_img_tip);
		mTxtStatus = (TextView) this.findViewById(R.id.txt_submit_status);
		mBtnSubmit = (Button) this.findViewById(R.id.btn_submit_img);

		mImgMyIcon.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	private void initData() {
		if (mData != null) {
			if (!TextUtils.isEmpty(mData.getImage())) {
				ImageLoader.getInstance().displayImage(mData.getImage(),
						mImgSample);
			}

			if (!TextUtils.isEmpty(mData.getMyImage())) {
				ImageLoader.getInstance()
						.displayImage(mData.getMyImage(), mImgMyIcon);
			}

			// Status 1 and 2 hide the tip and status panel and reuse the submit button's text to
			// show the review state. Status 0 shows the tip and submit button when the user has no
			// image, otherwise the success panel. Any other status leaves the layout as inflated.
			if (mData.getStatus() == 1) {
				mTxtImgTip.setVisibility(View.GONE);
				mBtnSubmit.setText(R.string.str_task_examine_doing);
				mLayoutStatus.setVisibility(View.GONE);

			} else if (mData.getStatus() == 2) {
				mTxtImgTip.setVisibility(View.GONE);
				mBtnSubmit.setText(R.string.str_task_examine_fail);
				mLayoutStatus.setVisibility(View.GONE);

			} else if (mData.getStatus() == 0) {

				if (TextUtils.isEmpty(mData.getMyImage())) {
					mTxtImgTip.setVisibility(View.VISIBLE);
					mLayoutStatus.setVisibility(View.GONE);
					mBtnSubmit.setVisibility(View.VISIBLE);

				} else {
					mTxtImgTip.setVisibility(View.GONE);
					mBtnSubmit.setVisibility(View.GONE);
					mLayoutStatus.setVisibility(View.VISIBLE);
					mTxtStatus.setText(R.string.str_task_examine_success);
				}

			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 按下的如果是BACK键
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// The caller gets RESULT_OK only if an upload succeeded during this visit;
				// otherwise no result is set before finishing.
				if (isUploadImage) {
					setResult(Activity.RESULT_OK);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return true;
			}
		}

		// Other keys, and BACK events that are not ACTION_DOWN, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			if (isUploadImage) {
				setResult(Activity.RESULT_OK);
			}
			finish();

			break;
		case R.id.btn_submit_img:
			if (!TextUtils.isEmpty(imgUrl)) {
				sendUploadImages(imgUrl);
			}

			break;
		case R.id.img_submit:
			// The picker opens only while the task has no image of the user's yet, so a submitted
			// picture cannot be replaced from here.
			if (TextUtils.isEmpty(mData.getMyImage())) {
				Intent selectPic = new Intent(this, SelectTaskPicActivity.class);
				startActivityForResult(selectPic, REQUEST_CODE_SELECT_PIC);
			}

			break;

		default:
			break;
		}
	}

	private void sendUploadImages(String resultUrl) {
		// The loading dialog is shown before zipping; the zip-failure branch and each upload
		// callback remove it.
		DialogHelper.loadingDialog(mContext,
				mContext.getString(R.string.str_uploading), false, null);

		List<String> resultList = new ArrayList<String>();
		resultList.add(resultUrl);

		// The file is zipped into APP_PATH plus mPrintDir under the name mPrintDir. The path built
		// below assumes the result is at that folder plus "/" plus mPrintDir plus ".zip".
		boolean flag = FileUtils.fileToZip(resultList, FileUtils.APP_PATH
				+ mPrintDir, mPrintDir);
		if (flag) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(FileUtils.APP_PATH).append(mPrintDir)
					.append("/").append(mPrintDir).append(".zip");
			File zipFile = new File(strBuilder.toString());

			try {
				String taskId = mData.getGid();
				HttpRequest.uploadTaskImg(taskId, zipFile,
						new ResponseXListener<UserToken>() {
							@Override
							public void onSuccess(UserToken baseObject) {

								DialogHelper.removeLoadingDialog();
								// A refreshed token from the server is stored only when it is
								// non-empty, so an empty value does not overwrite the saved one.
								if (!TextUtils.isEmpty(baseObject.getToken())) {
									Preferences.getInstance().setToken(baseObject.getToken());
								}

								isUploadImage = true;
								FileUtils.deleteDir();

								Toast.makeText(mContext,
										R.string.str_upload_success,
										Toast.LENGTH_SHORT).show();

								// Same view state as initData uses for status 0 with an image
								// already present, so the screen matches what a reopen would show.
								mTxtImgTip.setVisibility(View.GONE);
								mBtnSubmit.setVisibility(View.GONE);
								mLayoutStatus.setVisibility(View.VISIBLE);
								mTxtStatus
										.setText(R.string.str_task_examine_success);

							}

							@Override
							public void onError(UserToken baseObject) {
								// A token in an error response is stored only when the error code
								// is 1010; other errors just show their message.
								if (1010 == baseObject.getErrorCode()) {
									if (!TextUtils.isEmpty(baseObject.getToken())) {
										Preferences.getInstance().setToken(baseObject.getToken());
									}
								}
								// 提示
								ToastHelper.showLongInfo(baseObject
										.getErrorMsg());
								DialogHelper.removeLoadingDialog();

							}

							@Override
							public void onFail(UserToken baseObject) {
								ToastHelper.showLongInfo(mContext.getString(R.string.str_upload_fail)
										+ baseObject.getErrorMsg());
								DialogHelper.removeLoadingDialog();
							}

						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} else {
			DialogHelper.removeLoadingDialog();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick leaves imgUrl and the preview unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case REQUEST_CODE_SELECT_PIC:
				imgUrl = data.getStringExtra("img_url");
				mTxtImgTip.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://" + imgUrl,
						mImgMyIcon, options);
				break;

			default:
				break;
			}

		}
	}

}
