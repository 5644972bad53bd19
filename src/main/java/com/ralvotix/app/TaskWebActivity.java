/*
 * Opens a task's web page and submits the task to the server once that task type's condition is
 * met. taskType comes from the intent. With 1, a one-second handler countdown from watchTime
 * submits at zero. With 2, a share button is shown and a completed share submits. With 3, the step
 * panel and URL status are shown, and any navigation to a URL containing mData.getImage() submits.
 * onCreate parses extras and rewrites the URL query, dropping the "share" flag and appending the
 * invite code. It then calls initTitleText, which depends on the parsed flag, and loads the page.
 * doTask sets taskStatus to 1 on success, which makes back and return report RESULT_OK.
 */
package com.ralvotix.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ralvotix.app.bean.TaskDetailBean;
import com.ralvotix.app.bean.UserToken;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class TaskWebActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private String url, title, invitecode;
	private TextView title_name, tv_watchtime, tv_close, tv_check_step,
			tv_urltask_status, tv_stepinfo;
	private RelativeLayout rl_share, rl_watchtime, rl_content, rl_url;
	private Button btn_share, btn_return;
	private LinearLayout layout_top_include;
	private String mTitle;
	private boolean isBtnShareVisible = true;
	private boolean isSetTime = true;
	private Integer watchTime = 0;
	private Integer taskType = 0;
	private final int SETTIME = 0;
	private Context mContext;
	private LayoutInflater mInflater;
	private int taskStatus = 0;
	private PopupWindow stepPop;
	private TaskDetailBean mData;
	private Integer taskIndex;
	private Intent intent;
	private Resources mRes;
	/**
	 * Characters removed from the task note before it is shown in the step panel.
	 */
	private String[] replaceStrs = { "《", "》", "[", "]", "{", "}" };
	private boolean isUrlTask = false;
	/**
	 * Countdown driver: each SETTIME tick with watchTime above 1 decrements it, shows it and
	 * re-posts itself one second later. Otherwise it shows 0, hides the counter, stops and
	 * submits. Example: watchTime 3 shows 3, then 2 and 1 on the next two ticks, and on the third
	 * tick submits. A watchTime of 0 or 1 submits on the first tick.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SETTIME:
				if (watchTime > 1) {
					watchTime--;
					tv_watchtime.setText("" + watchTime);
					if (isSetTime) {
						// Clearing pending messages before re-posting keeps at most one tick
						// queued.
						handler.removeCallbacksAndMessages(null);
						handler.sendEmptyMessageDelayed(SETTIME, 1000);
					}

				} else {
					tv_watchtime.setText("0");
					rl_watchtime.setVisibility(View.GONE);

					ToastHelper.showLongInfo("浏览类任务已完成！");
					isSetTime = false;
					handler.removeCallbacksAndMessages(null);
					// 提交任务
					doTask();
				}
				break;
			}
		}

	};
	/**
	 * Only a completed share submits the task; share errors and cancels are ignored.
	 */
	private PlatformActionListener actionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i,
				HashMap<String, Object> stringObjectHashMap) {
			ToastHelper.showLongInfo("恭喜您，分享成功！");
			doTask();
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
		}

		@Override
		public void onCancel(Platform platform, int i) {
		}
	};
	private ClipboardManager clipboard;

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		mRes = getResources();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_web);

		intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		invitecode = intent.getStringExtra("invitecode");
		try {
			// A missing or non-numeric extra makes parseInt throw NumberFormatException, so each
			// of these three values falls back to 0.
			watchTime = Integer.parseInt(intent.getStringExtra("time"));
		} catch (NumberFormatException e) {
			watchTime = 0;
		}
		try {
			taskType = Integer.parseInt(intent.getStringExtra("taskType"));
		} catch (NumberFormatException e) {
			taskType = 0;
		}
		try {
			taskIndex = Integer.parseInt(intent.getStringExtra("taskIndex"));
		} catch (NumberFormatException e) {
			taskIndex = 0;
		}

		if (watchTime == null) {
			watchTime = 0;
		}

		if (taskType == null) {
			taskType = 0;
		}

		if (taskIndex == null) {
			taskIndex = 0;
		}

		mData = (TaskDetailBean) intent.getSerializableExtra("data");
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		Map<String, String> params = new HashMap<String, String>();
		// Example: "p?a=1&share=OFF" becomes base "p?" with params a=1 and share=OFF. share is
		// compared in lowercase, so OFF hides the share button. The loop below re-appends every
		// other pair, with no "&" right after "?", giving "p?a=1". Pair order follows HashMap
		// iteration, not the original order. An empty query after "?" leaves the URL as it was.
		if (url.indexOf("?") != -1) {

			String strParams = url.substring(url.indexOf("?") + 1, url.length());
			if (!TextUtils.isEmpty(strParams)) {
				url = url.substring(0, url.indexOf("?") + 1);
				String[] arrayParams = strParams.split("&");
				for (String strParam : arrayParams) {
					// A split limit of 2 keeps any "=" inside a value, and a pair without "=" gets
					// an empty value.
					String[] keyValue = strParam.split("=", 2);
					params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
			}
		}
		if (params.size() > 0) {
			if (params.containsKey("share")
					&& "off".equals(params.get("share")
							.toLowerCase())) {
				isBtnShareVisible = false;
			}

			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!"share".equals(entry.getKey())) {
					if ("?".equals((url.charAt(url.length() - 1)) + "")) {
						url += entry.getKey() + "="
								+ entry.getValue();
					} else {
						url += "&"
								+ entry.getKey() + "="
								+ entry.getValue();
					}
				}
			}
		}

		// Must run after the query parsing above, since it reads isBtnShareVisible and taskType to
		// choose which panels to show.
		initTitleText();

		WebView wv;
		wv = (WebView) this.findViewById(R.id.webView1);
		WebSettings webSettings = wv.getSettings();

		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		wv.requestFocus();
		if (!TextUtils.isEmpty(invitecode)) {
			// Appends the invite code with the right separator: "p?" becomes "p?code=X", "p?a=1"
			// becomes "p?a=1&code=X", and "p" becomes "p?code=X".
			url += (url.endsWith("?") ? "" : url.indexOf("?") != -1 ? "&" : "?") + "code=" + invitecode;
		}
		wv.loadUrl(url);

		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error, the page body is replaced with a fixed message through a
				// javascript: URL.
				ToastHelper.showLongInfo("页面加载失败，请检查网络再试！");
				String data = "Page NO FOUND！";
				view.loadUrl("javascript:document.body.innerHTML=\"" + data
						+ "\"");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean shouldOverrideUrlLoading;
				// Both branches return the default decision, so navigation itself is never
				// changed. For URL tasks, each navigation whose URL contains mData.getImage() also
				// calls doTask.
				if (!isUrlTask) {
					shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(
							view, url);
				} else {
					if (url.indexOf(mData.getImage()) != -1) {
						doTask();
					}
					shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(
							view, url);
				}
				return shouldOverrideUrlLoading;
			}
		};
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's own title replaces the header text that initTitleText cleared.
				if (title != null) {
					mTitle = title;
					title_name.setText(title);
					if (isBtnShareVisible) {
					}
				}
			}
		});

		wv.setWebViewClient(client);

	}

	private void initTitleText() {
		layout_top_include = (LinearLayout) findViewById(R.id.title);
		// 中间TITLE
		title_name = (TextView) findViewById(R.id.title_name);
		// 分享按钮
		btn_share = (Button) findViewById(R.id.btn_share);
		// 返回按钮
		btn_return = (Button) findViewById(R.id.btn_return);
		// 浏览时间
		tv_watchtime = (TextView) findViewById(R.id.tv_watchtime);
		// 浏览时间，分享按钮父控件
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_watchtime = (RelativeLayout) findViewById(R.id.rl_watchtime);
		// url状态
		tv_urltask_status = (TextView) findViewById(R.id.tv_urltask_status);
		// 查看步骤
		tv_check_step = (TextView) findViewById(R.id.tv_check_step);
		// 内容层
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		// 任务步骤信息
		tv_stepinfo = (TextView) findViewById(R.id.tv_stepinfo);
		// 关闭按钮
		tv_close = (TextView) findViewById(R.id.tv_close);

		rl_url = (RelativeLayout) findViewById(R.id.rl_url);

		tv_close.setOnClickListener(this);
		tv_check_step.setOnClickListener(this);

		// 设置标题title
		if (taskType == 2) {
			title_name.setText("");
		} else {
			title_name.setText("");
		}

		// 设置浏览类任务 倒计时时间，没有网页的分享按钮
		switch (taskType) {
		// Type 1 shows the counter with the starting value and schedules the first tick one second
		// later.
		case 1:
			rl_watchtime.setVisibility(View.VISIBLE);
			tv_watchtime.setText(watchTime + "");
			// 启动倒计时
			handler.sendEmptyMessageDelayed(SETTIME, 1000);
			break;
		case 2:
			// Type 2 shows the share panel unless the URL carried share=off.
			rl_share.setVisibility(isBtnShareVisible ? View.VISIBLE : View.GONE);
			break;
		case 3:
			rl_url.setVisibility(View.VISIBLE);
			tv_check_step.setVisibility(View.VISIBLE);
			// Turns on the URL match in shouldOverrideUrlLoading.
			isUrlTask = true;
			break;
		default:
			break;
		}

		btn_return.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// taskStatus becomes 1 only in doTask's success callback, so RESULT_OK means the
			// server accepted the submission.
			if (taskStatus == 1) {
				setResult(Activity.RESULT_OK);
			}

			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void showStepPop() {
		// The steps are shown in the in-layout rl_content layer; tv_close hides it again. Example:
		// a note "《A》[B]" is shown as "AB".
		String note = mData.getNote();
		for (int i = 0; i < replaceStrs.length; i++) {
			if (note.indexOf(replaceStrs[i]) != -1) {
				note = note.replace(replaceStrs[i], "");
			}
		}
		tv_stepinfo.setText(note);
		rl_content.setVisibility(View.VISIBLE);

	}

	private void closeStepPop() {
		rl_content.setVisibility(View.GONE);
	}

	private void showShare() {

		// Share content comes from mData. The title link and share link use the rewritten url,
		// which includes the invite code.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(mData.getTitle());
		// 标题链接
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(mData.getNote());
		// 图片的网络路径
		oks.setImageUrl(mData.getIcon());
		// 分享链接
		oks.setUrl(url);

		Bitmap enableLogo = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_compose_inverse);
		String label = "复制链接";
		// An extra entry in the share sheet copies the same url to the clipboard.
		View.OnClickListener listener = new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {

				clipboard.setText(url);
				ToastHelper.showLongInfo(getString(R.string.copy_invite_link));
			}

		};
		oks.setCustomerLogo(enableLogo, label, listener);
		oks.setCallback(actionListener);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 提交任务
	 */
	public void doTask() {
		DialogHelper.loadingDialog(mContext, "正在提交任务，请稍候", false, null);
		// The task is submitted by mData's gid and the taskIndex extra, which defaults to 0.
		HttpRequest.openTaskSubmit(mData.getGid(), taskIndex,
				new ResponseXListener<UserToken>() {
					@Override
					public void onSuccess(UserToken baseObject) {
						Log.e("ralvotix", "提交完成！");
						if (!TextUtils.isEmpty(baseObject.getToken())) {
							Preferences.getInstance().setToken(baseObject.getToken());
						}
						ToastHelper.showLongInfo("恭喜你，任务已完成！");
						// Read by onKeyDown and the return button to report RESULT_OK; for URL
						// tasks the status label is updated too.
						taskStatus = 1;
						if (taskType == 3) {
							tv_urltask_status.setText("已完成");
						}
						DialogHelper.removeLoadingDialog();

					}

					@Override
					public void onError(UserToken baseObject) {
						Log.e("ralvotix", "提交失败！");
						ToastHelper.showLongInfo(baseObject.getErrorMsg());
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onFail(UserToken baseObject) {
						ToastHelper.showLongInfo(baseObject.getErrorMsg());
						DialogHelper.removeLoadingDialog();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the countdown so no pending tick runs or submits after the activity is destroyed.
		isSetTime = false;
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			if (taskStatus == 1) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.tv_close:
			closeStepPop();
			break;
		case R.id.btn_share:
			showShare();
			break;
		case R.id.tv_check_step:
			showStepPop();
			break;
		default:
			break;
		}
	}
}
