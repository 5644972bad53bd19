/*
 * Shows the rewards screen: a banner pager read from the local database that can wrap and
 * auto-advance, balance and record data shown first from a file cache and then refreshed, and a
 * reward list split into a paged four-per-page grid and a full-height list. onCreateView binds the
 * views, builds the banner and shows the cached data, and each onResume calls initData, which
 * starts up to three network requests guarded by in-flight flags and writes successful record and
 * balance replies back to the cache files. A list item with type id "25" opens a full-screen popup
 * whose open button calls getOnceSign, which refreshes everything again through initData. Banner
 * clicks parse an action string and list or grid clicks switch on a category to start activities,
 * a fragment, a web page or an external URI, and the banner cycle runnable is posted on the home
 * activity's handler and removed in onDestroyView.
 */
package com.ralvotix.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.bean.HomeBannerDetailData;
import com.ralvotix.app.bean.Integral;
import com.ralvotix.app.bean.WelfareData;
import com.ralvotix.app.bean.WelfareDataDetail;
import com.ralvotix.app.bean.WelfareMoney;
import com.ralvotix.app.bean.WelfareMoneyDetailData;
import com.ralvotix.app.bean.WelfareNews;
import com.ralvotix.app.bean.WelfareNewsDetail;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.utils.DBManager;
import com.ralvotix.app.utils.FileUtils;
import com.ralvotix.app.utils.ObjectUtil;
import com.ralvotix.app.view.BannerViewPager;
import com.ralvotix.app.view.CountView;
import com.ralvotix.app.view.PublicNoticeView;
import com.ralvotix.app.view.RichTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Clicks on the header counters, the record link, the banner area and the popup close icon all
 * arrive at the single onClick switch near the end, which picks an action by view id.
 */
public class WelfareFragment extends SherlockFragment implements OnClickListener {
	/**
	 * Grid pages for vp_default_list, rebuilt by addPager from defaultList on each successful list
	 * reply.
	 */
	private List<View> pageViews;
	private Context mContext;
	private Resources mRes;
	private LayoutInflater mInflater;
	private ViewPagerAdapter pagerAdapter;
	private GridViewAdapter gridViewAdapter;
	/**
	 * Latest successful replies of the balance, record and list requests; newsData is also set
	 * from the file cache in loadCacheData.
	 */
	private WelfareMoney data;
	private WelfareNews newsData;
	private WelfareData moneyData;

	private PublicNoticeView pnv_news;
	private LinearLayout ll_money;
	private TextView tv_welfare_desc;
	private ListView lv_money;

	/**
	 * Shared Universal Image Loader options for banner, grid and list icons: ic_empty when the URI
	 * is empty, caching on disk, and ARGB_4444 so each pixel takes two bytes instead of the four
	 * of ARGB_8888.
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_4444)
			.build();
	private RelativeLayout ll_money_count;
	private RelativeLayout rl_account_money;
	private RelativeLayout rl_eheck_money;
	private CountView tv_money_count;
	private CountView tv_account_money;
	private CountView tv_check_money;
	/**
	 * Balance values: all three are set from the cache, and realMoney is also updated by the
	 * balance reply because targetExchange passes it on.
	 */
	private float countMoney;
	private float realMoney;
	private float checkMoney;
	private WelfareAdapter adapter;

	private List<View> defaultViewPagerList = new ArrayList<View>();
	private ViewPager vp_default_list;
	private LinearLayout ll_tip;
	private List<ImageView> tipImages;
	private LinearLayout ll_action_list;
	private LinearLayout notify_layout;

	// Banner
	private BannerViewPager vp_welfare_banner;
	private LinearLayout dotLayout;
	/**
	 * One indicator dot per real banner, in banner order; the banner page listener maps page p to
	 * dot p - 1.
	 */
	private List<ImageView> imagesView;
	private RelativeLayout rl_banner;
	private ImageView iv_money_banner;

	/**
	 * Banner pages in display order; with more than one banner it holds a copy of the last banner,
	 * then every banner, then a copy of the first, so the pager can wrap in both directions.
	 */
	private List<ImageView> bannerView = new LinkedList<ImageView>();
	private DBManager dbManager;
	private static boolean ISVIEW = false;

	/**
	 * Reward items from the list reply: category "3" goes to albumList for the full-height list
	 * and everything else to defaultList for the paged grid. Both lists are cleared and refilled
	 * in place on each reply.
	 */
	private LinkedList<WelfareDataDetail> defaultList = new LinkedList<WelfareDataDetail>();
	private LinkedList<WelfareDataDetail> albumList = new LinkedList<WelfareDataDetail>();
	private LinearLayout layout_top_include;
	private TextView tv_record;

	/**
	 * Order matters: dbManager and mInflater must exist before initOnceSignPop, initView and the
	 * banner build use them, and initView must bind rl_banner, dotLayout and vp_welfare_banner
	 * before loadWelfareBannerData touches them. Only cached data is shown here; network data
	 * arrives after onResume calls initData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater
				.inflate(R.layout.fragment_welfare, container, false);

		mContext = getActivity();
		mRes = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
		dbManager = new DBManager(BaseApp.getAppContext());
		initOnceSignPop();
		initView(contextView);
		loadWelfareBannerData();
		loadCacheData();
		return contextView;
	}

	/**
	 * Popup views, bound once in initOnceSignPop and then reused by showOnceSignPop and
	 * getOnceSign.
	 */
	private PopupWindow onceSignPop;
	private RelativeLayout rl_once_task;
	private RelativeLayout rl_once_otherlink;
	private LinearLayout ll_once_sign_money;
	private LinearLayout ll_once_invite;
	private ImageView iv_once_close;
	private ImageView iv_once_sign_icon;
	private Button btn_dotask;
	private RichTextView tv_once_desc;
	private TextView tv_once_info;
	private TextView tv_once_task;
	private Button btn_once_open;
	private TextView tv_task_status;
	private TextView tv_once_sign_money;
	private TextView tv_once_invite_link;

