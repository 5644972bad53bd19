/*
 * Shows one exchangeable reward and lets the user redeem it. onCreate reads the goods id from the
 * launching intent and the stored QQ, binds the views, shows a loading dialog and requests the
 * detail. The success callback fills the views and keeps the result in data, which both the
 * exchange button and exchangeGoods read. Redeeming needs a bound phone, then a confirmation in an
 * ExchangeDialog, then a second request; on success the stored token is refreshed, the list screen
 * is closed and the record screen is opened. QQ is edited in ChangeNickNameActivity and comes back
 * through onActivityResult, which can re-enable the exchange button.
 */
package com.ralvotix.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.bean.ExchangeGoodsDetail;
import com.ralvotix.app.bean.UserToken;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.view.ExchangeDialog;

import java.text.DecimalFormat;

public class ExchangeDetailActivity extends SherlockFragmentActivity implements View.OnClickListener {
	/**
	 * onActivityResult compares this against the result code, not the request code 0x02 that setQQ
	 * sends.
	 */
	public final static int SETQQ_CODE = 0x01;
	private Context mContext;
	private TextView title_name, tv_exchange_name, tv_exchange_money, tv_exchange_info, tv_qq,tv_setqq;
	private Intent mIntent;
	/**
	 * gid keys the detail request; qq decides whether the exchange button starts enabled and is
	 * shown in tv_qq.
	 */
	private String gid, qq;
	private Button btn_return, btn_exchange;
	private LayoutInflater mInflater;
	/**
	 * exchangeGoods sends data.getGid() from this object, not the gid extra.
	 */
	private ExchangeGoodsDetail data;
	private Resources mRes;
	/**
	 * Fixed two-decimal pattern, so a price of 5 shows as 5.00 and 2.5 as 2.50.
	 */
	private DecimalFormat df;
	private ImageView iv_exchange_icon;
	/**
	 * ARGB_4444 stores two bytes per pixel instead of the four of ARGB_8888.
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();

	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_detail);
		mInflater = LayoutInflater.from(mContext);
		mIntent = getIntent();
		mRes = getResources();
		gid = mIntent.getStringExtra("gid");
		uid = Preferences.getInstance().getUserId();
		qq = Preferences.getInstance().getUserQQ();
		df = new DecimalFormat();
		df.applyPattern("0.00");
		// initView has to run before initData, because initData and its callbacks write to the
		// views it looks up.
		initView();
		// Each of the three callbacks in initData removes this dialog, so it closes whatever the
		// outcome.
		DialogHelper.loadingDialog(mContext, "获取资料中，请稍候", true, null);
		initData();
	}

	/**
	 * 页面元素初始化
	 */
	public void initView() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("兑换详情");
		btn_return = (Button) findViewById(R.id.btn_return);
		tv_exchange_name = (TextView) findViewById(R.id.tv_exchange_name);
		tv_exchange_money = (TextView) findViewById(R.id.tv_exchange_money);
		tv_exchange_info = (TextView) findViewById(R.id.tv_exchange_info);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_setqq = (TextView) findViewById(R.id.tv_setqq);
		btn_exchange = (Button) findViewById(R.id.btn_exchange);
		iv_exchange_icon = (ImageView) findViewById(R.id.iv_exchange_icon);
		// Exchange starts disabled when QQ is empty or holds the placeholder text; only
		// onActivityResult turns it back on.
		if("".equals(qq)||"未填写".equals(qq)){
			btn_exchange.setEnabled(false);
		}
		btn_return.setOnClickListener(this);
		tv_setqq.setOnClickListener(this);
		btn_exchange.setOnClickListener(this);
	}

	private void initData() {
		tv_qq.setText("QQ：" + qq);
		HttpRequest.getExchangeGoodsDetail(gid, new ResponseXListener<ExchangeGoodsDetail>() {
			@Override
			public void onSuccess(ExchangeGoodsDetail goodsDetail) {
				data = goodsDetail;
				// No options are passed here, so the loader's default display options apply to
				// this icon.
				ImageLoader.getInstance().displayImage(data.getIcon(), iv_exchange_icon);
				tv_exchange_name.setText(data.getTitle());
				tv_exchange_money.setText(df.format(data.getPrice()));
				tv_exchange_info.setText(data.getNote());
				DialogHelper.removeLoadingDialog();
			}

			@Override
			public void onError(ExchangeGoodsDetail baseObject) {
				DialogHelper.removeLoadingDialog();
				// On error or failure the fields keep their layout defaults and data stays null.
				ToastHelper.showLongInfo(baseObject.getErrorMsg());
			}

			@Override
			public void onFail(ExchangeGoodsDetail baseObject) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showLongInfo(baseObject.getErrorMsg());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;

		case R.id.tv_setqq:
			setQQ();
			break;
		case R.id.btn_exchange:
			// A bound phone is checked before the confirm dialog; without one the user is sent to
			// bind it, and no dialog is shown. Before the detail has loaded a tap does nothing.
			String tel=Preferences.getInstance().getBindPhone();
			if(TextUtils.isEmpty(tel)){
				Intent intent=new Intent(mContext,BindPhoneActivity.class);
				startActivity(intent);
			}else if(data != null){
				ExchangeDialog.Builder builder = new ExchangeDialog.Builder(this);
				builder.setMessage(data.getNote());
				builder.setTitle(mContext.getResources().getString(R.string.text_exchange_title));
				// The dialog is dismissed before exchangeGoods shows its own loading dialog.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exchangeGoods();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		default:
			break;
		}

	}

	/**
	 * 兑换奖励
	 */
	private void exchangeGoods() {
		if (data != null) {
			// Every callback below removes this dialog before reporting its outcome.
			DialogHelper.loadingDialog(this, "正在兑换奖励，请稍候", true, null);
			HttpRequest.exchangeGoods(data.getGid(), new ResponseXListener<UserToken>() {
				@Override
				public void onSuccess(UserToken baseObject) {
					DialogHelper.removeLoadingDialog();
					// The server message is shown even on success, and the token is replaced only
					// when a non-empty one comes back.
					ToastHelper.showLongInfo(baseObject.getErrorMsg());
					if (!TextUtils.isEmpty(baseObject.getToken())) {
						Preferences.getInstance().setToken(baseObject.getToken());
					}
					// Uses the list screen's static instance to close it, then opens the records
					// screen and finishes this one, so going back skips both.
					ExchangeListActivity.instance.finish();
					Intent intent=new Intent(mContext,WelfareRecordActivity.class);
					mContext.startActivity(intent);
					finish();
				}
				@Override
				public void onError(UserToken baseObject) {
					DialogHelper.removeLoadingDialog();
					// Only error code 1010 can replace the stored token; other error codes just
					// show the message.
					if (1010 == baseObject.getErrorCode()) {
						if (!TextUtils.isEmpty(baseObject.getToken())) {
							Preferences.getInstance().setToken(baseObject.getToken());
						}
					}
					ToastHelper.showLongInfo(baseObject.getErrorMsg());
				}

				@Override
				public void onFail(UserToken baseObject) {
					DialogHelper.removeLoadingDialog();
					ToastHelper.showLongInfo(baseObject.getErrorMsg());
				}
			});
		}
	}
	/**
	 * Reuses the nickname editor, telling it through the key extra to edit QQ and passing the
	 * current value to prefill.
	 */
	private void setQQ() {
		Intent intent = new Intent(mContext, ChangeNickNameActivity.class);
		intent.putExtra("key", "qq");
		intent.putExtra("value", qq);
		startActivityForResult(intent, 0x02);

		// Must follow startActivityForResult to set the slide animation for that transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * Builds a listener that only clears the loading dialog and shows errmsg as a short error on
	 * error or failure.
	 */
	private ResponseXListener<BaseObject> createPublishResponseListener() {
		return new ResponseXListener<BaseObject>() {
			@Override
			public void onSuccess(BaseObject baseObject) {
				DialogHelper.removeLoadingDialog();
			}

			@Override
			public void onError(BaseObject baseObject) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(baseObject.errmsg);
			}

			@Override
			public void onFail(BaseObject baseObject) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(baseObject.errmsg);
			}
		};
	}
	/**
	 * responseCode 如果是设置qq返回 resultCode==SETQQ_CODE
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		case SETQQ_CODE:
			// Reads QQ back from Preferences rather than from the returned intent; a valid value
			// enables exchange, while an empty one leaves the button as it was.
			qq = Preferences.getInstance().getUserQQ();
			tv_qq.setText("QQ：" + qq);
			if(!"".equals(qq)&&!"未填写".equals(qq)){
				btn_exchange.setEnabled(true);
			}
			break;
		}
	}
	
}
