package com.ralvotix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.ralvotix.app.adapter.FilterGameAdapter;
import com.ralvotix.app.adapter.FilterGenderAdapter;
import com.ralvotix.app.bean.ActionType;
import com.ralvotix.app.bean.EventCat;
import com.ralvotix.app.bean.Feed;
import com.ralvotix.app.bean.HomeBannerDetailData;
import com.ralvotix.app.bean.Integral;
import com.ralvotix.app.bean.RegisterStatus;
import com.ralvotix.app.bean.UserToken;
import com.ralvotix.app.bean.RalvotixConfig;
import com.ralvotix.app.listener.ListenerHub;
import com.ralvotix.app.listener.PublishImagesListener;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.utils.AppIfUpdate;
import com.ralvotix.app.utils.DBManager;
import com.ralvotix.app.utils.PollingService;
import com.ralvotix.app.utils.PollingUtils;
import com.ralvotix.app.utils.TraceDebugLog;
import com.ralvotix.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity implements OnClickListener {

	protected static final String TAG = "HomeActivity";

	static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	private View vSelect;
	private RadioGroup rgs;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentTabAdapter tabAdapter;
	private Resources mRes;

	private ImageView iv_publish;
	private LinearLayout ll_action;
	private ImageView iv_back;
	private RelativeLayout rl_close;
	private ImageView iv_right_top;

	public static final int ACTION_HEART = 1;
	public static final int ACTION_GAME = 2;
	public static final int ACTION_FIGHT = 3;
	public static final int ACTION_TEAM = 4;
	private PopupWindow mPopPublish;
	private List<ActionType> actionTypes = new ArrayList<ActionType>();

	private static HomeActivity activity = null;
	private static Context _context;

	private ChatAllHistoryFragment mChathistoryFragment = null;

	private static TextView mNoticeNums; // 红点
	private TextView mRequestNums; // 红点

	private TextView img_friend_request;

	private HomePageFragment mEventFragment;
	private TreasureFragment treasureFragment;

	private View v_toTop;

	private RelativeLayout mGuideLayout;
	private LinearLayout mViewLogo;
	private NewMessageBroadcastReceiver msgReceiver;
	private MyConnectionListener connectionListener;

	public static HomeActivity getHomeActivity() {
		return activity;
	}

	public boolean getCurrentAccountRemoved() {
		// Always false.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stored statically so getHomeActivity and killHome can reach the current instance.
		activity = this;
		_context = this;
		setContentView(R.layout.main);
		active = true;
		mInflater = LayoutInflater.from(_context);

		v_toTop = findViewById(R.id.v_toTop);

		initLocation();

		ListenerHub.addListener(publishListener);

		mRes = getResources();

		mEventFragment = new HomePageFragment();
		treasureFragment = new TreasureFragment();
		mChathistoryFragment = new ChatAllHistoryFragment();

		fragments.add(mEventFragment);
		fragments.add(new WelfareFragment());
		fragments.add(treasureFragment);
		fragments.add(mChathistoryFragment);
		fragments.add(new MyFragment());
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		tab_rb_d = (RadioButton) findViewById(R.id.tab_rb_d);
		mRequestNums = (TextView) findViewById(R.id.img_request);
		mNoticeNums = (TextView) findViewById(R.id.img_notice);
		img_friend_request = (TextView) findViewById(R.id.img_friend_request);
		mLayoutFloor = (LinearLayout) findViewById(R.id.layout_content_floor);
		mGuideLayout = (RelativeLayout) findViewById(R.id.view_guide_new);
		if (Build.MODEL.contains("MI 2")) {
			mGuideLayout.setBackgroundResource(R.drawable.yindao_bg);
		}
		mImageViewGuide = (ImageView) findViewById(R.id.view_guide_new_img);

		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content,
				rgs, v_toTop);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						currentTabIndex = index;
						// Tab 0 alone shows the publish and top-right buttons and the
						// scroll-to-top strip. Every other tab hides them.
						if (index == 0) {
							iv_publish.setVisibility(View.VISIBLE);
							iv_right_top.setVisibility(View.VISIBLE);
						} else {
							iv_publish.setVisibility(View.GONE);
							iv_right_top.setVisibility(View.GONE);
						}
						Log.d("ralvotix", "Extra---- " + index + " checked!!! ");
						if (index == 0) { // 首页
							v_toTop.setVisibility(View.VISIBLE);
							v_toTop.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent arg1) {
									// Returns false so the touch still reaches other handlers
									// after the list scrolls to the top.
									mEventFragment.listViewToTop();
									return false;
								}
							});
						} else {
							v_toTop.setVisibility(View.GONE);
						}
						Log.d("ralvotix", "Extra---- " + index + " checked!!! ");
					}
				});

		// New incoming friend request
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralvotix.action.broadcast");
		ralvoTixReciver = new RalvoTixBroadcastReciver();
		registerReceiver(ralvoTixReciver, intentFilter);

		// Check if need update
		AppIfUpdate appIfUpdate = new AppIfUpdate(_context);
		appIfUpdate.appIfUpdatebyURL();

		getToken();

		getInviteCode();

		// An empty click listener makes the guide layout consume touches, so views beneath it
		// cannot be tapped while it is visible.
		mGuideLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		iv_right_top = (ImageView) findViewById(R.id.iv_right_top);
		iv_right_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_right_top.setVisibility(View.GONE);
				mGuideLayout.setVisibility(View.GONE);
			}
		});
		initPop();

		// This replaces actionTypes with the database rows, so it must run before initPublishPop,
		// which inserts the image entry at the front. It also needs dbManager, which initPop
		// creates, so initPop has to come first.
		loadActionType();
		initPublishPop();
		mGuideLayout.setVisibility(View.GONE);
		mGuideLayout.setVisibility(View.GONE);
		iv_right_top.setVisibility(View.GONE);
		ThirdpartyActivity.killHome();

		initIM();

		iv_publish = (ImageView) findViewById(R.id.iv_publish);
		boolean isRedirect = getIntent().getBooleanExtra("redirect", false);
		Log.d("homedebug", "  ............. getBooleanExtra " + isRedirect);
		if (isRedirect) {
			((RadioButton) findViewById(R.id.tab_rb_b)).setChecked(true);
		}

		getConfig();
		intentAction = Preferences.getInstance().getIntentAction();
		// The stored action is cleared as soon as it is read, so it is handled only once. onResume
		// performs it and then clears the in-memory copy too.
		if (!TextUtils.isEmpty(intentAction)) {
			Preferences.getInstance().setIntentAction(new String());
		}
	}

	private void getInviteCode() {
			HttpRequest.integral(Preferences.getInstance().getUserId(),
					new ResponseXListener<Integral>() {
						@Override
						public void onSuccess(Integral integral) {
							Preferences.getInstance().setInviteCode(
									integral.getInvite());
							
						}

						@Override
						public void onError(Integral integral) {
							ToastHelper.showLongInfo(integral.getErrorMsg());
						}

						@Override
						public void onFail(Integral integral) {
							ToastHelper.showLongInfo(integral.getErrorMsg());
						}
					});
	}

	private void getToken() {
		String token = Preferences.getInstance().getToken();
		// A token is requested only when none is stored, and a successful reply stores it.
		if (TextUtils.isEmpty(token)) {
			HttpRequest.getToken(new ResponseXListener<UserToken>() {

				@Override
				public void onSuccess(UserToken userToken) {
					Preferences.getInstance()
							.setToken(userToken.getToken());
				}

				@Override
				public void onError(UserToken userToken) {
					ToastHelper.showLongInfo(userToken.getErrorMsg());
				}

				@Override
				public void onFail(UserToken userToken) {
					ToastHelper.showLongInfo(userToken.getErrorMsg());
				}
			});
		}
	}

	private void getConfig() {
		HttpRequest.getConfig(new ResponseXListener<RalvotixConfig>() {

			@Override
			public void onSuccess(RalvotixConfig baseObject) {
				// isShowDashenList
				Preferences.getInstance().setDashenList(
						baseObject.getIsShowDashenList());
				Preferences.getInstance().setSendHeart(baseObject.getSendHeart());
				Preferences.getInstance().setSendHeartTips(baseObject.getSendhearttips());
				Preferences.getInstance().setTreasureurl(baseObject.getTreasureurl());
				// A poll interval of 0 from the server keeps the current value, which defaults to
				// 10 minutes.
				if (baseObject.getPollMinutes() != 0) {
					pollMinutes = baseObject.getPollMinutes();
				}
				Preferences.getInstance().setPollMinutes(pollMinutes);
				// PollingService轮询间隔后台可控
				if (!TextUtils.isEmpty(baseObject.getPhone())) {
					Preferences.getInstance().setBindPhone(baseObject.getPhone());
				}
	
				// Minutes are converted to seconds: 10 minutes gives 600. Polling is started on
				// success, error and failure alike, so it runs even when the config cannot be
				// loaded.
				PollingUtils.startPollingService(HomeActivity._context, pollMinutes*60,
						PollingService.class,
						"com.ralvotix.app.service.PollingService");
				updateHongdian();
			}

			@Override
			public void onError(RalvotixConfig baseObject) {
				Log.e("ralvotix", "error");
	
				PollingUtils.startPollingService(HomeActivity._context, pollMinutes*60,
						PollingService.class,
						"com.ralvotix.app.service.PollingService");
				updateHongdian();
			}

			@Override
			public void onFail(RalvotixConfig baseObject) {
				Log.e("ralvotix", "fail");
				PollingUtils.startPollingService(HomeActivity._context, pollMinutes*60,
						PollingService.class,
						"com.ralvotix.app.service.PollingService");
				updateHongdian();
			}

		});
	}

	/**
	 * Shows the publish popup over the whole screen, anchored to the bottom bar. Nothing happens
	 * before initPublishPop has run.
	 */
	public void doClick(View view) {
		if (mPopPublish != null) {
			mPopPublish.showAtLocation(findViewById(R.id.rl_main_bottom),
					Gravity.TOP, 0, 0);
		}
	}

	public void loadActionType() {
		actionTypes = dbManager.queryActionType();
	}

	private void initPublishPop() {
		View viewContent = mInflater.inflate(R.layout.publish_popwindow_layout,
				null);
		iv_back = (ImageView) viewContent.findViewById(R.id.iv_back);
		ll_action = (LinearLayout) viewContent.findViewById(R.id.ll_action);
		rl_close = (RelativeLayout) viewContent.findViewById(R.id.rl_close);
		iv_back.setOnClickListener(this);
		rl_close.setOnClickListener(this);
		// Aid 0 is the marker for the image post. onClick routes it to publishImage and every
		// other aid to PublishActionActivity. Its icon comes from a bundled drawable, not from the
		// picture string.
		actionTypes.add(0, new ActionType(0, "晒图", "2130838039"));
		initAction();

		// The popup is focusable, so it takes key and touch input while shown. Outside touches
		// dismiss it because a background is set.
		mPopPublish = new PopupWindow(viewContent, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopPublish.setOutsideTouchable(true);
		mPopPublish.setBackgroundDrawable(mRes
				.getDrawable(R.color.light_transparent));
	}

	public void initAction() {
		// The loop works on a copy and removes from it, which leaves actionTypes whole.
		List<ActionType> tempList = new ArrayList<ActionType>();
		tempList.addAll(actionTypes);
		while (tempList.size() > 0) {
			LinearLayout rawLayout = new LinearLayout(_context);
			rawLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.width = LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			rawLayout.setLayoutParams(params);

			ll_action.addView(rawLayout);

			int tempInt;
			if (tempList.size() >= 3) {
				tempInt = 3;
			} else {
				tempInt = tempList.size();
			}
			// Items go into rows of at most three, taken from the front of the copy until it is
			// empty. Seven types give rows of 3, 3 and 1.
			for (int i = 0; i < tempInt; i++) {
				LinearLayout itemLayout = (LinearLayout) mInflater.inflate(
						R.layout.item_action_layout, null);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// With weight 1 and width 0, the items in a row share its width equally. A row
				// holding one item gives that item the full width.
				itemparams.weight = 1;
				itemparams.width = 0;
				itemLayout.setLayoutParams(itemparams);
				TextView actionNameTv = (TextView) itemLayout
						.findViewById(R.id.tv_action);
				CircleImageView actionIconIv = (CircleImageView) itemLayout
						.findViewById(R.id.iv_action_icon);
				ActionType actionType = tempList.get(0);
				if (actionType.getAid() == 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(mRes,
							R.drawable.icon_publish_pic);
					actionIconIv.setImageBitmap(bitmap);
				} else {

					ImageLoader.getInstance().displayImage(
							actionType.getaPic(), actionIconIv, options);
				}
				actionNameTv.setText(actionType.getaName());
				actionIconIv.setTag(actionType);
				actionIconIv.setOnClickListener(this);
				rawLayout.addView(itemLayout);
				tempList.remove(0);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			closePopWindow();
			break;
		case R.id.iv_action_icon:
			ActionType actionType = (ActionType) v.getTag();
			if (actionType.getAid() == 0) {
				publishImage();
			} else {
				doPublish(actionType);
			}
			closePopWindow();
			break;
		case R.id.rl_close:
			closePopWindow();
			break;
		}
	}

	public void closePopWindow() {
		if (mPopPublish != null) {
			mPopPublish.dismiss();
		}
	}

	public void doPublish(ActionType actionType) {
		Intent publishIntent = new Intent(this, PublishActionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("actionType", actionType);
		publishIntent.putExtras(bundle);
		startActivityForResult(publishIntent, QUICKLYSEND_CODE);
		closePopWindow();
	}

	public void publishImage() {
		final SharedPreferences sp = getSharedPreferences("shuaitu",
				Context.MODE_PRIVATE);
		// The intro dialog shows until its OK button is pressed, because isUsed defaults to true
		// and is set false only there. Dismissing it any other way shows it again next time.
		boolean flag = sp.getBoolean("isUsed", true);
		if (flag) {
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle("开始发布晒晒");
			builder.setMessage("1.你可以分享游戏、自拍、以及任何你觉得有意思的图片。\n2.你可以前往我的>晒晒>页面管理发布过的内容晒晒。\n3.广告和其他非法内容将会被删除。");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							SharedPreferences.Editor et = sp.edit();
							et.putBoolean("isUsed", false);
							et.commit();
							TCAgent.onEvent(_context, "shai_ck");
							Intent intent = new Intent(_context,
									SelectMultiPicActivity.class);
							intent.putExtra("isFromHomeActivity", true);
							intent.putExtra("isPlayFriendsActivity", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							_context.startActivity(intent);
						}
					});
			builder.show();
		} else {
			TCAgent.onEvent(_context, "shai_ck");
			Intent intent = new Intent(_context, SelectMultiPicActivity.class);
			intent.putExtra("isFromHomeActivity", true);
			intent.putExtra("isPlayFriendsActivity", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
		}
	}

	public static void killHome() {
		// Finishes whatever _context holds, which is the HomeActivity set most recently in
		// onCreate.
		Activity activity = (Activity) _context;
		if (activity != null) {
			activity.finish();
		}
	}
	
	private void initLocation() {

		// 构造定位数据准备的对象
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		// 设置定位条件
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式 高精度
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		// Repeat requests every 5000 ms until the listener stops the client.
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向

		// 设置定位条件
		locationClient.setLocOption(option);
		// 注册位置监听器
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					StringBuffer sb = new StringBuffer(256);
					sb.append("&loctype=");
					sb.append(location.getLocType());
					sb.append("&lat=");
					sb.append(location.getLatitude());
					sb.append("&lng=");
					sb.append(location.getLongitude());
					sb.append("&radius=");
					sb.append(location.getRadius());
					sb.append("&province=");
					sb.append(location.getProvince());
					sb.append("&city=");
					sb.append(location.getCity());
					sb.append("&citycode=");
					sb.append(location.getCityCode());
					sb.append("&district=");
					sb.append(location.getDistrict());
					sb.append("&street=");
					sb.append(location.getStreet());
					sb.append("&addr=");
					sb.append(location.getAddrStr());
					// The location is stored in preferences only when both coordinates are
					// nonzero. Constant.USER_LOCATION below is overwritten on every callback.
					if (location.getLatitude() != 0
							&& location.getLongitude() != 0) {
						Preferences.getInstance().setLocation(sb.toString());
					}
					Constant.USER_LOCATION = sb.toString();
					// Updates stop after the first fix with both coordinates above 10. The client
					// is then dropped, so onDestroy has nothing left to stop.
					if (location.getLatitude() > 10
							&& location.getLongitude() > 10
							&& null != locationClient
							&& locationClient.isStarted()) {
						locationClient.stop();
						locationClient = null;
					}
					Log.d("homedebug", "  location-->" + sb.toString());
				}
			}
		});
		// 开始请求位置
		if (null != locationClient) {
			locationClient.start();
			locationClient.requestLocation();
		} else {
			Log.d("LocSDK4", "locClient is null or not started");
		}
	}

	public static boolean active = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
		// Clears the static reference, so getHomeActivity returns null after this.
		activity = null;
		if (ralvoTixReciver != null) {
			unregisterReceiver(ralvoTixReciver);
		}
		if (null != locationClient && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
		EMChatManager.getInstance().removeConnectionListener(connectionListener);

		// unregisterReceiver throws for a receiver that was never registered. Catching each call
		// on its own lets the remaining receivers still be unregistered.
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
		// Runs at most once per stored action, because both fields are reset right after
		// targetIntent.
		if (!TextUtils.isEmpty(intentAction)) {

			intentData = new HomeBannerDetailData();
			intentData.parse(intentAction);
			targetIntent(intentData);
			intentData = null;
			intentAction = null;
		}
	}

	private void targetIntent(HomeBannerDetailData banner) {
		int type = banner.getType();
		String action = banner.getAction();
		StringBuilder data = new StringBuilder();
		if (type == HomeBannerDetailData.TYPE_ACTIVITY) {
			String activityName;
			String sid = "";

			List<String> keyValueList = new ArrayList<String>();
			// The action has the form "Name?key=value&key2=value2". Each pair becomes a string
			// extra, for example "Foo?a=1&b=2" gives extras a=1 and b=2.
			if (action.indexOf("?") != -1) {
				String[] array = action.split("\\?");
				activityName = array[0];
				// For this page the query is taken as the topic id, in the form "sid=12". Only the
				// part after the first '=' is parsed as an integer and passed through a static
				// field, not as an extra.
				if ("ShaiShaiTopicActivity".equals(activityName)) {
					sid = array[1];
				}
				if (array[1].contains("&")) {
					String[] dataArray = array[1].split("\\&");
					int size = dataArray.length;
					for (int index = 0; index < size; index++) {
						keyValueList.add(dataArray[index]);
					}
				} else {
					keyValueList.add(array[1]);
				}
			} else {
				// The form "Name,Fragment" switches to the home tab whose fragment name contains
				// Name.
				if (action.indexOf(",") != -1) {
					String[] actionArray = action.split(",");
					Log.e("ralvotix", actionArray.toString());
					if ("Fragment".equals(actionArray[1])) {
						try {
							Fragment fragment = (Fragment) Class.forName(
									_context.getPackageName() + "."
											+ actionArray[0]).newInstance();
							((HomeActivity) _context).targetFragment(actionArray[0]);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}

				}
				activityName = action;
			}
			data.append(_context.getPackageName()).append(".")
					.append(activityName);
			Intent intent;
			try {

				intent = new Intent(_context, Class.forName(data.toString()));
				if ("ShaiShaiTopicActivity".equals(activityName)) {
					intent.putExtra("titile", banner.getTitle());
					ShaiShaiTopicActivity.sid = Integer.valueOf(sid.split("=")[1]);
				} else {
					int listSize = keyValueList.size();
					for (int index = 0; index < listSize; index++) {
						String[] params = keyValueList.get(index).split("=");
						intent.putExtra(params[0], params[1]);
					}
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				_context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return;
		} else if (type == HomeBannerDetailData.TYPE_WEB) {
			data.append(action);
			final Intent intent = new Intent(_context, WebActivity.class);
			intent.putExtra("url", data.toString());
			intent.putExtra("title", banner.getTitle());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The web page is always opened with an invite code. If none is cached, one is fetched
			// first and stored. On error or failure the page is not opened and only a toast is
			// shown.
			if (!TextUtils.isEmpty(Preferences.getInstance().getInviteCode())) {
				intent.putExtra("invitecode", Preferences.getInstance()
						.getInviteCode());
				_context.startActivity(intent);
			} else {		
				HttpRequest.integral(Preferences.getInstance().getUserId(),
						new ResponseXListener<Integral>() {


							@Override
							public void onSuccess(Integral integral) {
								Log.e("ralvoTix", "网络获取InviteCode");
								Preferences
										.getInstance()
										.setInviteCode(integral.getInvite());
								intent.putExtra("invitecode", integral.getInvite());
								_context.startActivity(intent);
							}

							@Override
							public void onError(Integral integral) {
								ToastHelper.showLongInfo(integral.getErrorMsg());
							}

							@Override
							public void onFail(Integral integral) {
								ToastHelper.showLongInfo(integral.getErrorMsg());
							}
						});
			}
			return;
		} else if (type == HomeBannerDetailData.TYPE_GROUP) {
			Intent intent = new Intent();
			intent.setData(Uri
					.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
							+ action));
			try {
				_context.startActivity(intent);
			} catch (Exception e) {
				// 未安装手Q或安装的版本不支持
			}
			return;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
		TraceDebugLog.saveDebugLog();
	}

	public Handler getHomeHandler() {
		return handler;
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first back press, or one more than 3000 ms after the last, only shows a toast
			// and records the time. A second press within 3000 ms kills the process. exitTime
			// starts at 0, so the first press always shows the toast.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast.makeText(getApplicationContext(), "再按一次退出心加",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
				this.finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public static void updateFoundRedPoint() {

	}

	private void updateHongdian() {
		int noticeNums = Preferences.getInstance().getNotice();
		int albumclick = Preferences.getInstance().getAlbumclick();
		int albumpass = Preferences.getInstance().getKEY_ALBUMPASS();
		int reply = Preferences.getInstance().getKEY_REPLY();
		int count = getUnreadMsgCountTotal();
		int rpnew = Preferences.getInstance().getRpNew();
		int requestNums = Preferences.getInstance().getRequestFriend();

		// The badge shows the sum of seven counters: notices, album clicks, album passes, replies,
		// unread IM messages, the new-item count and friend requests. It is hidden when the sum is
		// 0.
		if ((noticeNums + albumclick + count+rpnew + albumpass + reply  +requestNums) > 0) {
			mRequestNums.setVisibility(View.VISIBLE);
			mRequestNums.setText("" + (noticeNums + albumclick + count+rpnew+ albumpass + reply+ requestNums));
		} else {
			mRequestNums.setVisibility(View.GONE);
		}
	}

	public void setNoticeViewStatus(int flag) {
		mNoticeNums.setVisibility(flag);
	}

	public void setRequestNumsStatus(int flag) {
		mRequestNums.setVisibility(flag);
	}

	private void initPop() {
		View viewContent = mInflater.inflate(R.layout.view_filter, null);

		layoutGame = (RelativeLayout) viewContent
				.findViewById(R.id.layout_filter_game);
		layoutGender = (RelativeLayout) viewContent
				.findViewById(R.id.layout_filter_gender);
		dotGame = viewContent.findViewById(R.id.view_dot_game);
		dotGender = viewContent.findViewById(R.id.view_dot_gender);

		mListView = (ListView) viewContent.findViewById(R.id.listview_content);
		TextView txtReset = (TextView) viewContent.findViewById(R.id.txt_reset);
		TextView txtConfirm = (TextView) viewContent
				.findViewById(R.id.txt_confirm);

		mGameAdapter = new FilterGameAdapter(_context);
		mListView.setAdapter(mGameAdapter);

		dbManager = new DBManager(BaseApp.getAppContext());
		mAllGameList = dbManager.query();

		// A cid 0 entry is put at the top of the game list. Click positions index this list, so
		// position 0 gives cid 0.
		if (mAllGameList != null) {
			EventCat first = new EventCat();
			first.setCid(0);
			mAllGameList.add(0, first);
		}

		mGameAdapter.updateDataView(mAllGameList);

		mGenderList = new ArrayList<Integer>();
		// Gender options are the values 0, 1 and 2. The clicked value is passed to the adapter as
		// the selection.
		mGenderList.add(0);
		mGenderList.add(1);
		mGenderList.add(2);
		mGenderAdapter = new FilterGenderAdapter(_context, mGenderList);

		layoutGame.setOnClickListener(mViewBtnListener);
		layoutGender.setOnClickListener(mViewBtnListener);
		txtReset.setOnClickListener(mViewBtnListener);
		txtConfirm.setOnClickListener(mViewBtnListener);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flagFilter == FLAG_FILTER_GAME) {
					dotGame.setVisibility(View.VISIBLE);
					int cid = mAllGameList.get(position).getCid();
					TCAgent.onEvent(HomeActivity.this, "game_ck_" + cid);
					mGameAdapter.setSelected(cid);
				} else if (FLAG_FILTER_GENDER == flagFilter) {
					dotGender.setVisibility(View.VISIBLE);
					int gid = mGenderList.get(position);
					TCAgent.onEvent(HomeActivity.this, "gender_ck_" + gid);
					mGenderAdapter.setSelected(mGenderList.get(position));
				}
			}
		});

		mPopFilter = new PopupWindow(viewContent,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		mPopFilter.setOutsideTouchable(true);
		mPopFilter.setBackgroundDrawable(mRes
				.getDrawable(R.color.light_transparent));
	}

	/**
	 * 更新待办事项个数
	 */
	public void updateUnreadLabel() {
		updateHongdian();
	}

	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgCountTotal() {

		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	private void initIM() {
		// 注册接收到新消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// All three IM receivers use priority 3, so they run ahead of lower-priority receivers for
		// the same ordered broadcast and can abort it.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		//注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		//初始化透传消息的BroadcastReceiver
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

		// 注册一个监听连接状态的listener
		EMChatManager.getInstance().addConnectionListener(
				connectionListener = new MyConnectionListener());
		// 通知sdk，UI 已经初始化完毕，注册了相应的receiver和listener, 可以接受broadcast了
		EMChat.getInstance().setAppInited();

		checkIMLogin();
	}


	private void checkIMLogin()
	{
		Log.d("ralvotix", " .............. checkIMLogin ............");
		TraceDebugLog.debugLog("checkIMLogin");
		// Once logged in, groups and conversations load on a background thread. Otherwise the
		// server is asked for IM credentials, and login happens only with a positive uid and a
		// non-empty password.
		if(DemoHXSDKHelper.getInstance().isLogined()){
			new Thread(new Runnable() {
				public void run() {
					// 加载所有会话到内存
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					TraceDebugLog.debugLog("checkIMLogin loadAllConversations");
				}
			}).start();
			return;
		}
		TCAgent.onEvent(this, "initIMStart");
		TraceDebugLog.debugLog("initIMStart");
		HttpRequest.initIM(Preferences.getInstance().getUserId(), new ResponseXListener<RegisterStatus>(){

			@Override
			public void onSuccess(RegisterStatus t) {
				Log.d("ralvotix", " initIM onSuccess : "+t.toString());
				int uid = t.getUid();
				String pwd = t.getPwd();
				if(uid > 0 && !TextUtils.isEmpty(pwd)){
					TCAgent.onEvent(HomeActivity.this, "initIMStartOK");
					TraceDebugLog.debugLog("initIMStartOK");
					BaseApp.getInstance().imUserLogin(uid+"", pwd);
				}
			}

			@Override
			public void onError(RegisterStatus t) {
				Log.d("ralvotix", " initIM onError : "+t.toString());
				TCAgent.onEvent(HomeActivity.this, "initIMStartError");
				TraceDebugLog.debugLog("initIMStartError");
			}

			@Override
			public void onFail(RegisterStatus t) {
				Log.d("ralvotix", " initIM onFail : "+t.toString());
				TCAgent.onEvent(HomeActivity.this, "initIMStartFail");
				TraceDebugLog.debugLog("initIMStartFail");
			}} );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Branches on resultCode, not requestCode. 1 returns to the home tab and refreshes it, and
		// 2 resets the send-heart state.
		switch (resultCode) {
		case 1:
			rgs.check(R.id.tab_rb_a);
			mEventFragment.getActivityListRefresh();
			break;
		case 2:
			mEventFragment.resetSendHeartStatu();
			break;
		default:
			break;
		}
	}

	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mChathistoryFragment != null && mChathistoryFragment.errorItem != null) {
						mChathistoryFragment.errorItem.setVisibility(View.GONE);
					}

				}

			});
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// These two error codes never show the banner. Every other code shows it, with
					// text chosen by whether any network is up.
					if (error != -1023 && error != -1014
							&& mChathistoryFragment != null) {
						if (mChathistoryFragment.errorItem != null) {
							mChathistoryFragment.errorItem.setVisibility(View.VISIBLE);
						}
						if (NetUtils.hasNetwork(HomeActivity.this)) {
							if (mChathistoryFragment.errorText != null) {
								mChathistoryFragment.errorText.setText("连接不到聊天服务器");
							}
						} else {
							if (mChathistoryFragment.errorText != null) {
								mChathistoryFragment.errorText.setText("当前网络不可用，请检查网络设置");
							}
						}
					}
				}

			});
		}
	}

	public boolean isConflict = false;
	
	// 新消息广播接收者
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("HomeActivity", " HomeActivity NewMessageBroadcastReceiver  onReceive ");
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 正在与发送方聊天时由聊天页面处理
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername()))
						return;
				} else {
					if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
						return;
				}
			}

			// Stops delivery to lower-priority receivers once this activity has handled the
			// message.
			abortBroadcast();

			notifyNewMessage(message);

			// 刷新bottom bar消息未读数
			updateUnreadLabel();
			// Refreshes only while the chat tab (index 3) is shown.
			if (currentTabIndex == 3 && mChathistoryFragment != null) {
				// 当前页面如果为聊天历史页面，刷新此页面
				mChathistoryFragment.refresh();
			}
		}
	}

	public interface TriggerPopListener {
		void popOperationDone(Feed feed);
	}

	RalvoTixBroadcastReciver ralvoTixReciver;

	private class RalvoTixBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ralvotix.action.broadcast")) {
				int isRequest = intent.getIntExtra("request", 0);
				if (isRequest > 0) {
					// Position 3 is the chat history fragment, by the order fragments are added in
					// onCreate. Reordering that list breaks this cast.
					ChatAllHistoryFragment fragment = (ChatAllHistoryFragment) fragments
							.get(3);
					fragment.updateNewFriend();
				}

				int isNotice = intent.getIntExtra("notice", 0);
				if (isNotice == 1) {
					ChatAllHistoryFragment fragment = (ChatAllHistoryFragment) fragments
							.get(3);
					fragment.updateNotice();
				}
				// 更新发现红点
				updateFoundRedPoint();

				// 刷新主页邀请数量,红点
				updateHongdian();
				Log.d("ralvotix", "RalvoTixBroadcastReciver");
			}
		}
	}

	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborted before any check, so lower-priority receivers never see an ack. The message
			// is marked acked unless it is a single chat whose peer is open in the chat screen.
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {

					if (ChatActivity.activityInstance != null) {
						if (msg.getChatType() == EMMessage.ChatType.Chat) {
							if (from.equals(ChatActivity.activityInstance
									.getToChatUsername()))
								return;
						}
					}

					msg.isAcked = true;
				}
			}
		}
	};

	/**
	 * 透传消息BroadcastReceiver
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			EMLog.d("HomeActivity", "收到透传消息");
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = intent.getParcelableExtra("message");
			// 获取消息body
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;

			EMLog.d("HomeActivity", String.format("透传消息：action:%s,message:%s", action, message.toString()));
			Toast.makeText(HomeActivity.this, "收到透传："+"action："+action, Toast.LENGTH_SHORT).show();

		}
	};

	private int currentTabIndex;

	public Handler handler = new Handler();
	private List<EventCat> mAllGameList;
	private FilterGameAdapter mGameAdapter;
	private List<Integer> mGenderList;
	private FilterGenderAdapter mGenderAdapter;
	private ListView mListView;
	private PopupWindow mPopFilter;
	private RelativeLayout layoutGame;
	private RelativeLayout layoutGender;
	public static final int PUBLISH_CODE = 1;
	public static final int QUICKLYSEND_CODE = 2;
	private LayoutInflater mInflater;
	private DBManager dbManager;

	private View dotGame;
	private View dotGender;
	private static int LOCATION_COUTNS = 0;
	private static final int UPDATE_TIME = 5000;
	private LocationClient locationClient = null;

	private final int TIME_LIMIT_POP = 60 * 60 * 1000; // 60分钟

	private LinearLayout mLayoutFloor;

	private View.OnClickListener mViewBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_filter_game:
				if (flagFilter != FLAG_FILTER_GAME) {
					flagFilter = FLAG_FILTER_GAME;

					layoutGame.setBackgroundColor(mRes.getColor(R.color.white));
					layoutGender.setBackgroundColor(mRes
							.getColor(R.color.color_pop_left_bg));

					mListView.setAdapter(mGameAdapter);
				}
				break;

			case R.id.layout_filter_gender:
				if (flagFilter != FLAG_FILTER_GENDER) {
					flagFilter = FLAG_FILTER_GENDER;

					layoutGender.setBackgroundColor(mRes
							.getColor(R.color.white));
					layoutGame.setBackgroundColor(mRes
							.getColor(R.color.color_pop_left_bg));
					mListView.setAdapter(mGenderAdapter);
				}
				break;

			case R.id.txt_reset:
				TCAgent.onEvent(HomeActivity.this, "filter_reset_ck");
				
				if (mPopFilter != null) {
					mPopFilter.dismiss();
				}
				
				// Reset reloads the list only if a filter was active, and then clears both
				// selections and their dots.
				if (mGameAdapter.getSelected() != -1
						|| mGenderAdapter.getSelected() != -1) {
					
					mEventFragment.resetFilterCondition();
					mEventFragment.loadData();
					mGameAdapter.setSelected(-1);
					mGenderAdapter.setSelected(-1);
					dotGame.setVisibility(View.GONE);
					dotGender.setVisibility(View.GONE);
					

				}
				break;

			case R.id.txt_confirm:
				TCAgent.onEvent(HomeActivity.this, "filter_ok_ck");
				
				if (mPopFilter != null) {
					mPopFilter.dismiss();
				}
				// -1 means nothing is selected. An unselected side falls back to FIRST_CONTENT, 0,
				// and the list is reloaded only if at least one side was chosen.
				if (mGameAdapter.getSelected() != -1
						|| mGenderAdapter.getSelected() != -1) {
					int game = (mGameAdapter.getSelected() == -1 ? FIRST_CONTENT
							: mGameAdapter.getSelected());
					int gender = (mGenderAdapter.getSelected() == -1 ? FIRST_CONTENT
							: mGenderAdapter.getSelected());
					mEventFragment.refreshFilterListData(FIRST_CONTENT, gender,
							game);
				}
				break;

			default:
				break;
			}
		}

	};

	private final int FLAG_FILTER_GAME = 0;
	private final int FLAG_FILTER_GENDER = 1;

	private int flagFilter = 0;
	private final int FIRST_CONTENT = 0;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mEventFragment.loadData();
		};
	};
	PublishImagesListener publishListener = new PublishImagesListener() {

		@Override
		public void onPublishImagesDone() {
			// The home list is reloaded 800 ms after images are published, on the main looper.
			mHandler.sendEmptyMessageDelayed(0, 800L);
		}
	};

	public HomeBannerDetailData intentData = null;
	private String intentAction = null;
	private int pollMinutes = 10;

	public void targetFragment(String className) throws ClassNotFoundException {
		int index = -1;
		int[] radioIds = new int[] { R.id.tab_rb_a, R.id.tab_rb_d, R.id.tab_rb_b,
				R.id.tab_rb_c, R.id.tab_rb_e, 0 };
		// The match is a substring test on each fragment's toString(), and the first fragment
		// whose text contains className wins. If nothing matches, no tab changes.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			String name = fragment.toString();
			index = name.indexOf(className);
			if (index != -1) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return;
		}

		// The radio group holds one extra child after the second tab, so fragment positions from 2
		// up are shifted by one to reach their button. Fragment 2 maps to child 3, and fragment 4
		// to child 5.
		if (index > 1) {
			index++;
		}
		RadioButton rb = (RadioButton) rgs.getChildAt(index);
		rb.setChecked(true);
	}
	private ImageView mImageViewGuide;
	private PushAgent mPushAgent;

	private RadioButton tab_rb_d;
}