	/**
	 * Binds the layout's views and installs both page-change listeners. bannerView is cleared and
	 * the two dot lists are recreated so a new view hierarchy does not inherit pages or dots from
	 * an earlier one.
	 */
	private void initView(View contextView) {
		bannerView.clear();
		imagesView = new ArrayList<ImageView>();
		tipImages = new ArrayList<ImageView>();
		layout_top_include = (LinearLayout) contextView
				.findViewById(R.id.title);
		tv_record = (TextView) contextView.findViewById(R.id.tv_record);

		notify_layout = (LinearLayout) contextView
				.findViewById(R.id.notify_layout);
		ll_money_count = (RelativeLayout) contextView
				.findViewById(R.id.ll_money_count);
		ll_action_list = (LinearLayout) contextView
				.findViewById(R.id.ll_action_list);
		rl_account_money = (RelativeLayout) contextView
				.findViewById(R.id.rl_account_money);
		rl_eheck_money = (RelativeLayout) contextView
				.findViewById(R.id.rl_eheck_money);
		tv_money_count = (CountView) contextView
				.findViewById(R.id.tv_money_count);
		tv_account_money = (CountView) contextView
				.findViewById(R.id.tv_account_money);
		tv_check_money = (CountView) contextView
				.findViewById(R.id.tv_check_money);

		pnv_news = (PublicNoticeView) contextView.findViewById(R.id.pnv_news);
		ll_money = (LinearLayout) contextView.findViewById(R.id.ll_money);
		tv_welfare_desc = (TextView) contextView
				.findViewById(R.id.tv_welfare_desc);
		lv_money = (ListView) contextView.findViewById(R.id.lv_money);
		// Banner
		rl_banner = (RelativeLayout) contextView.findViewById(R.id.rl_banner);
		vp_welfare_banner = (BannerViewPager) contextView
				.findViewById(R.id.vp_welfare_banner);
		dotLayout = (LinearLayout) contextView.findViewById(R.id.dot_bannder);
		iv_money_banner = (ImageView) contextView
				.findViewById(R.id.iv_money_banner);

		vp_default_list = (ViewPager) contextView
				.findViewById(R.id.vp_default_list);
		ll_tip = (LinearLayout) contextView.findViewById(R.id.ll_tip);
		vp_welfare_banner.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Wrap handling only applies when the wrap copies exist, that is with more than
				// one banner; a single banner leaves the dots untouched.
				if (bannerView.size() > 1) {
					// Position 0 is the copy of the last banner, so the pager jumps without
					// animation to the real last page at index imagesView.size(). With three
					// banners the pages are [b2, b0, b1, b2, b0], so position 0 jumps to 3 and the
					// third dot lights.
					if (position < 1) {
						int count = imagesView.size();
						vp_welfare_banner.setCurrentItem(count, false);
						imagesView.get(count - 1).setBackgroundResource(
								R.drawable.img_indicator_focused);
						for (int i = 0; i < imagesView.size() - 1; i++) {
							imagesView.get(i).setBackgroundResource(
									R.drawable.img_indicator_unfocused);
						}
					} else if (position > imagesView.size()) {
						// Position size + 1 is the copy of the first banner; with three banners
						// position 4 jumps to page 1 and dot 0 lights.
						vp_welfare_banner.setCurrentItem(1, false);
						imagesView.get(0).setBackgroundResource(
								R.drawable.img_indicator_focused);
						for (int i = 1; i < imagesView.size(); i++) {
							imagesView.get(i).setBackgroundResource(
									R.drawable.img_indicator_unfocused);
						}
					} else {
						// Real pages 1 to size map to dots 0 to size - 1, so position 2 lights dot
						// 1.
						for (int i = 0; i < imagesView.size(); i++) {
							if (position - 1 == i) {
								imagesView.get(i).setBackgroundResource(
										R.drawable.img_indicator_focused);
							} else {
								imagesView.get(i).setBackgroundResource(
										R.drawable.img_indicator_unfocused);
							}
						}
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		vp_default_list.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Acts only with at least two grid pages, which is also the only case in which
				// dots are built; tipImages holds one dot per page.
				if (tipImages.size() > 1) {
					// Any page from 1 up gets its own dot in red and all others grey.
					if (position != 0 && position < tipImages.size()) {
						vp_default_list.setCurrentItem(position, false);

						for (int i = 0; i < tipImages.size(); i++) {
							if (position == i) {
								tipImages.get(i).setBackgroundResource(
										R.drawable.img_indicator_focused_red);
							} else {
								tipImages
										.get(i)
										.setBackgroundResource(
												R.drawable.img_indicator_unfocused_grey);
							}
						}
					} else {
						// Page 0 lands here: dot 0 turns red and dots from index 1 onward turn
						// grey.
						vp_default_list.setCurrentItem(position, false);

						tipImages.get(position).setBackgroundResource(
								R.drawable.img_indicator_focused_red);
						for (int i = 1; i < tipImages.size(); i++) {
							tipImages.get(i).setBackgroundResource(
									R.drawable.img_indicator_unfocused_grey);
						}
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tv_record.setOnClickListener(this);
		ll_money_count.setOnClickListener(this);
		rl_account_money.setOnClickListener(this);
		rl_eheck_money.setOnClickListener(this);
		rl_banner.setOnClickListener(this);

	}

	/**
	 * Fills the record ticker and the three counters from the last saved files so the screen has
	 * content before the network replies; the same files are rewritten by the success handlers in
	 * initData. A missing cache object leaves the views as inflated.
	 */
	private void loadCacheData() {
		WelfareNews newsData = ObjectUtil
				.getWelfareExchangeRecordDataObjInFile(FileUtils.WELFARE_EXCHANGE_LIST_PATH);
		// The ticker and the ll_money block are only shown when the record list itself is present.
		if (newsData != null && newsData.getNewsDetails() != null) {
			this.newsData = newsData;
			LinkedList<WelfareNewsDetail> news = newsData.getNewsDetails();
			this.pnv_news.setData(news);
			ll_money.setVisibility(View.VISIBLE);
		}

		WelfareMoney data = ObjectUtil
				.getWelfareMoneyDataObjInFile(FileUtils.WELFARE_MONEY_PATH);
		if (data != null) {
			this.countMoney = data.getTotalmoney();
			this.realMoney = data.getRealmoney();
			this.checkMoney = data.getVerifyingmoney();
			tv_money_count
					.showNumberWithAnimation(countMoney);
			tv_account_money
					.showNumberWithAnimation(realMoney);
			tv_check_money
					.showNumberWithAnimation(checkMoney);

		}
	}

	/**
	 * Each flag is true while its request is in flight; initData skips a request whose flag is
	 * set, and every callback of that request clears it, so repeated onResume or getOnceSign calls
	 * do not stack duplicate requests of one kind.
	 */
	private boolean isRecordConn = false;
	private boolean isMoneyConn = false;
	private boolean isListConn = false;

	/**
	 * Starts the record, balance and list requests unless each is already running, then rebinds
	 * the single money banner from the database. Replies arrive later through the listeners and
	 * update views, fields and cache files.
	 */
	private void initData() {
		// 红包获取记录
		if (!isRecordConn) {
			isRecordConn = true;
			HttpRequest
					.getExchangeRecordData(new ResponseXListener<WelfareNews>() {

						@Override
						public void onSuccess(WelfareNews newsData) {
							// Only a reply carrying a record list replaces newsData, updates the
							// ticker and overwrites the cache file; otherwise the ticker keeps its
							// cached content.
							if (newsData != null
									&& newsData.getNewsDetails() != null) {
								WelfareFragment.this.newsData = newsData;
								LinkedList<WelfareNewsDetail> news = newsData
										.getNewsDetails();
								WelfareFragment.this.pnv_news.setData(news);
								ObjectUtil
										.saveWelfareExchangeRecordDataObjInFile(
												FileUtils.WELFARE_EXCHANGE_LIST_PATH,
												newsData);
								ll_money.setVisibility(View.VISIBLE);
							}
							WelfareFragment.this.isRecordConn = false;
						}

						@Override
						public void onError(WelfareNews data) {
							WelfareFragment.this.isRecordConn = false;
							// Error and failure clear the flag first so the next initData can
							// retry, then show the reply's message.
							ToastHelper.showLongInfo(data.getErrorMsg());
						}

						@Override
						public void onFail(WelfareNews data) {
							WelfareFragment.this.isRecordConn = false;
							ToastHelper.showLongInfo(data.getErrorMsg());
						}
					});
		}

		// 金额
		if (!isMoneyConn) {
			isMoneyConn = true;
			HttpRequest
					.getWelfareMoneyData(new ResponseXListener<WelfareMoney>() {

						@Override
						public void onSuccess(WelfareMoney data) {
							if (data != null) {

								// The balance reply replaces the three animated counters and the
								// cache file; realMoney is kept for targetExchange.
								WelfareFragment.this.data = data;
								WelfareFragment.this.realMoney = data.getRealmoney();
								WelfareFragment.this.tv_money_count
										.showNumberWithAnimation(data
												.getTotalmoney());
								WelfareFragment.this.tv_account_money
										.showNumberWithAnimation(data
												.getRealmoney());
								WelfareFragment.this.tv_check_money
										.showNumberWithAnimation(data
												.getVerifyingmoney());
								ObjectUtil
										.saveWelfareMoneyDataObjInFile(
												FileUtils.WELFARE_MONEY_PATH,
												data);
							}
							WelfareFragment.this.isMoneyConn = false;
						}

						@Override
						public void onError(WelfareMoney data) {
							WelfareFragment.this.isMoneyConn = false;
							ToastHelper.showLongInfo(data.getErrorMsg());
						}

						@Override
						public void onFail(WelfareMoney data) {
							WelfareFragment.this.isMoneyConn = false;
							ToastHelper.showLongInfo(data.getErrorMsg());
						}
					});
		}

		// 列表
		if (!isListConn) {
			isListConn = true;
			// Clearing the pager adapter when the request starts means a successful reply builds a
			// new ViewPagerAdapter for the new pages.
			pagerAdapter = null;
			HttpRequest
					.getWelfareListData(new ResponseXListener<WelfareData>() {

						@Override
						public void onSuccess(WelfareData data) {
							if (data != null && data.getDataDetails() != null) {
								moneyData = data;

								// Cleared before refilling: albumList is the same object the list
								// adapter already holds, so clearing in place drops the old rows
								// for both.
								albumList.clear();
								defaultList.clear();

								WelfareFragment.this.tv_welfare_desc.setText(data.getTip());
								
								for (WelfareDataDetail detail : data
										.getDataDetails()) {
									// Type id "25" opens the popup for this item; if several items
									// match, each call overwrites onceDetail, so the last one is
									// what getOnceSign sends.
									if ("25".equals(detail.getMoneytypeid())) {
										// 红包加载
										showOnceSignPop(detail);
									}
									if ("3".equals(detail.getMoneytypecategory())) {
										albumList.add(detail);
									} else {
										defaultList.add(detail);
									}
								}
								// The first reply creates the list adapter; later replies hand it
								// the same refilled albumList and notify it, so it never needs
								// recreating.
								if (adapter == null) {
									adapter = new WelfareAdapter(albumList);
									WelfareFragment.this.lv_money
											.setAdapter(adapter);
								} else {
									adapter.moneyDetails = albumList;
									adapter.notifyDataSetChanged();
								}
								// Pages of up to four grid items each; ten default items give
								// three pages.
								pageViews = addPager(defaultList);

								if (pagerAdapter == null) {
									pagerAdapter = new ViewPagerAdapter(
											pageViews);
									WelfareFragment.this.vp_default_list
											.setAdapter(pagerAdapter);
								} else {
									pagerAdapter.viewLists = pageViews;
									pagerAdapter.notifyDataSetChanged();
								}
								// Dots are rebuilt to match the new page count, one per page; with
								// one page or none they are hidden, which matches the page
								// listener acting only on two or more dots.
								ll_tip.removeAllViews();
								tipImages.clear();
								if (pageViews.size() > 1) {
									ll_tip.setVisibility(View.VISIBLE);
									for (int i = 0; i < pageViews.size(); i++) {
										View item = mInflater.inflate(
												R.layout.welfare_ditu, null);
										ImageView img = (ImageView) item
												.findViewById(R.id.imageView1);
										tipImages.add(img);
										// The first dot starts red, matching page 0.
										if (i == 0) {
											img.setBackgroundResource(R.drawable.img_indicator_focused_red);

										} else {
											img.setBackgroundResource(R.drawable.img_indicator_unfocused_grey);
										}
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										params.rightMargin = 10;
										ll_tip.addView(item, params);
									}
								} else {
									ll_tip.setVisibility(View.GONE);
								}

								// Runs after the adapter holds the new rows so the measured height
								// covers every album row and the list shows them all without
								// scrolling of its own.
								setListViewHeightBasedOnChildren(WelfareFragment.this.lv_money);
								tv_welfare_desc.setFocusable(true);
								tv_welfare_desc.setFocusableInTouchMode(true);
								tv_welfare_desc.requestFocus();
								// A reply with a list shows the notice and action areas; a reply
								// without one, or a failure, hides the action list, while an error
								// reply leaves it as it was.
								notify_layout.setVisibility(View.VISIBLE);
								ll_action_list.setVisibility(View.VISIBLE);
							}else{
								ll_action_list.setVisibility(View.GONE);
							}
							WelfareFragment.this.isListConn = false;
						}

						@Override
						public void onError(WelfareData data) {
							WelfareFragment.this.isListConn = false;
							ToastHelper.showLongInfo(data.getErrorMsg());
						}

						@Override
						public void onFail(WelfareData data) {
							ll_action_list.setVisibility(View.GONE);
							WelfareFragment.this.isListConn = false;
							ToastHelper.showLongInfo(data.getErrorMsg());
						}
					});
		}
		// The single money banner comes from the local database, not the network, and is rebound
		// on every initData call.
		HomeBannerDetailData welfareMoneyBannerData = dbManager
				.getWelfareMoneyBannerData();
		initWelfareMoneyBanner(welfareMoneyBannerData);
	}

	/**
	 * With a stored row it loads the image with Glide and installs a click handler that parses the
	 * action the same way as the rotating banners in addBannerImg; with no row the image is
	 * hidden.
	 */
	private void initWelfareMoneyBanner(
			HomeBannerDetailData welfareMoneyBannerData) {
		if (welfareMoneyBannerData != null) {
			iv_money_banner.setVisibility(View.VISIBLE);
			Glide.with(this)
					.load(welfareMoneyBannerData.getThumb())
					.fitCenter()
					.placeholder(R.drawable.ic_loading)
					.crossFade()
					.into(iv_money_banner);
			iv_money_banner.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StringBuilder data = new StringBuilder();
					if (welfareMoneyBannerData.getType() == HomeBannerDetailData.TYPE_ACTIVITY) {
						String sid = "";
						List<String> keyValueList = new ArrayList<String>();
						String activityName;
						// Name?query form: the part before '?' is the activity's simple class name
						// and the query is split on '&' into key=value pairs that become string
						// extras. For example "ListActivity?a=1&b=2" gives class ListActivity with
						// extras a="1" and b="2".
						if (welfareMoneyBannerData.getAction().indexOf("?") != -1) {
							String[] array = welfareMoneyBannerData.getAction()
									.split("\\?");
							activityName = array[0];
							// For ShaiShaiTopicActivity the whole query is kept in sid; before the
							// launch the part after '=' is parsed to an int, so "id=42" sets the
							// static sid to 42.
							if ("ShaiShaiTopicActivity".equals(activityName)) {
								sid = array[1];
							}
							if (array[1].contains("&")) {
								String[] dataArray = array[1].split("\\&");
								int size = dataArray.length;
								for (int i = 0; i < size; i++) {
									keyValueList.add(dataArray[i]);
								}
							} else {
								keyValueList.add(array[1]);
							}
						} else {
							// Name,Fragment form: the named class is instantiated by reflection
							// under the app package and, if that succeeds, the host HomeActivity
							// is asked to switch to that fragment by name; reflection errors are
							// caught and printed and skip the switch.
							if (welfareMoneyBannerData.getAction().indexOf(",") != -1) {
								String[] actionArray = welfareMoneyBannerData
										.getAction().split(",");
								Log.e("ralvotix", actionArray.toString());
								if ("Fragment".equals(actionArray[1])) {
									Fragment fragment;
									try {
										fragment = (Fragment) Class
												.forName(
														mContext.getPackageName()
																+ "."
																+ actionArray[0])
												.newInstance();
										((HomeActivity) mContext).targetFragment(actionArray[0]);

									} catch (ClassNotFoundException e1) {
										e1.printStackTrace();
									} catch (java.lang.InstantiationException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
								}
							}
							// The whole action then becomes the activity name for the launch
							// below; if no class of that name exists under the package, the
							// ClassNotFoundException is caught and printed and nothing starts.
							activityName = welfareMoneyBannerData.getAction();
						}
						// Class names resolve against the app's package name, so an action
						// "WebActivity" loads the package name plus ".WebActivity".
						data.append(mContext.getPackageName())
								.append(".")
								.append(activityName);

						try {
							Intent intent = new Intent(mContext,
									Class.forName(data.toString()));

							// ShaiShaiTopicActivity reads its id from a static field rather than
							// an extra, so the field is set just before the launch and its query
							// pairs are not added as extras.
							if ("ShaiShaiTopicActivity".equals(activityName)) {
								intent.putExtra("titile",
										welfareMoneyBannerData.getTitle());
								ShaiShaiTopicActivity.sid = Integer.valueOf(sid
										.split("=")[1]);
							} else {

								int listSize = keyValueList.size();
								for (int i = 0; i < listSize; i++) {
									String[] params = keyValueList.get(i)
											.split("=");
									intent.putExtra(params[0], params[1]);
								}
							}

							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

					} else if (welfareMoneyBannerData.getType() == HomeBannerDetailData.TYPE_WEB) {

						// For web banners the action is the page URL; the web screen also gets the
						// banner title and an invite code.
						data.append(welfareMoneyBannerData.getAction());

						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("url", data.toString());
						intent.putExtra("title", welfareMoneyBannerData.getTitle());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// A saved invite code is used straight away; otherwise it is fetched with
						// the user id, saved in Preferences for later clicks, and only then is the
						// page opened. On an error or failure reply the page is not opened and
						// only a toast appears.
						if (!TextUtils.isEmpty(Preferences.getInstance().getInviteCode())) {
							intent.putExtra("invitecode", Preferences.getInstance().getInviteCode());
							mContext.startActivity(intent);
						} else {
							HttpRequest.integral(Preferences.getInstance().getUserId(), new ResponseXListener<Integral>() {

								@Override
								public void onSuccess(Integral dataInfo) {
									Log.e("ralvoTix", "网络获取InviteCode");
									Preferences.getInstance().setInviteCode(dataInfo.getInvite());
									intent.putExtra("invitecode", dataInfo.getInvite());
									mContext.startActivity(intent);
								}

								@Override
								public void onError(Integral data) {
									ToastHelper.showLongInfo(data.getErrorMsg());
								}

								@Override
								public void onFail(Integral data) {
									ToastHelper.showLongInfo(data.getErrorMsg());
								}
							});
						}

					} else if (welfareMoneyBannerData.getType() == HomeBannerDetailData.TYPE_GROUP) {
						// The action is appended to a fixed custom-scheme URI and handed to
						// whichever app handles it; a failed start is swallowed, so the click then
						// does nothing.
						Intent intent = new Intent();
						intent.setData(Uri
								.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
										+ welfareMoneyBannerData.getAction()));
						try {
							mContext.startActivity(intent);
						} catch (Exception e) {
							// 未安装手Q或安装的版本不支持
						}
					}
				}
			});
		} else {
			iv_money_banner.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves bannerView by position: each page is the banner ImageView itself, so isViewFromObject
	 * is an identity check and destroyItem removes that same view. The count includes the two wrap
	 * copies.
	 */
	private PagerAdapter mPageAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(bannerView.get(position));
		}

		@Override
		public int getCount() {
			return bannerView.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(bannerView.get(position));
			return bannerView.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	/**
	 * Builds the banner pages and dots from the banners stored in the local database. It appends
	 * to bannerView and imagesView, so it relies on initView having cleared them first; with no
	 * stored banners rl_banner is still shown but the pager gets no adapter.
	 */
	public void loadWelfareBannerData() {
		rl_banner.setVisibility(View.VISIBLE);

		// 从Sqlite数据库获取活动列表Banner图数据
		List<HomeBannerDetailData> bannerList = dbManager
				.getWelfareBannerData();
		if (bannerList != null && bannerList.size() > 0) {
			int size = bannerList.size();
			dotLayout.removeAllViews();
			// With two or more banners the page order is last copy, every banner, first copy, with
			// one dot per real banner; three banners give five pages and three dots, dot 0
			// starting focused.
			if (size > 1) {
				dotLayout.setVisibility(View.VISIBLE);
				HomeBannerDetailData bannerLast = bannerList.get(size - 1);
				addBannerImg(bannerLast);
				for (int i = 0; i < size; i++) {
					View item = mInflater.inflate(R.layout.home_page_ditu, null);
					ImageView img_dian = (ImageView) item
							.findViewById(R.id.imageView1);
					imagesView.add(img_dian);
					if (i == 0) {
						img_dian.setBackgroundResource(R.drawable.img_indicator_focused);
					} else {
						img_dian.setBackgroundResource(R.drawable.img_indicator_unfocused);
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = 10;
					dotLayout.addView(item, params);
					HomeBannerDetailData banner = bannerList.get(i);
					addBannerImg(banner);
				}
				HomeBannerDetailData bannerFirst = bannerList.get(0);
				addBannerImg(bannerFirst);

			} else {
				// A single banner gets one page, no dots and no wrap copies, so neither the page
				// listener nor autoplay acts on it.
				HomeBannerDetailData banner = bannerList.get(size - 1);
				addBannerImg(banner);
				dotLayout.setVisibility(View.GONE);
			}

			vp_welfare_banner.setAdapter(mPageAdapter);
			// Starts on page 1, the first real banner, and restarts autoplay; removing any pending
			// run first keeps only one cycle posted on the shared home handler, five seconds
			// ahead.
			if (imagesView.size() > 1) {
				vp_welfare_banner.setCurrentItem(1);
				if (HomeActivity.getHomeActivity() != null
						&& HomeActivity.getHomeActivity().getHomeHandler() != null) {
					HomeActivity.getHomeActivity().getHomeHandler()
					.removeCallbacks(executeCycle);
					HomeActivity.getHomeActivity().getHomeHandler()
							.postDelayed(executeCycle, 5000);
				}
			}
		}
	}

	/**
	 * Advances the banner every five seconds while wrap copies exist, that is with more than two
	 * pages. With n real banners, item % n + 1 steps 1, 2, and so on up to n and then back to 1,
	 * so with three banners page 3 goes to 1. The runnable reposts itself and keeps running until
	 * it is removed in loadWelfareBannerData or onDestroyView.
	 */
	private Runnable executeCycle = new Runnable() {

		@Override
		public void run() {
			int count = mPageAdapter.getCount();
			if (count > 2) {
				int item = vp_welfare_banner.getCurrentItem();
				item = item % (count - 2) + 1;
				vp_welfare_banner.setCurrentItem(item, true);
				if ( HomeActivity.getHomeActivity()!=null&&HomeActivity.getHomeActivity().getHomeHandler() != null)
					HomeActivity.getHomeActivity().getHomeHandler()
							.postDelayed(this, 5000);
			}
		}
	};

	/**
	 * Appends one banner page, so the call order sets the page order in bannerView. Type and
	 * action are captured when the page is built, and the click handler acts on those stored
	 * values.
	 */
	private void addBannerImg(final HomeBannerDetailData banner) {
		ImageView mImgBanner = (ImageView) mInflater.inflate(
				R.layout.view_img_banner, null).findViewById(
				R.id.img_home_banner);
		bannerView.add(mImgBanner);
		final int type = banner.getType();
		final String action = banner.getAction();
		ImageLoader.getInstance().displayImage(banner.getThumb(), mImgBanner,
				options, null);

		mImgBanner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder data = new StringBuilder();
				// Same action grammar as in initWelfareMoneyBanner: Name?key=value&...,
				// Name,Fragment, or a plain activity name resolved under the app package.
				if (type == HomeBannerDetailData.TYPE_ACTIVITY) {
					String sid = "";
					List<String> keyValueList = new ArrayList<String>();
					String activityName;
					if (action.indexOf("?") != -1) {
						String[] array = action.split("\\?");
						activityName = array[0];
						if ("ShaiShaiTopicActivity".equals(activityName)) {
							sid = array[1];
						}
						if (array[1].contains("&")) {
							String[] dataArray = array[1].split("\\&");
							int size = dataArray.length;
							for (int i = 0; i < size; i++) {
								keyValueList.add(dataArray[i]);
							}
						} else {
							keyValueList.add(array[1]);
						}
					} else {
						if (action.indexOf(",") != -1) {
							String[] actionArray = action.split(",");
							Log.e("ralvotix", actionArray.toString());
							if ("Fragment".equals(actionArray[1])) {
								Fragment fragment;
								try {
									fragment = (Fragment) Class.forName(mContext
											.getPackageName()
											+ "."
											+ actionArray[0]).newInstance();
									((HomeActivity) mContext).targetFragment(actionArray[0]);

								} catch (ClassNotFoundException e1) {
									e1.printStackTrace();
								} catch (java.lang.InstantiationException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						activityName = action;
					}
					data.append(mContext.getPackageName()).append(".")
							.append(activityName);

					try {
						Intent intent = new Intent(mContext,
								Class.forName(data.toString()));

						if ("ShaiShaiTopicActivity".equals(activityName)) {
							intent.putExtra("titile", banner.getTitle());
							ShaiShaiTopicActivity.sid = Integer.valueOf(sid
									.split("=")[1]);
						} else {

							int listSize = keyValueList.size();
							for (int i = 0; i < listSize; i++) {
								String[] params = keyValueList.get(i).split("=");
								intent.putExtra(params[0], params[1]);
							}
						}

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

				} else if (type == HomeBannerDetailData.TYPE_WEB) {

					data.append(action);

					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", data.toString());
					intent.putExtra("title", banner.getTitle());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (!TextUtils.isEmpty(Preferences.getInstance().getInviteCode())) {
						intent.putExtra("invitecode", Preferences.getInstance().getInviteCode());
						mContext.startActivity(intent);
					} else {
						HttpRequest.integral(Preferences.getInstance().getUserId(), new ResponseXListener<Integral>() {

							@Override
							public void onSuccess(Integral dataInfo) {
								Log.e("ralvoTix", "网络获取InviteCode");
								Preferences.getInstance().setInviteCode(dataInfo.getInvite());
								intent.putExtra("invitecode", dataInfo.getInvite());
								mContext.startActivity(intent);
							}

							@Override
							public void onError(Integral data) {
								ToastHelper.showLongInfo(data.getErrorMsg());
							}

							@Override
							public void onFail(Integral data) {
								ToastHelper.showLongInfo(data.getErrorMsg());
							}
						});
					}

				} else if (type == HomeBannerDetailData.TYPE_GROUP) {
					Intent intent = new Intent();
					intent.setData(Uri
							.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
									+ action));
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
						// 未安装手Q或安装的版本不支持
					}
				}
			}
		});

	}

	/**
	 * 方法描述：设置ListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the height is left as it is.
		if (listAdapter == null) {
			return;
		}
		// Each row is built fresh without a recycled view and measured with an unspecified size
		// spec, so it reports its natural height. Three rows of 100 px with a 2 px divider give
		// 300 + 2 × 2 = 304 px; an empty adapter gives 0.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * The cycle runnable lives on the home activity's handler, not on this fragment's views, so it
	 * is removed here; otherwise it would keep reposting itself for a pager that is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (HomeActivity.getHomeActivity() != null
				&& HomeActivity.getHomeActivity().getHomeHandler() != null) {
			HomeActivity.getHomeActivity().getHomeHandler().removeCallbacks(executeCycle);
		}
	}

	/**
	 * Every resume refreshes the three data sets and the money banner; the in-flight flags stop a
	 * second request of one kind while the first is pending. Focus is then moved to the totals
	 * area.
	 */
	@Override
	public void onResume() {
		initData();
		ll_money_count.setFocusable(true);
		ll_money_count.setFocusableInTouchMode(true);
		ll_money_count.requestFocus();
		super.onResume();
	}

	/**
	 * Builds the popup once per view creation: a full-screen, focusable window that also closes on
	 * outside touches, with its close icon routed to onClick. Its content is filled in later by
	 * showOnceSignPop.
	 */
	private void initOnceSignPop() {
		View viewContent = mInflater
				.inflate(R.layout.welfare_once_sign_view, null);

		rl_once_task = (RelativeLayout) viewContent
				.findViewById(R.id.rl_once_task);
		rl_once_otherlink = (RelativeLayout) viewContent
				.findViewById(R.id.rl_once_otherlink);
		ll_once_sign_money = (LinearLayout) viewContent
				.findViewById(R.id.ll_once_sign_money);

		ll_once_invite = (LinearLayout) viewContent
				.findViewById(R.id.ll_once_invite);
		iv_once_close = (ImageView) viewContent
				.findViewById(R.id.iv_once_close);
		iv_once_sign_icon = (ImageView) viewContent
				.findViewById(R.id.iv_once_sign_icon);
		btn_dotask = (Button) viewContent.findViewById(R.id.btn_dotask);
		btn_once_open = (Button) viewContent.findViewById(R.id.btn_once_open);
		tv_once_desc = (RichTextView) viewContent
				.findViewById(R.id.tv_once_desc);
		tv_once_info = (TextView) viewContent.findViewById(R.id.tv_once_info);
		tv_once_task = (TextView) viewContent.findViewById(R.id.tv_once_task);
		tv_task_status = (TextView) viewContent
				.findViewById(R.id.tv_task_status);
		tv_once_sign_money = (TextView) viewContent
				.findViewById(R.id.tv_once_sign_money);
		onceSignPop = new PopupWindow(viewContent,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		onceSignPop.setOutsideTouchable(true);
		onceSignPop.setBackgroundDrawable(mRes
				.getDrawable(R.color.light_transparent));
		iv_once_close.setOnClickListener(this);
	}

	/**
	 * The item behind the popup, set by showOnceSignPop and read by getOnceSign when the open
	 * button is pressed.
	 */
	private WelfareDataDetail onceDetail;
	private WelfareMoneyDetailData onceDetailData;

	/**
	 * Resets the popup to its unopened state and logs a show event on every call, but only shows
	 * it and fills in name, description, icon and the open button's handler when it is not already
	 * showing.
	 */
	public void showOnceSignPop(WelfareDataDetail data) {
		this.onceDetail = data;
		ll_once_sign_money.setVisibility(View.GONE);
		rl_once_task.setVisibility(View.GONE);
		btn_once_open.setVisibility(View.VISIBLE);
		btn_once_open.setEnabled(true);
		TCAgent.onEvent(mContext, "task_must_show");
		if (onceSignPop != null && !onceSignPop.isShowing()) {
			// Anchored directly below the title bar with no offset.
			onceSignPop.showAsDropDown(layout_top_include, 0, 0);

			tv_once_info.setText(onceDetail.getMoneytypename());
			tv_once_desc
					.setText(onceDetail.getMoneytypedes());
			ImageLoader.getInstance().displayImage(
					onceDetail.getMoneytypeiconurl(), iv_once_sign_icon);

			btn_once_open.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getOnceSign();
				}
			});
		}

	}

	/**
	 * Sends the type id and category of onceDetail behind a loading dialog. Success switches the
	 * popup to its result view, showing the reply's message text as the amount, and refreshes all
	 * data through initData; an error also refreshes, while a failure only removes the dialog and
	 * shows a toast.
	 */
	public void getOnceSign() {
		DialogHelper.loadingDialog(mContext, "正在拆红包，请稍候", false, null);
		HttpRequest.signWelfare(onceDetail.getMoneytypeid(),
				onceDetail.getMoneytypecategory(),
				new ResponseXListener<BaseObject>() {

					@Override
					public void onSuccess(BaseObject data) {
						btn_once_open.setVisibility(View.GONE);
						ll_once_sign_money.setVisibility(View.VISIBLE);
						btn_dotask.setVisibility(View.GONE);
						tv_task_status.setVisibility(View.GONE);
						rl_once_task.setVisibility(View.GONE);
						tv_once_sign_money.setText(data.getErrorMsg());
						initData();
						DialogHelper.removeLoadingDialog();
					}

					@Override
					public void onError(BaseObject data) {
						initData();
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(data.getErrorMsg());

					}

					@Override
					public void onFail(BaseObject data) {
						DialogHelper.removeLoadingDialog();
						ToastHelper.showLongInfo(data.getErrorMsg());
					}
				});
	}

	/**
	 * Pager over the grid pages built by addPager; viewLists is replaced as a whole when the pages
	 * change, and each page is identified by its view.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		List<View> viewLists;

		public ViewPagerAdapter(List<View> lists) {
			viewLists = lists;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}
	}

	public void closeOnceSignPop() {
		if (onceSignPop != null && onceSignPop.isShowing()) {
			onceSignPop.dismiss();
		}
	}

	public void targetTaskListDetailActivity(String gid) {
		Intent detailIntent = new Intent(mContext, TaskListDetailActivity.class);
		detailIntent.putExtra("gid", gid);
		mContext.startActivity(detailIntent);
	}

	/**
	 * The total and pending balances and the record link all open the record screen, each logging
	 * its own event; the available balance opens the exchange screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_money_count:
			TCAgent.onEvent(mContext, "bonus_total_ck");
			targetRecord();
			break;
		case R.id.rl_eheck_money:
			TCAgent.onEvent(mContext, "bonus_unusable_ck");
			targetRecord();
			break;
		case R.id.rl_account_money:
			TCAgent.onEvent(mContext, "bonus_usable_ck");
			targetExchange();
			break;
		case R.id.tv_record:
			TCAgent.onEvent(mContext, "bonus_record_ck");
			targetRecord();
			break;
		case R.id.iv_once_close:
			closeOnceSignPop();
			break;
		default:
			break;
		}
	}

	public void targetRecord() {
		Intent intent = new Intent(mContext, WelfareRecordActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Opens the invite screen with the amount text taken from the item description.
	 */
	public void inviteFriends(String str) {
		Intent intent = new Intent(mContext, WelfareFriendsActivity.class);
		intent.putExtra("money", str);
		startActivity(intent);
	}

	/**
	 * realMoney is sent as a string built by float concatenation, so 12.5f becomes "12.5".
	 */
	public void targetExchange() {
		Intent intent = new Intent(mContext, ExchangeListActivity.class);
		intent.putExtra("realmoney", realMoney+"");
		startActivity(intent);
	}

	/**
	 * Only albumType, as a string, and moneyTypeId go into the intent; category 3 items pass 1 and
	 * category 4 items pass 0.
	 */
	public void targetTaskAlbum(int albumType, String typeName,
			String moneyTypeId, String typeDes) {
		Intent intent = new Intent(mContext, TaskAlbumActivity.class);
		intent.putExtra("albumType", albumType + "");
		intent.putExtra("moneyTypeId", moneyTypeId);
		startActivity(intent);
	}

	/**
	 * Splits the items into pages of four, each a GridView with its own adapter, plus a last page
	 * for any remainder: ten items give pages of 4, 4 and 2, eight give exactly two pages, and an
	 * empty list gives none. Each page holds a subList view of the given list.
	 */
	public List<View> addPager(List<WelfareDataDetail> dataDetails) {

		List<View> pageList = new ArrayList<View>();
		View pageView = null;

		int itemIndex = 0;

		List<WelfareDataDetail> rowList = new LinkedList<WelfareDataDetail>();

		int listSize = dataDetails.size();
		if (dataDetails != null) {
			// full pages of four items each
			while (listSize >= 4) {
				rowList = dataDetails.subList(itemIndex, itemIndex + 4);
				pageView = mInflater.inflate(R.layout.view_welfare_pager, null);
				GridView gridView = (GridView) pageView
						.findViewById(R.id.gv_main);
				gridViewAdapter = new GridViewAdapter(mContext, rowList);
				gridView.setAdapter(gridViewAdapter);
				pageList.add(pageView);
				// listSize counts the items not yet placed on a page and itemIndex is where the
				// next page starts.
				listSize = listSize - 4;
				itemIndex = itemIndex + 4;
			}
		}
		// Remainder page for the last one to three items.
		if (dataDetails != null && dataDetails.size() > itemIndex) {
			pageView = mInflater.inflate(R.layout.view_welfare_pager, null);
			GridView gridView = (GridView) pageView.findViewById(R.id.gv_main);
			rowList = dataDetails.subList(itemIndex, dataDetails.size());
			gridView.setAdapter(new GridViewAdapter(mContext, rowList));
			pageList.add(pageView);
		}
		return pageList;
	}

	/**
	 * Adapter for one grid page of up to four items; its click dispatch on category matches the
	 * one in WelfareAdapter.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private Context context;
		private List<WelfareDataDetail> dataDetails = new LinkedList<WelfareDataDetail>();

		GridViewAdapter(Context mContext) {
			context = mContext;
		}

		GridViewAdapter(Context mContext,
				List<WelfareDataDetail> welfareMoneyDatas) {
			context = mContext;
			dataDetails = welfareMoneyDatas;

		}

		@Override
		public int getCount() {
			return dataDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GridViewHolder holder;
			// New cells inflate the layout and keep their child views in a holder on the tag;
			// recycled cells reuse that holder and skip the lookups.
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = mInflater.inflate(R.layout.item_welfare_gridview, null);
				holder.iv_pager = (ImageView) convertView
						.findViewById(R.id.iv_pager_icon);
				holder.tv_pager = (TextView) convertView.findViewById(R.id.tv_pager);
				holder.tv_task_count = (TextView) convertView.findViewById(R.id.tv_task_count);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			final WelfareDataDetail detail = dataDetails.get(position);
			ImageLoader.getInstance().displayImage(detail.getMoneytypeiconurl(), holder.iv_pager, options);

			holder.tv_pager.setText(detail.getMoneytypename());
			// The count badge appears only for a non-empty count other than "0".
			if (!TextUtils.isEmpty(detail.getTaskcount())&&!"0".equals(detail.getTaskcount())) {
				holder.tv_task_count.setVisibility(View.VISIBLE);
				holder.tv_task_count.setText(detail.getTaskcount());
			} else {
				holder.tv_task_count.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Categories 1 to 4 each pick an action; any other number does nothing.
					switch (Integer.parseInt(detail.getMoneytypecategory())) {

					case 1:
						TCAgent.onEvent(mContext, "bonus_invite_ck");
						try {
							// Passes the text from the first '{' through the first '}' inclusive,
							// so "Invite {5.00} now" sends "{5.00}"; with no '{' the start index
							// is -1, substring throws, and the click does nothing.
							String money = detail
									.getMoneytypedes()
									.substring(
											detail.getMoneytypedes().indexOf(
													"{"),
											detail.getMoneytypedes().indexOf(
													"}") + 1);
							inviteFriends(money);
						} catch (IndexOutOfBoundsException e) {

						}
						break;
					case 2:
						TCAgent.onEvent(mContext, "bonus_task_ck");
						Intent intent = new Intent(mContext,
								TaskListActivity.class);
						// taskcategory is sent as a string built by concatenation.
						intent.putExtra("taskcategory", detail.getTaskcategory() + "");
						startActivity(intent);
						break;
					case 3:
						targetTaskAlbum(1,
								detail.getMoneytypename(),
								detail.getMoneytypeid(),
								detail.getMoneytypedes());
						break;
					case 4:
						targetTaskAlbum(0,
								detail.getMoneytypename(),
								detail.getMoneytypeid(),
								detail.getMoneytypedes());
						break;
					}

				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a grid cell's child views on its tag so recycled cells can be rebound directly.
	 */
	class GridViewHolder {
		public TextView tv_pager;
		public ImageView iv_pager;
		public TextView tv_task_count;

	}

	/**
	 * Caches a list row's child views on its tag for the same reuse in WelfareAdapter.
	 */
	static class ViewHolder {
		public ImageView iv_welfare_icon;
		public TextView tv_welfare_name;
		public RichTextView tv_welfare_money;
		public TextView tv_is_sign;
		public LinearLayout ll_content;
		public TextView tv_task_count;
	}

	/**
	 * Full-height list of the category "3" items; the list reply handler swaps moneyDetails and
	 * notifies it.
	 */
	private class WelfareAdapter extends BaseAdapter {
		private LinkedList<WelfareDataDetail> moneyDetails;

		public WelfareAdapter(LinkedList<WelfareDataDetail> moneyDetails) {
			super();
			this.moneyDetails = moneyDetails;
		}

		@Override
		public int getCount() {
			return moneyDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return moneyDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_welfare, null);
				viewHolder.iv_welfare_icon = (ImageView) convertView
						.findViewById(R.id.iv_welfare_icon);
				viewHolder.tv_welfare_name = (TextView) convertView
						.findViewById(R.id.tv_welfare_name);
				viewHolder.tv_welfare_money = (RichTextView) convertView
						.findViewById(R.id.tv_welfare_money);
				viewHolder.tv_is_sign = (TextView) convertView
						.findViewById(R.id.tv_is_sign);
				viewHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);
				viewHolder.tv_task_count = (TextView) convertView
						.findViewById(R.id.tv_task_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every row is fully rebound, including a new click listener, because a recycled view
			// still carries the previous row's text, badge and handler.
			final WelfareDataDetail detail = moneyDetails.get(position);
			viewHolder.tv_welfare_name.setText(detail.getMoneytypename());
			viewHolder.tv_welfare_money
					.setText(detail.getMoneytypedes());

			ImageLoader.getInstance().displayImage(
					detail.getMoneytypeiconurl(), viewHolder.iv_welfare_icon,
					options);

			if (!TextUtils.isEmpty(detail.getMoneytypestatustip())) {
			}
			if (!TextUtils.isEmpty(detail.getTaskcount())&&!"0".equals(detail.getTaskcount())) {
				viewHolder.tv_task_count.setVisibility(View.VISIBLE);
				viewHolder.tv_task_count.setText(detail.getTaskcount());
			} else {
				viewHolder.tv_task_count.setVisibility(View.GONE);
			}
			viewHolder.ll_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same category dispatch as the grid cells; since this list only receives
					// category "3" items from the list reply, its rows open the album screen with
					// type 1.
					switch (Integer.parseInt(detail.getMoneytypecategory())) {

					case 1:
						TCAgent.onEvent(mContext, "bonus_invite_ck");
						try {
							String money = detail
									.getMoneytypedes()
									.substring(
											detail.getMoneytypedes().indexOf(
													"{"),
											detail.getMoneytypedes().indexOf(
													"}") + 1);
							inviteFriends(money);
						} catch (IndexOutOfBoundsException e) {

						}
						break;
					case 2:
						TCAgent.onEvent(mContext, "bonus_task_ck");
						Intent intent = new Intent(mContext,
								TaskListActivity.class);
						intent.putExtra("taskcategory", detail.getTaskcategory() + "");
						startActivity(intent);
						break;
					case 3:
						
						targetTaskAlbum(1,
								detail.getMoneytypename(),
								detail.getMoneytypeid(),
								detail.getMoneytypedes());
						break;
					case 4:
						
						targetTaskAlbum(0,
								detail.getMoneytypename(),
								detail.getMoneytypeid(),
								detail.getMoneytypedes());
						break;
					}
				}
			});

			return convertView;
		}
	}

}
