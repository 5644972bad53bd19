/*
 * Lists the rewards that bonus money can be exchanged for and shows the user's balance. onCreate
 * opens one loading dialog that covers two requests: the goods list is always requested, and the
 * balance only when the launching intent has no realmoney extra. Each callback sets its flag and
 * calls dismissDialog, which closes the dialog only once both flags are true. Tapping a row opens
 * ExchangeDetailActivity for that goods id, and that screen uses the static instance to close this
 * list after a successful exchange.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvotix.app.bean.ExchangeGoods;
import com.ralvotix.app.bean.ExchangeGoodsList;
import com.ralvotix.app.bean.WelfareMoney;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.view.CircleProgressBar;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class ExchangeListActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Set in onCreate and never cleared here; ExchangeDetailActivity calls finish on it.
	 */
	public static ExchangeListActivity instance;
	private Button btn_return;
	private TextView title_name, tv_realmoney, tv_suggect_info;
	private ListView mListView;
	private LinkedList<ExchangeGoods> mData;
	private Context mContext;
	private RelativeLayout btn_join_layout;
	private String realmoney;
	private DisplayImageOptions options;
	private DecimalFormat df;
	/**
	 * Each flag becomes true when its request ends in any way; dismissDialog waits for both.
	 */
	private boolean loadExchange = false;
	private boolean loadWelfare = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange);
		mContext = this;
		instance = this;
		realmoney = getIntent().getStringExtra("realmoney");
		df = new DecimalFormat();
		df.applyPattern("0.00");
		DialogHelper.loadingDialog(this, "正在获取数据，请稍候", true, null);
		// A passed balance is reformatted, for example "3" to "3.00", and counts as already
		// loaded, so only the list request holds the dialog. A non-numeric extra makes parseDouble
		// throw.
		if(!TextUtils.isEmpty(realmoney)){
			realmoney = df.format(Double.parseDouble(realmoney));
			loadWelfare = true;
			loadExchange = false;
		}else{
			// With no extra, "0.00" keeps init from writing the label until getWelfareData reports
			// a real balance.
			realmoney = "0.00";
			loadWelfare = false;
			loadExchange = false;
			getWelfareData();
		}
		init();
		getData();
	}

	private void init() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("奖金兑换");
		tv_realmoney = (TextView) findViewById(R.id.tv_realmoney);
		if(!"0.00".equals(realmoney)){
			tv_realmoney.setText(realmoney+"元");
		}
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		View footerView=View.inflate(mContext, R.layout.layout_suggect, null);
		tv_suggect_info=(TextView)footerView.findViewById(R.id.tv_suggect_info);
		tv_suggect_info.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_exchange_list);
		// The footer carries the feedback link that onClick handles, and it is added before
		// getData sets any adapter.
		mListView.addFooterView(footerView);
		btn_join_layout = (RelativeLayout) findViewById(R.id.join_qun_layout);
		btn_join_layout.setOnClickListener(this);
		// The join layout has a click listener, but it is hidden and onClick has no case for it.
		btn_join_layout.setVisibility(View.GONE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.morentouxiang)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.morentouxiang).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	private void getData() {
		// The list is rebuilt on each call, and the adapter is set only on success, so on failure
		// the list view keeps no adapter.
		mData = new LinkedList<ExchangeGoods>();
		HttpRequest.welfareExchangeList(new ResponseXListener<ExchangeGoodsList>() {
			@Override
			public void onSuccess(ExchangeGoodsList goodsList) {
				mData.addAll(goodsList.getDoings());
				mListView.setAdapter(new WelfareExchangeAdapter());
				loadExchange = true;
				dismissDialog();
			}

			@Override
			public void onFail(ExchangeGoodsList baseObject) {
				ToastHelper.showLongInfo(baseObject.getErrorMsg());
				loadExchange = true;
				dismissDialog();
			}

			@Override
			public void onError(ExchangeGoodsList baseObject) {
				ToastHelper.showLongInfo(baseObject.getErrorMsg());
				loadExchange = true;
				dismissDialog();
			}
		});
	}
	private void getWelfareData() {
		HttpRequest.getWelfareMoneyData(new ResponseXListener<WelfareMoney>() {
			@Override
			public void onSuccess(WelfareMoney object) {
				loadWelfare = true;
				// Shown as String.valueOf gives it, not through df, so the number of decimals
				// depends on the value, for example 2.5 shows as 2.5.
				realmoney = String.valueOf(object.getRealmoney());
				tv_realmoney.setText(realmoney+"元");
				Preferences.getInstance().setRealMoney(object.getRealmoney());
				dismissDialog();
			}
			@Override
			public void onError(WelfareMoney object) {
				loadWelfare = true;
				ToastHelper.showLongInfo(object.getErrorMsg());
				dismissDialog();
			}

			@Override
			public void onFail(WelfareMoney object) {
				loadWelfare = true;
				ToastHelper.showLongInfo(object.getErrorMsg());
				dismissDialog();
			}
		});
	}
	/**
	 * Called from all six callbacks; whichever request finishes last closes the dialog.
	 */
	private void dismissDialog() {
		if (loadExchange && loadWelfare) {
			DialogHelper.removeLoadingDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.tv_suggect_info:
			// Opens the feedback screen from the footer link.
			Intent intent=new Intent(ExchangeListActivity.this,UserFeedbackActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}

	public class WelfareExchangeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions in mData.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_welfare_exchange, null);
				holder.iv_exchange_icon = (ImageView) convertView
						.findViewById(R.id.iv_exchange_icon);
				holder.btn_exchange = (Button) convertView
						.findViewById(R.id.btn_exchange);
				holder.tv_exchange_name = (TextView) convertView
						.findViewById(R.id.tv_exchange_name);
				holder.tv_exchange_price = (TextView) convertView
						.findViewById(R.id.tv_exchange_price);
				holder.cp_count = (CircleProgressBar) convertView
						.findViewById(R.id.cp_count);
				convertView.setTag(holder);
			} else {
				// A recycled row reuses the views cached in its tag instead of looking them up
				// again.
				holder = (Holder) convertView.getTag();
			}
			final ExchangeGoods item = mData.get(position);
			ImageLoader.getInstance().displayImage(item.getIcon(), holder.iv_exchange_icon, options);
			holder.tv_exchange_name.setText(item.getTitle());
			holder.tv_exchange_price.setText(df.format(item.getPrice())
					+ "元兑换");
			// The listener is replaced on every bind, so a recycled row always opens the goods it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ExchangeDetailActivity.class);
					intent.putExtra("gid", item.getGid());
					mContext.startActivity(intent);
				}
			});

			// Progress is the share still left, using integer division. For example, 3 of 8 gives
			// 100 - 300/8 = 100 - 37 = 63, and 10 of 8 gives -25, which is raised to 0. A chance
			// of zero or less shows 100.
			int dst = 100;
			if (item.getChance() > 0) {
				dst = 100 - item.getGoodCount() * 100 / item.getChance();
				if (dst < 0) {
					dst = 0;
				}
			}
			holder.cp_count.setProgress(dst);

			return convertView;
		}
	}

	/**
	 * Caches one row's views in its tag so getView can skip findViewById; btn_exchange is looked
	 * up but never set in getView.
	 */
	public class Holder {
		ImageView iv_exchange_icon;
		Button btn_exchange;
		TextView tv_exchange_name;
		TextView tv_exchange_price;
		CircleProgressBar cp_count;
	}
}
