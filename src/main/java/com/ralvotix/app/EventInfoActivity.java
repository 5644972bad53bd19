/*
 * Shows one event loaded by the id in the "eid" extra. onCreate binds the views, opens a loading
 * dialog and calls HttpRequest.getEvent, and that call's listener fills the screen through
 * updateInfo. updateInfo stores the loaded Event in mEvent, which onClick and addFriend both read,
 * so the clickable parts do nothing until a load succeeds. If the poster is a friend or the
 * current user, the contact texts are shown and can be tapped to copy the value and open the
 * matching external app; otherwise the add button sends a friend request. Back and Up both finish
 * with the right-slide animation pair.
 */
package com.ralvotix.app;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.bean.Event;
import com.ralvotix.app.bean.EventStatus;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.view.CircleImageView;

/**
 * One onClick serves the header, the add button and, once updateInfo makes them clickable, both
 * contact texts, switching on the view id.
 */
public class EventInfoActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
 
	private RatingBar mRtBar;
	private CircleImageView mAvatarImageView;
 
	private TextView mTxtDetail, mTxtDate, mTxtWX, mTxtQQ, mTxtClassName,
			mTxtUseName, mTxtTitle;
	private ImageView mGameImageView,sex_icon;
	
	private Context mContext;
	DisplayImageOptions options;

	private Button mBtnAdd; 
	private RelativeLayout mLayoutIsFriend, mLayoutIsNotFriend;
	private RelativeLayout  guild_top;

	/**
	 * Ids of the seven tag toggles; updateInfo shows only those whose on-text occurs in the event
	 * title.
	 */
	private int[] mToggleBtnIndexs = { R.id.togglea, R.id.toggleb,
			R.id.togglec, R.id.toggled, R.id.togglee, R.id.togglef,
			R.id.toggleg };

	/**
	 * Event id from the "eid" extra, 0 when absent, sent unchanged to getEvent and addFriend.
	 */
	private int mEid = 0;
	/**
	 * Sex code from the "sex" extra, 0 when absent; it picks the icon after a load and is passed
	 * on to FriendInfoActivity.
	 */
	private int sex = 0;
	/**
	 * Null until the first successful load.
	 */
	private Event mEvent;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.cell_guild);

		mContext = this;
		mEid = getIntent().getIntExtra("eid", 0);
		sex = getIntent().getIntExtra("sex", 0);

		mTxtDetail = (TextView) findViewById(R.id.detail);
		mTxtUseName = (TextView) findViewById(R.id.tv_name);
		mGameImageView = (ImageView) findViewById(R.id.image);
		mTxtDate = (TextView) findViewById(R.id.gift_count);
		sex_icon = (ImageView) findViewById(R.id.sex_iconde);
		mRtBar = (RatingBar) findViewById(R.id.ratingbar);
		// Indicator mode makes the bar display-only, so the credit set in updateInfo can't be
		// changed by touch.
		mRtBar.setIsIndicator(true);
		mTxtClassName = (TextView) findViewById(R.id.classname);
		guild_top=(RelativeLayout) findViewById(R.id.guild_top);
		guild_top.setOnClickListener(this);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mBtnAdd.setOnClickListener(this);
		mLayoutIsFriend = (RelativeLayout) findViewById(R.id.layout_isfriend);
		mLayoutIsNotFriend = (RelativeLayout) findViewById(R.id.layout_isnotfriend);
		mTxtQQ = (TextView) findViewById(R.id.et_qqb);
		mTxtWX = (TextView) findViewById(R.id.et_wxb);
		mAvatarImageView = (CircleImageView) findViewById(R.id.iv_avatar);

		// Options for the event picture: a stub while loading, separate drawables for an empty URI
		// and for failure, memory and disk caching, EXIF orientation applied, and RGB_565 decoding
		// at two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Each of the event listener's three callbacks removes this dialog, so it stays up until
		// the request answers.
		DialogHelper.loadingDialog(this, "获取资料中，请稍后", false, null);
		HttpRequest.getEvent(mEid, createEventResponseListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Up behaves like Back: finish, then the same right-slide pair used in onKeyDown.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of Back is consumed, so one press finishes the activity once; other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The header and both buttons need mEvent, which is assigned only in updateInfo after a
		// successful load.
		if (mEvent == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.guild_top:
			// Opens the poster's profile with the poster's uid and the sex code this screen was
			// started with.
			Intent i = new Intent(EventInfoActivity.this, FriendInfoActivity.class);
			i.putExtra("uid", mEvent.getuId());
			i.putExtra("sex", sex);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.btn_gift:
			toGetInfo();
			break;
		case R.id.btn_add:
			addFriend();
			break;
		// The value is copied first; the external app is launched only when the text is not the
		// not-set placeholder that updateInfo writes for an empty value.
		case R.id.et_qqb:
			copy(mTxtQQ.getText().toString().trim());
			if (!mTxtQQ.getText().toString().trim()
					.equals("未设置ＱＱ号")) {
				try {
					Intent intent = new Intent();
					ComponentName componentName = new ComponentName(
							"com.tencent.mobileqq",
							"com.tencent.mobileqq.activity.SplashActivity");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					intent.setComponent(componentName);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} catch (Exception e) {
					Toast.makeText(mContext, "未安装QQ", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case R.id.et_wxb:
			copy(mTxtWX.getText().toString().trim());
			if (!mTxtWX.getText().toString().trim()
					.equals("未设置微信号")) {
				try {
					// Explicit launcher component as in the other contact branch, but here
					// ACTION_MAIN is set and only FLAG_ACTIVITY_NEW_TASK is added.
					Intent intent = new Intent();  
		            ComponentName cmp = new ComponentName("com.tencent.mm",  
		                    "com.tencent.mm.ui.LauncherUI");  
		            intent.setAction(Intent.ACTION_MAIN);  
		            intent.addCategory(Intent.CATEGORY_LAUNCHER);  
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		            intent.setComponent(cmp);  
		            startActivity(intent); 
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} catch (Exception e) {
					Toast.makeText(mContext, "未安装微信", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	/**
	 * Three cases decided on login state and stored contacts. Logged in with at least one contact
	 * sends the request under a loading dialog. Logged in with both contacts empty shows the
	 * introduction dialog, whose back callback sends the same request. Logged out shows the
	 * add-friend dialog. Only an empty string counts as unset, so a null contact still takes the
	 * first branch.
	 */
	private void addFriend() { 
		if (Preferences.getInstance().isLogin()
				&& (!"".equals(Preferences.getInstance().getUserQQ())
				|| !"".equals(Preferences.getInstance().getUserWx()))) {
			DialogHelper.loadingDialog(mContext, "正在添加中，请稍后", false, null);
			HttpRequest.addFriend(Preferences.getInstance().getUserId(),
					mEvent.getuId(), mEid, createAddFriendResponseListener());
		} else if (Preferences.getInstance().isLogin()
				&& "".equals(Preferences.getInstance().getUserQQ())
				&& "".equals(Preferences.getInstance().getUserWx())) {

			MyCustomDialog dialog = new MyCustomDialog(mContext,
					new MyCustomDialog.onCustomListener() {

						@Override
						public void back() {
							// Sent without the loading dialog that the first branch shows.
							HttpRequest.addFriend(Preferences.getInstance()
									.getUserId(), mEvent.getuId(), mEid,
									createAddFriendResponseListener());
						}

					});
			dialog.setTitle("打招呼时，先介绍自己吧");
			dialog.show();
		} else if (!Preferences.getInstance().isLogin()) {
			MyAddFriendDialog fdialog = new MyAddFriendDialog(mContext);
			fdialog.show();
		}
	}

	/**
	 * Placeholder texts are not copied and give no toast; any other string replaces the clipboard
	 * text and is echoed in a short toast.
	 */
	@SuppressLint("NewApi")
	private void copy(String str) {
			ClipboardManager cmb = (ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE); 
			if(str.equals("未设置ＱＱ号")||str.equals("未设置微信号")){
				
			}else{
				cmb.setText(str);
				Toast.makeText(this, str + " 已复制到剪贴板，前往加好友", Toast.LENGTH_SHORT).show();
			}

	}

	private void login() {

	}

	/**
	 * A stored user id of 0 or below is treated as logged out and only shows an error; otherwise
	 * the poster's uid opens PersonInfoActivity with FLAG_ACTIVITY_NEW_TASK set.
	 */
	private void toGetInfo() {
		int uid = Preferences.getInstance().getUserId();

		if (uid <= 0) {
			ToastHelper.showLongError("登录后,可查看该好友资料");
		} else {
			Intent intent = new Intent(mContext, PersonInfoActivity.class);
			intent.putExtra("uid", mEvent.getuId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * 创建回调
	 */
	private ResponseXListener<EventStatus> createEventResponseListener() {
		return new ResponseXListener<EventStatus>() {
			@Override
			public void onSuccess(EventStatus data) {
				DialogHelper.removeLoadingDialog();
				// The icon depends only on the launching intent, not on the loaded data; codes
				// other than 0, 1 and 2 leave the layout's icon as it is.
				if (sex == 0) { 
					sex_icon.setImageBitmap(null);
				}
				if (sex == 1) { 
					sex_icon.setImageResource(R.drawable.icon_male);
				}
				if (sex == 2) { 
					sex_icon.setImageResource(R.drawable.icon_female);
				}
				updateInfo(data);

			}

			@Override
			public void onError(EventStatus data) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(data.errmsg);
			}

			// Unlike onError, which keeps the screen open with the layout's defaults, a failure
			// also closes the activity.
			@Override
			public void onFail(EventStatus data) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(data.errmsg);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		};
	}

	/**
	 * mEvent is assigned before any view is filled, and that assignment is what lets onClick act.
	 */
	protected void updateInfo(EventStatus data) {  
 
		mEvent = data.getEvent();
		mTxtDetail.setText(data.getEvent().getContent());

		// Falls back to the user name when the name is null or empty; for example a name "" and a
		// user name "abc" display "abc".
		mTxtUseName
				.setText(TextUtils.isEmpty(data.getEvent().getName()) ? data
						.getEvent().getUserName() : data.getEvent().getName());
		mTxtDate.setText(data.getEvent().getDatalineStr());
		mTxtClassName.setText(data.getEvent().getClassName());

		mRtBar.setProgress(mEvent.getCredit());

		// Each toggle is forced checked and made non-clickable, so it works as a label showing its
		// on-text. It is visible only when the title contains that text; a title containing just
		// toggle b's on-text shows b and hides the other six.
		for (int i = 0; i < mToggleBtnIndexs.length; i++) {
			ToggleButton btnToggle = (ToggleButton) findViewById(mToggleBtnIndexs[i]);
			btnToggle.setChecked(true);
			btnToggle.setClickable(false);

			if (data.getEvent().getTitle().contains(btnToggle.getTextOn())) {
				btnToggle.setVisibility(View.VISIBLE);
			} else {
				btnToggle.setVisibility(View.GONE);
			}

		}

		loadPhoto(data.getEvent().getAvatar());
		// Contacts are revealed when the friend flag is 1 or the poster is the logged-in user, and
		// only then do the contact texts get this click listener.
		if (data.getEvent().getIsFriend() == 1
				|| data.getEvent().getuId() == Preferences.getInstance()
						.getUserId()) {
			mLayoutIsFriend.setVisibility(View.VISIBLE);
			mLayoutIsNotFriend.setVisibility(View.GONE);
			mTxtQQ.setText(TextUtils.isEmpty(data.getEvent().getQq()) ? "未设置ＱＱ号"
					: data.getEvent().getQq());
			mTxtWX.setText(TextUtils.isEmpty(data.getEvent().getWx()) ? "未设置微信号"
					: data.getEvent().getWx());
			mTxtWX.setOnClickListener(this);
			mTxtQQ.setOnClickListener(this);
		} else {
			mLayoutIsFriend.setVisibility(View.GONE);
			mLayoutIsNotFriend.setVisibility(View.VISIBLE);
		}

		// Shows the event picture with the options built in onCreate; all four listener methods
		// are empty, so the stub, empty and error drawables are the only feedback.
		ImageLoader.getInstance().displayImage(data.getEvent().getPic(),
				mGameImageView, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});

	}

	/**
	 * Null or empty URLs skip the fetch and leave the layout's default avatar; a null bitmap or
	 * one of zero height is ignored.
	 */
	private void loadPhoto(String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {

				@Override
				public void onSuccess(Bitmap bitmap) {
					if (bitmap != null && bitmap.getHeight() > 0)
						mAvatarImageView.setImageBitmap(bitmap);
				}
			});
		}
	}

	/**
	 * 申请添加为好友回调
	 */
	private ResponseXListener<BaseObject> createAddFriendResponseListener() {
		// Every callback removes the loading dialog first, whether the first branch of addFriend
		// opened it or not.
		return new ResponseXListener<BaseObject>() {
			@Override
			public void onSuccess(BaseObject data) {
				DialogHelper.removeLoadingDialog();
				// The request has already succeeded at this point. The dialog only prompts for a
				// missing nickname or photo; without a photo getUserPhoto gives the bare avatar base.
				if ("".equals(Preferences.getInstance().getUserNickName())
						|| Preferences.AVATAR_BASE.equals(Preferences.getInstance().getUserPhoto())) {
					MySimpleDialog simpleDialog = new MySimpleDialog(mContext);
					simpleDialog.setTitle("提示");
					simpleDialog.show();
				} else {
					ToastHelper.showShortCompleted("添加好友成功，等待对方验证中");
				}
			}

			// Shows a fixed already-applied message instead of data.errmsg, while onFail shows the
			// server message.
			@Override
			public void onError(BaseObject data) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError("您已经申请过了，请耐心等待");
			}

			@Override
			public void onFail(BaseObject data) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(data.errmsg);
			}
		};

	}

}
