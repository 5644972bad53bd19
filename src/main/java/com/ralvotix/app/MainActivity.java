/*
 * Hosts three pages in a ViewPager, namely EventFragment, FriendFragment and MyFragment, under
 * clickable text tabs with a sliding cursor image. onCreate sets up the action bar, cursor
 * geometry and tab listeners, starts a polling service, builds the fragments from the tab_title
 * array and registers a broadcast receiver. The receiver calls into the fragments by fixed list
 * index. onPageSelected moves the cursor and invalidates the menu, so onCreateOptionsMenu rebuilds
 * its items for the current page. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.ralvotix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tendcloud.tenddata.TCAgent;
import com.ralvotix.app.utils.PollingService;
import com.ralvotix.app.utils.PollingUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener{

	private Context mContext;
	private TextView textView1,textView2,textView3;
	private ImageView imageView,mRequestNums;
	private ViewPager	mViewPager;
	private List<Fragment>	mFragmentList;
	private String[] mTabTitles;
	private int bmpW, offset = 0,currIndex = 0,mTabOneOffset,mTabTwoOffset;
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		initActionBarStyle();
		initImageView();
		initTextTab();
		// Starts PollingService through PollingUtils with the action string its broadcasts are
		// tied to; the schedule is decided in PollingUtils.
		PollingUtils.startPollingService(mContext, 5, PollingService.class, "com.ralvotix.app.service.PollingService");

		mTabTitles = getResources().getStringArray(R.array.tab_title);
		mFragmentList =new ArrayList<Fragment>();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), mFragmentList));
		mViewPager.setOnPageChangeListener(this);
		mRequestNums=(ImageView) findViewById(R.id.img_request);

		for (int i = 0; i < mTabTitles.length; i++) {
			Fragment fragment = null;
			// The fragment type is chosen by comparing each title with entries 2 and 0. With three
			// distinct titles, index 0 gets EventFragment, 1 FriendFragment and 2 MyFragment. The
			// receiver and the refresh item cast by those indices.
			if(mTabTitles[i].equals(mTabTitles[2])){
				fragment = new MyFragment();
			}else if(mTabTitles[i].equals(mTabTitles[0])){
				fragment = new EventFragment();
			}else{
				fragment = new FriendFragment();
			}
			Bundle bundle = new Bundle();
			bundle.putString("arg", mTabTitles[i]);
			fragment.setArguments(bundle);
			mFragmentList.add(fragment);
		}
		// The adapter was created while the list was still empty; notifying after filling it makes
		// the pager query the fragments again.
		mViewPager.getAdapter().notifyDataSetChanged();
		IntentFilter xinfilter = new IntentFilter();
		xinfilter.addAction("com.ralvotix.action.broadcast");
		ralvoTixReciver = new RalvoTixBroadcastReciver();
		registerReceiver(ralvoTixReciver, xinfilter);
	}

	private class RalvoTixBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ralvotix.action.broadcast")) {

				// The "request" and "notice" extras are checked independently, so one broadcast
				// with both set to 1 updates both fragments.
				int isRequest = intent.getIntExtra("request", 0);
				if (isRequest == 1) {
					updateHongdian();
					FriendFragment fragment = (FriendFragment) mFragmentList.get(1);
					fragment.updateRequest();
					fragment.updateFriendList();
				}
				int isNotice = intent.getIntExtra("notice", 0);
				if (isNotice == 1) {
					updateHongdian();
					MyFragment fragment = (MyFragment) mFragmentList.get(2);
					fragment.updateNotice();
				}
				Log.d("ralvotix", "RalvoTixBroadcastReciver   ");
			}
		}
	};
	RalvoTixBroadcastReciver ralvoTixReciver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it does not outlive the activity.
		if (ralvoTixReciver != null) {
			unregisterReceiver(ralvoTixReciver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// The extra is read from the launching Intent on every resume: 1001 clicks the friends
		// tab, 1002 clicks the "my" tab, and other values change nothing.
		if (intent.hasExtra("tofragment")) {
			int toFragment = intent.getIntExtra("tofragment", 0);

			if (toFragment == 1001) {
				textView2.performClick();
			}
			if (toFragment == 1002) {
				textView3.performClick();
			}
		}
		updateHongdian();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	private void initImageView() {
		imageView =(ImageView)findViewById(R.id.img_cursor);
		// Cursor geometry: offset centres the bitmap in one third of the screen. E.g. screen 720
		// and bitmap 60 give offset (240 - 60) / 2 = 90, so mTabOneOffset = 90 * 2 + 60 = 240, one
		// tab width, and mTabTwoOffset = 480.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// Puts the cursor under the first tab before any page change.
		imageView.setImageMatrix(matrix);// 设置动画初始位置
		mTabOneOffset = offset*2+bmpW;
		mTabTwoOffset = mTabOneOffset*2;
		
	}

	private void initTextTab() {
		textView1 = (TextView) findViewById(R.id.txt_doing);
		textView2 = (TextView) findViewById(R.id.txt_friend);
		textView3 = (TextView) findViewById(R.id.txt_my);
		textView1.setOnClickListener(new TabOnClickListener(0));
		textView2.setOnClickListener(new TabOnClickListener(1));
		textView3.setOnClickListener(new TabOnClickListener(2));
	}

	private class TabOnClickListener implements View.OnClickListener {
		private int index = 0;
		public TabOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// Changing the page this way also fires onPageSelected, which moves the cursor and
			// rebuilds the menu.
			mViewPager.setCurrentItem(index);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Page 0 gets the post item, page 1 the refresh item and page 2 none; onPageSelected
		// forces this rebuild.
		if(mViewPager.getCurrentItem() == 0){
			menu.add("发布招贴").setIcon(R.drawable.ic_feed_float_release).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}else if(mViewPager.getCurrentItem() == 1){
			menu.add("刷新列表").setIcon(R.drawable.ic_refresh_inverse).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by title text, so these strings must equal those added in
		// onCreateOptionsMenu.
		String title = item.getTitle().toString();
		if(title.equalsIgnoreCase("发布招贴")){
			final Intent intent = new Intent(this, AddDoingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(title.equalsIgnoreCase("刷新列表")){
			// The refresh item belongs to page 1, the FriendFragment, whichever page is current
			// when it is tapped.
			FriendFragment fr=(FriendFragment) mFragmentList.get(1);
			fr.refresh();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBarStyle() {
		// Below Ice Cream Sandwich, the action bar background is replaced by a bitmap repeated on
		// both axes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.android_title_bg_new);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(bg);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The cursor slides from the old page's x to the new one's. E.g. from 0 to 2 with a 240 px
		// tab it slides from 0 to 480. currIndex is updated only after the old value is used, and
		// fill-after keeps the cursor at its end position.
		Animation animation = new TranslateAnimation(mTabOneOffset * currIndex, mTabOneOffset * position, 0, 0);
		currIndex = position;
		animation.setFillAfter(true);
		animation.setDuration(300);
		imageView.startAnimation(animation);
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back needs two presses within 3000 ms: the first shows a toast and records the time,
			// the second finishes and ends the process. The key is consumed either way.
			if (System.currentTimeMillis() - exitTime > 3000) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	private void updateHongdian(){
		
	}
}
