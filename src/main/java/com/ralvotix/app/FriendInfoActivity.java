/*
 * Shows another user's profile and lets the viewer send a friend request or open a fuller profile
 * page. onCreate reads "uid" and "sex" from the launching Intent, opens a loading dialog and
 * requests the profile through HttpRequest.getInfo. The listener from createInfoResponseListener
 * closes the dialog on every outcome and, on success, sets the sex icon and hands the User to
 * updateInfo. updateInfo fills the name, title, rating, avatar, event-class gallery and event
 * lines. mListCat is shared between updateInfo, which fills it, and ImageAdapter, which reads it.
 */
package com.ralvotix.app;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ralvotix.app.bean.EventCat;
import com.ralvotix.app.bean.User;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FriendInfoActivity extends SherlockFragmentActivity implements View.OnClickListener{
	private Context mContext;
	/**
	 * Ids of the five TextViews that updateInfo fills with event lines; the array length caps how
	 * many events are shown.
	 */
	private int[] mTxtTieIndexs=new int[]{R.id.txteventa,R.id.txteventb,R.id.txteventc,R.id.txteventd,R.id.txtevente};
	private TextView mTxtDate,mTxtClassName;
	private TextView mTxtUseName;
	private CircleImageView mAvatarImageView;
	private Event mEvent;
	private RatingBar mRtBar;
	private Gallery mGridView;
	private Button mBtnRegister;
	private ImageView sex_icon;
	/**
	 * Taken from the "sex" extra: 1 selects the male icon, 2 the female icon, 0 clears the icon,
	 * and any other value leaves the layout default.
	 */
	private int sex;
	/**
	 * Built in onCreate and passed to ImageAdapter for each gallery image: stub, empty and error
	 * drawables, memory and disk caching, and RGB_565 decoding, which uses 2 bytes per pixel
	 * instead of 4.
	 */
	DisplayImageOptions options;
	
	/**
	 * Backing list for ImageAdapter; updateInfo appends to it with addAll rather than replacing
	 * it.
	 */
	List<EventCat> mListCat=new ArrayList<EventCat>(0);
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.friend_info);
		mContext=this;
		// A missing extra gives 0, which is sent to getInfo as is; addFriend and toGetInfo read
		// the same extra again instead of keeping this value.
		int uid=getIntent().getIntExtra("uid", 0);
		sex=getIntent().getIntExtra("sex", 0);
		 
		mTxtUseName=(TextView)findViewById(R.id.tv_name);
		mTxtDate=(TextView)findViewById(R.id.gift_count);
		mRtBar=(RatingBar)findViewById(R.id.ratingbar);
		sex_icon= (ImageView)findViewById(R.id.sex_iconfe);		
		// Indicator mode makes the bar display-only, so the user cannot change the shown credit.
		mRtBar.setIsIndicator(true);
		mTxtClassName=(TextView)findViewById(R.id.classname);
		mGridView=(Gallery)findViewById(R.id.gv_games);
		mAvatarImageView = (CircleImageView)findViewById(R.id.iv_avatar);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The dialog opened here is removed by every path of the info listener: onSuccess, onError
		// and onFail.
		DialogHelper.loadingDialog(this, "获取资料中，请稍后", false,null);
		HttpRequest.getInfo(uid, createInfoResponseListener());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = true;
		switch (item.getItemId()) {
	
		// Up finishes with the same right-slide transition as the back key; calling
		// overridePendingTransition after finish applies it to this exit.
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;
	}
	

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = true;
        // Only the back key's ACTION_DOWN is consumed here; all other keys and actions go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	this.finish();
    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }else{
        	isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }
	
	@Override
	public void onClick(View view) {
		// Maps clicked view ids to actions; any other id is ignored.
		switch (view.getId()) {
		case R.id.btn_gift:
			toGetInfo();
			break;
		case R.id.btn_add:
			addFriend();
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}
	
	private void addFriend(){
		DialogHelper.loadingDialog(mContext, "正在添加中，请稍后", false,null);
		// Sends the logged-in user's id from Preferences, the viewed user's id from the Intent (0
		// if absent) and a fixed 0 as the third argument.
		HttpRequest.addFriend(Preferences.getInstance().getUserId(),getIntent().getIntExtra("uid", 0), 0, createAddFriendResponseListener());
	}
	
	@SuppressLint("NewApi")
	private void copy(String content) {  
		ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);     
		cmb.setText(content);
		Toast.makeText(this, content + " 已复制到剪贴板", Toast.LENGTH_SHORT).show();  
	}

	private void login() {
	}

	
	private void toGetInfo() {
		int uid =Preferences.getInstance().getUserId();
		// A user id of 0 or less counts as not logged in, so an error toast is shown and no screen
		// is opened.
		if(uid<=0) {
			ToastHelper.showLongError("登录后,可查看该好友资料");
			return;
		}
		Intent intent = new Intent(mContext, PersonInfoActivity.class);
		// The new screen gets the viewed friend's uid, not the logged-in user's.
		intent.putExtra("uid", getIntent().getIntExtra("uid", 0));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		
	}
	
	private ResponseXListener<User> createInfoResponseListener() {
		return new ResponseXListener<User>() {
			@Override
			public void onSuccess(User status) {
				DialogHelper.removeLoadingDialog();
				// The icon comes from the Intent's "sex" extra, not from the returned User.
				if(sex==0){
					sex_icon.setImageBitmap(null);
				}else if(sex==1){
					sex_icon.setImageResource(R.drawable.icon_male);
				}else if(sex==2){
					sex_icon.setImageResource(R.drawable.icon_female);
				}
				updateInfo(status);
			}

			@Override
			public void onError(User error) {
				DialogHelper.removeLoadingDialog();
				// Both failure callbacks show the errmsg carried by the response object.
				ToastHelper.showShortError(error.errmsg);
			}
			@Override
			public void onFail(User error) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(error.errmsg);
			}
		};
	}
	
	@SuppressLint("NewApi")
	protected void updateInfo(User status) {
		// The display name falls back to getUserName when getName is null or empty; e.g. name ""
		// and user name "abc" gives the title "abc 的详情".
		getSupportActionBar().setTitle(TextUtils.isEmpty(status.getName()) ? (status.getUserName() +" 的详情"):(status.getName()+" 的详情"));
		mTxtUseName.setText(TextUtils.isEmpty(status.getName()) ? status.getUserName() : status.getName());
		// Credit is applied as raw progress; how many stars it fills depends on the bar's max and
		// step size.
		mRtBar.setProgress(status.getCredit());
		loadPhoto(status.getAvatar());
		// The list is filled before the adapter is attached, so getCount already sees every event
		// class.
		mListCat.addAll(status.getEventClasses());
		
		mGridView.setAdapter(new ImageAdapter());
		
		int index=0;
		// Each event takes the next slot in mTxtTieIndexs, up to its five slots. The text is
		// "<short time> 在 【<class>】<title>".
		for (Event e : status.getEvents()) {
			if (index == mTxtTieIndexs.length) {
				break;
			}
			TextView txtView=(TextView)findViewById(mTxtTieIndexs[index]);
			String content=Utils.getShortTime(e.getDateline())+" 在 【"+e.getClassName()+"】"+e.getTitle();
			txtView.setText(content);
			index++;
		}
	}
	
	private void loadPhoto(String url){
		// A null or empty URL skips the fetch, and the avatar keeps whatever the layout shows.
		if(!TextUtils.isEmpty(url)){
			ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {
				
				@Override
				public void onSuccess(Bitmap bitmap) {
					// A null bitmap or one with zero height is ignored and leaves the current
					// avatar in place.
					if(bitmap!=null&&bitmap.getHeight()>0){
						mAvatarImageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
	
	private ResponseXListener<BaseObject> createAddFriendResponseListener() {
		return new ResponseXListener<BaseObject>() {
			@Override
			public void onSuccess(BaseObject status) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortCompleted("添加好友成功，等待对方验证中");
			}

			@Override
			public void onError(BaseObject error) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(error.errmsg);
			}
			@Override
			public void onFail(BaseObject error) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(error.errmsg);
			}
		};
	}
	
	/**
	 * One gallery cell per mListCat entry; getItem returns null, so callers must work by position,
	 * which getItemId also returns.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(FriendInfoActivity.this);
		@Override
		public int getCount() {
			return mListCat.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final AddDoingActivity.ViewHolder holder;
			// Inflates and tags a holder only when no recycled view is given; a recycled view's
			// holder is read back from its tag, so every cell must be created by this branch.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_grid_image, parent, false);
				holder = new AddDoingActivity.ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.imageCheckView = (ImageView) view.findViewById(R.id.image_check);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (AddDoingActivity.ViewHolder) view.getTag();
			}
			// The check overlay of the shared cell layout is hidden because this gallery only
			// displays.
			holder.imageCheckView.setVisibility(View.GONE);
			// The progress bar is reset and shown when loading starts and hidden when loading
			// fails or completes.
			ImageLoader.getInstance().displayImage(mListCat.get(position).getcPic(), holder.imageView,options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.progressBar.setProgress(0);
					holder.progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.progressBar.setVisibility(View.GONE);
				}
				
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current,int total) {
					// Converts bytes to a percentage, e.g. 1 of 3 gives round(33.33) = 33.
					holder.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});
			return view;
		}
	}
}
