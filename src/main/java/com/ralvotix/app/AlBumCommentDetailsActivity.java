/*
 * Shows one album post with its author header, tags, game list, picture strip, praise button and
 * comment thread, and lets the signed-in user post comments or replies to it. onCreate reads
 * string extras from the launching Intent, parsing the numeric ones with a fallback when they are
 * missing or not numbers. It then starts an asynchronous fetch of the comment list and fills the
 * header from the serialized AlbumDetail extra. Tapping a comment row stores its id and author in
 * the shared fields cid, replyId and replyname, and the Send branch of onClick reads them to
 * choose between a plain comment and a reply. After a successful post the new row is appended
 * locally and, depending on fragmentFlag, the same Comment is pushed to one of four list fragments
 * so their entry at itemId stays in step.
 */
package com.ralvotix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.ralvotix.app.bean.AlbumDetail;
import com.ralvotix.app.bean.Comment;
import com.ralvotix.app.bean.CommentList;
import com.ralvotix.app.bean.EventCat;
import com.ralvotix.app.bean.PicDetail;
import com.ralvotix.app.bean.WeekRankHome;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;
import com.ralvotix.app.utils.DBManager;
import com.ralvotix.app.utils.ImageUtil;

/**
 * The activity is the click listener for the four buttons bound in initView; every row, header and
 * praise listener is an anonymous class built in onCreate or in the send callback.
 */
@SuppressLint("NewApi")
public class AlBumCommentDetailsActivity extends SherlockFragmentActivity implements View.OnClickListener {
	private LayoutInflater mInflater;
	private Resources mRes;
	private Context mContext;
	private Button btn_conmment;
	/**
	 * Target of the next post: 0 means the post goes to the album itself, any other value is the
	 * cid of the comment being replied to. Row taps and the bottom bar set it, and the Send branch
	 * of onClick reads it.
	 */
	private int cid;
	private DBManager dbManager;
	private Button btn_return;
	private Button btn_send;
	private EditText et;
	private Button btn_getcomment;
	private ScrollView sc_container;
	/**
	 * User id of the author being replied to; copied into the appended row's reply link and into
	 * the Comment handed to list fragments. Only used while cid is non-zero.
	 */
	private int replyId;
	/**
	 * Assigned only when an AlbumDetail extra is present, so it stays null otherwise; the send
	 * callback checks for null before touching it.
	 */
	private Holder holder;
	private AlbumDetail albumDetail;
	private String shaishaiTopic;
	private String albumName;
	private Integer albumId;
	private Animation mAnim;
	/**
	 * Post id used both to fetch comments and as the target of new comments; 0 when the pid extra
	 * is absent or not a number.
	 */
	private Integer pid;
	private DisplayImageOptions options;
	/**
	 * Shared by every avatar load, so each loaded avatar is drawn cropped to a circle.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Integer uid;
	/**
	 * Picks which list fragment receives a copy of a newly posted comment: values 1 to 4 each map
	 * to one fragment, while 0 (the default) and any other value update none.
	 */
	public Integer fragmentFlag;
	/**
	 * Position of this post in the list of the fragment chosen by fragmentFlag, passed to its
	 * changeData.
	 */
	private Integer itemId;
	/**
	 * Avatar URL shown on the row appended after posting; reset to the current user's photo
	 * whenever a reply target is picked.
	 */
	private String avatarFilePath = Preferences.getInstance().getUserPhoto();
	/**
	 * Number of comment rows shown: set from the fetched list size and raised by one per
	 * successful post.
	 */
	private int commentShowedNum;
	/**
	 * Display name of the reply target, printed in the appended row as "name:"; it keeps its last
	 * value when cid goes back to 0.
	 */
	private String replyname = "";
	/**
	 * Count shown after posting. It starts from the commentNum extra (0 if absent) and grows by
	 * one per success. Example: extra "5" and two posts give the label 6, then 7.
	 */
	private Integer commentNum = -1;
	/**
	 * Controls the soft keyboard on entry: odd values show it, even values hide it. A missing or
	 * non-numeric extra becomes 1, so the keyboard shows.
	 */
	private Integer isTop;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_albumcommentdetails);
		mContext = this;
		dbManager = new DBManager(mContext);
		mInflater = LayoutInflater.from(mContext);
		mRes = mContext.getResources();
		// Pop animation for the praise icon; fill-after is off so the icon returns to its normal
		// state when the animation ends.
		mAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_praise);
		mAnim.setFillAfter(false);
		
		// Shared by avatar and picture loads: a default avatar while loading, separate drawables
		// for empty URIs and failures, with memory and disk caching.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default_avatar)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(false)
		.build();
		// Binds the input bar and buttons first, so et and btn_send exist before any row listener
		// or send callback can use them.
		initView();
		// Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
		// so each catch below also covers a missing extra and supplies a default.
		try {
			isTop = Integer.parseInt(getIntent().getStringExtra("isTop"));
		}catch(NumberFormatException e) {
			isTop = 1;
		}
		try{
			pid= Integer.parseInt(getIntent().getStringExtra("pid"));
		}catch(NumberFormatException e){
			pid= 0;
		}
		try{
			uid= Integer.parseInt(getIntent().getStringExtra("uid"));
		}catch(NumberFormatException e){
			uid= 0;
		}
		
		try{
			albumId = Integer.parseInt(getIntent().getStringExtra("albumId"));
		}catch(NumberFormatException e){
			albumId = 0;
		}
		// Plain string extras; either may be null. shaishaiTopic decides below whether the title
		// gets a coloured #topic# prefix.
		shaishaiTopic = getIntent().getStringExtra("shaishaiTopic");
		albumName = getIntent().getStringExtra("albumName");
		
		try{
			fragmentFlag = Integer.parseInt(getIntent().getStringExtra("fragmentFlag"));
		}catch(NumberFormatException e){
			fragmentFlag = 0;
		}
		
		try{
			itemId = Integer.parseInt(getIntent().getStringExtra("itemId"));
		}catch(NumberFormatException e){
			itemId = 0;
		}
		
		try{
			commentNum = Integer.parseInt(getIntent().getStringExtra("commentNum"));
		}catch(NumberFormatException e){
			commentNum = 0;
		}
		
		// Everything from the header to the picture strip is built only when this extra is
		// present; without it the screen shows just the input bar and buttons.
		albumDetail = (AlbumDetail) getIntent().getSerializableExtra("ALBUM");
		// Example: isTop 2 gives 2 % 2 == 0, so the keyboard starts hidden; isTop 1 or the default
		// starts it visible.
		if(isTop % 2 == 0){
			this.getWindow().setSoftInputMode(
	        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}else{
			// 软键盘弹出
			this.getWindow()
	        .setSoftInputMode(
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		
		if(albumDetail != null){
			// The fetch starts before holder is created further down in onCreate. The success
			// callback writes into holder, so it relies on the response being handled after
			// onCreate has assigned it.
			HttpRequest.getComment(pid, new ResponseXListener<CommentList>() {
				@Override
				public void onSuccess(CommentList t) {
					// With an empty list nothing is added and tv_comment keeps whatever text the
					// layout gave it.
					if(t.getcomments().size()>0){

						// Here the label shows the number of fetched comments, not the commentNum
						// extra.
						holder.tv_comment.setText(t.getcomments().size()+"");
						commentShowedNum = t.getcomments().size();
						for (int i = 0; i < t.getcomments().size(); i++) {
							// Copy of the loop index captured by the listeners below; each
							// listener looks the comment up in t again by this index when tapped.
							final int commentIndex = i;
							// A non-zero replyid marks a reply. Replies use the commenttwo layout
							// with an extra link to the replied-to user, while top-level comments
							// use commentone with "author:".
							if(t.getcomments().get(i).getReplyid()!=0){
								View view = LayoutInflater.from(mContext).inflate(R.layout.commenttwo, null);
								TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
								ImageView iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
								ImageLoader.getInstance().displayImage(t.getcomments().get(i).getAvatarfile(), iv_touxiang, options, animateFirstListener);
								// Both the avatar and the author name open the comment author's
								// profile.
								iv_touxiang.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, PersonInfoActivity.class);
										intent.putExtra("uid", ""+ t.getcomments().get(commentIndex).getAuthorid());
										startActivity(intent);
									}
								});
								tv_author.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, PersonInfoActivity.class);
										intent.putExtra("uid", ""+ t.getcomments().get(commentIndex).getAuthorid());
										startActivity(intent);
									}
								});
								tv_author.setText(t.getcomments().get(i).getAuthor());
								TextView tv_replyname = (TextView) view.findViewById(R.id.tv_replyname);
								// Opens the profile of the user being replied to, found through
								// replyid rather than authorid.
								tv_replyname.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, PersonInfoActivity.class);
										intent.putExtra("uid", ""+ t.getcomments().get(commentIndex).getReplyid());
										startActivity(intent);
									}
								});
								tv_replyname.setText(t.getcomments().get(i).getReplyname()+":");
								TextView tv_contnet = (TextView) view.findViewById(R.id.tv_contnet);
								tv_contnet.setText(t.getcomments().get(i).getMessage());
								// Tapping one's own comment resets the target to the album (cid
								// 0). Tapping someone else's sets cid, replyname and replyId, so
								// the next Send posts a reply. In both cases the keyboard is
								// toggled.
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(Preferences.getInstance().getUserId() == t.getcomments().get(commentIndex).getAuthorid()){
											avatarFilePath = Preferences.getInstance().getUserPhoto();
											et.setHint("评论:");
											cid = 0;
										}else{
											// Records an analytics event each time a reply target
											// is picked from another user's comment.
											TCAgent.onEvent(mContext, "Reply");
											avatarFilePath = Preferences.getInstance().getUserPhoto();
											et.setHint("回复"+t.getcomments().get(commentIndex).getAuthor()+":");
											replyname = t.getcomments().get(commentIndex).getAuthor();
									        cid = t.getcomments().get(commentIndex).getCid(); // 回复评论的id
									        replyId = t.getcomments().get(commentIndex).getAuthorid();
										}
										// toggleSoftInput flips the keyboard state, so tapping
										// again while it is open closes it.
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
										imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									}
								});
								// Same handler as on the row, set on the message text too so that
								// taps on the text also pick the reply target.
								tv_contnet.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(Preferences.getInstance().getUserId() == t.getcomments().get(commentIndex).getAuthorid()){
											avatarFilePath = Preferences.getInstance().getUserPhoto();
											et.setHint("评论:");
											cid = 0;
										}else{
											TCAgent.onEvent(mContext, "Reply");
											avatarFilePath = Preferences.getInstance().getUserPhoto();
											et.setHint("回复"+t.getcomments().get(commentIndex).getAuthor()+":");
											replyname = t.getcomments().get(commentIndex).getAuthor();
									        cid = t.getcomments().get(commentIndex).getCid(); // 回复评论的id
									        replyId = t.getcomments().get(commentIndex).getAuthorid();
										}
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
										imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									}
								});
								// Rows are appended in list order below the post.
								holder.layout_comment_content.addView(view);
					        }else{
					        	// Top-level comment: a single author name followed by a colon,
					        	// with no reply link.
					        	View view = LayoutInflater.from(mContext).inflate(R.layout.commentone, null);
					        	TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
					        	tv_author.setText(t.getcomments().get(i).getAuthor()+":");
					        	ImageView iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
					        	ImageLoader.getInstance().displayImage(t.getcomments().get(i).getAvatarfile(), iv_touxiang, options, animateFirstListener);
					        	iv_touxiang.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, PersonInfoActivity.class);
										intent.putExtra("uid", ""+ t.getcomments().get(commentIndex).getAuthorid());
										startActivity(intent);
									}
								});
					        	tv_author.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, PersonInfoActivity.class);
										intent.putExtra("uid", ""+ t.getcomments().get(commentIndex).getAuthorid());
										startActivity(intent);
									}
								});
					        	TextView tv_contnet = (TextView) view.findViewById(R.id.tv_contnet);
					        	tv_contnet.setText(t.getcomments().get(i).getMessage());
					        	// Same rule as for reply rows: one's own comment targets the
					        	// album, anyone else's becomes the reply target.
					        	view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(Preferences.getInstance().getUserId() == t.getcomments().get(commentIndex).getAuthorid()){
											avatarFilePath = Preferences.getInstance().getUserPhoto();
											et.setHint("评论:");
											cid = 0;
										}else{
											TCAgent.onEvent(mContext, "Reply");
											avatarFilePath = Preferences.getInstance().getUserPhoto();
											et.setHint("回复"+t.getcomments().get(commentIndex).getAuthor()+":");
											replyname = t.getcomments().get(commentIndex).getAuthor();
									        cid = t.getcomments().get(commentIndex).getCid(); // 回复评论的id
									        replyId = t.getcomments().get(commentIndex).getAuthorid();
										}
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
										imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									}
								});
					        	tv_contnet.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(Preferences.getInstance().getUserId() == t.getcomments().get(commentIndex).getAuthorid()){
											avatarFilePath = Preferences.getInstance().getUserPhoto();
											et.setHint("评论:");
											cid = 0;
										}else{
											TCAgent.onEvent(mContext, "Reply");
											avatarFilePath = Preferences.getInstance().getUserPhoto();
											et.setHint("回复"+t.getcomments().get(commentIndex).getAuthor()+":");
											replyname = t.getcomments().get(commentIndex).getAuthor();
									        cid = t.getcomments().get(commentIndex).getCid(); // 回复评论的id
									        replyId = t.getcomments().get(commentIndex).getAuthorid();
										}
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
										imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									}
								});
					        	holder.layout_comment_content.addView(view);
					        }
						}
					}
				}

				// Errors and failures leave the thread empty and show no message.
				@Override
				public void onError(CommentList t) {
				}
				@Override
				public void onFail(CommentList t) {
				}
			});
			
			// Holder is a plain bag of header view references, filled once here and shared by the
			// listeners and the send callback.
			holder = new Holder();
			holder.layout_top = (RelativeLayout) findViewById(R.id.layout_top);
			// The header opens the profile for the uid extra, which is 0 when that extra was
			// missing or not a number.
			holder.layout_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PersonInfoActivity.class);
					intent.putExtra("uid", String.valueOf(uid));
					startActivity(intent);
				}
			});
			holder.iv_guild_icon = (ImageView) findViewById(R.id.iv_guild_icon);
			holder.sex_icon = (ImageView) findViewById(R.id.sex_icon);
			holder.tv_dateline = (TextView) findViewById(R.id.tv_dateline);
			holder.tv_guild_name = (TextView) findViewById(R.id.tv_guild_name);
			holder.layout_tags = (LinearLayout) findViewById(R.id.layout_tags);
			holder.layout_games = (LinearLayout) findViewById(R.id.layout_games);
			holder.layout_comment_content = (LinearLayout) findViewById(R.id.layout_comment_content);
			// Tapping the comment area toggles the keyboard.
			holder.layout_comment_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			holder.custom_layout_view = (LinearLayout) findViewById(R.id.custom_layout_view);
			holder.txt_topic = (TextView) findViewById(R.id.txt_topic);
			
			// The literal text "null" counts as no topic. Example: topic "cat" becomes "#cat#"
			// with len 5, so the span covers characters 0 to 4 and albumName follows in the normal
			// style.
			if (shaishaiTopic != null && !shaishaiTopic.equals("") && !shaishaiTopic.equals("null")) {
				String sstopic = "#" + shaishaiTopic + "#";
				int len = sstopic.length();
				SpannableStringBuilder builder = new SpannableStringBuilder(sstopic+albumName);
				// The span only recolours the topic. LinkMovementMethod is set so the span
				// receives touches.
				TextViewURLSpan myURLSpan = new TextViewURLSpan();
				builder.setSpan(myURLSpan, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.txt_topic.setMovementMethod(LinkMovementMethod.getInstance());
				holder.txt_topic.setText(builder);
			} else {
				holder.txt_topic.setText(albumName);
			}
			
			holder.txt_praise = (TextView) findViewById(R.id.txt_praise);
			holder.tv_comment = (TextView) findViewById(R.id.tv_comment);
			holder.img_praise = (ImageView) findViewById(R.id.img_praise);
			holder.iv_comment = (ImageView) findViewById(R.id.iv_comment);
			
			holder.layout_praise = (RelativeLayout) findViewById(R.id.layout_praise);
			holder.layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
			holder.layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
			
			// 1 means the current user already praised this album, shown with the pink icon and
			// background; any other value shows the gray state.
			int flagPraise = albumDetail.getIsalbumclick();
			if(flagPraise == 1) {
				holder.txt_praise.setTextColor(mRes.getColor(R.color.color_light_fen));
				holder.img_praise.setImageResource(R.drawable.ic_praise_selected);
				holder.layout_praise.setBackgroundResource(R.drawable.tag_circled_fen);
			}else {
				holder.txt_praise.setTextColor(mRes.getColor(R.color.color_s_light));
				holder.img_praise.setImageResource(R.drawable.ic_praise_normal);
				holder.layout_praise.setBackgroundResource(R.drawable.tag_circle_gray);
			}
			// A count of 0 or less shows as empty text rather than "0".
			int size = albumDetail.getAlbumClick();
			if(size > 0) {
				holder.txt_praise.setText(String.valueOf(size));
			}else {
				holder.txt_praise.setText("");
			}
			
			// The bottom bar also sets the hint, without the trailing colon used by row taps, and
			// toggles the keyboard.
			holder.layout_bottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 回复专辑的id为0(单指专辑)，回复专辑评论的id为cid
					cid = 0;
					et.setHint("评论");
					avatarFilePath = Preferences.getInstance().getUserPhoto();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			// Praise is one-way: after the first tap the flag is 1, and later taps only show a
			// toast.
			holder.layout_praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TCAgent.onEvent(mContext, "feed_zan_ck");
					if(albumDetail.getIsalbumclick() == 1) {
						Toast.makeText(mContext, R.string.str_txt_praised_tip, Toast.LENGTH_LONG).show();
					}else {
						// The view and the in-memory AlbumDetail change before the request is
						// sent. The request passes a null listener, so no callback handles its
						// response. Example: a count of 7 shows 8 at once.
						holder.txt_praise.setTextColor(mRes.getColor(R.color.color_light_fen));
						holder.img_praise.setImageResource(R.drawable.ic_praise_selected);
						holder.layout_praise.setBackgroundResource(R.drawable.tag_circled_fen);
						int size = albumDetail.getAlbumClick();
						size += 1;
						albumDetail.setIsalbumclick(1);
						albumDetail.setAlbumClick(size);
						holder.txt_praise.setText(String.valueOf(size));
						showPraiseAnimation(holder.img_praise);
						HttpRequest.executePraiseFeed(albumDetail.getAlbumId(), null);
					}
				}
			});
			
			// Clearing first means the containers hold only this album's tags and games.
			holder.layout_tags.removeAllViews();
			holder.layout_games.removeAllViews();
			holder.txt_topic.setMovementMethod(LinkMovementMethod.getInstance());
			holder.tv_guild_name.setText(albumDetail.getUserinfo().getName());
			// Utils.getShortTime turns the post time into the short text shown in the header.
			String times = Utils.getShortTime(albumDetail.getDateLine());
			holder.tv_dateline.setText(times);
			// Sex 0 clears the icon, and 1 and 2 pick the male or female drawable; any other value
			// leaves the icon from the layout.
			if(albumDetail.getUserinfo().getSex() == 0) {
				holder.sex_icon.setImageBitmap(null);
			}else if(albumDetail.getUserinfo().getSex() == 1) {
				holder.sex_icon.setImageResource(R.drawable.zhuye_man);
			}
			else if(albumDetail.getUserinfo().getSex() == 2) {
				holder.sex_icon.setImageResource(R.drawable.zhuye_woman);
			}
			// Without an avatar URL, the default avatar is decoded and rounded here with a radius
			// of half its width, matching the circle drawn for loaded avatars.
			if(!TextUtils.isEmpty(albumDetail.getUserinfo().getAvatarfile())){
				ImageLoader.getInstance().displayImage(albumDetail.getUserinfo().getAvatarfile(), holder.iv_guild_icon, options, animateFirstListener);
			} else {
				Bitmap defaultBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_default_avatar);
				holder.iv_guild_icon.setImageBitmap(ImageUtil.round(defaultBmp, defaultBmp.getWidth(), defaultBmp.getHeight(), defaultBmp.getWidth()/2, true));
			}
			
			LinearLayout.LayoutParams paramsTag = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsTag.rightMargin = 10;
			if(albumDetail.getUserinfo().getTags() != null) {
				// The literal text "null" and any "&" are removed, and the rest is split on '#'.
				// Example: "a#b##c" gives [a, b, "", c]; the loop stops at the empty entry, so a
				// and b are shown. A leading '#' yields an empty first entry and no tags.
				String[] tagArray = albumDetail.getUserinfo().getTags().replaceAll("null", "").replaceAll("&", "").split("#");
				// Tags are shown until the first empty entry
				for(int index = 0; index < tagArray.length && !TextUtils.isEmpty(tagArray[index]); index++) {
						
						Log.d("appdebug", " 1111111111 "+albumDetail.getUserinfo().getTags());
						View view = mInflater.inflate(R.layout.view_new_tag_text, null);
						TextView txtView = (TextView) view.findViewById(R.id.txt_view_tag_text);
						txtView.setTextColor(mContext.getResources().getColor(R.color.white));
						// Backgrounds cycle by position: blue, then pink or orange, then orange.
						switch(index % 3) {
	                	case 0:
	                		txtView.setBackgroundResource(R.drawable.tag_circle_blue);
	                		break;
	                	case 1:
	                		// At positions 1, 4, 7 and so on, the background is pink when
	                		// tagArray[1] occurs inside this fixed phrase list, and orange
	                		// otherwise.
	                		String tag2 = "有送必回,长期稳定,满级助跑,送钻送Q币";
	                		if(tag2.contains(tagArray[1])){
	                			txtView.setBackgroundResource(R.drawable.tag_circle_fen);
	                		}else{
	                			txtView.setBackgroundResource(R.drawable.tag_circle_orange);
	                		}
	                		break;
	                	case 2:
	                		txtView.setBackgroundResource(R.drawable.tag_circle_orange);
	                		break;
	                	}
						txtView.setText(tagArray[index]);
						holder.layout_tags.addView(view, paramsTag);
				}
			}
			
			// Event ids are separated by commas. Empty entries are skipped and each id is looked
			// up in the local database. A game row is added only when the lookup finds an entry
			// with a picture set, though only its name is displayed.
			String[] events = albumDetail.getUserinfo().getEvents().split(",");
			if(events != null) {
				for(int index = 0; index < events.length; index++) {
					if(!"".equals(events[index])) {
						View view = mInflater.inflate(R.layout.view_new_game_info, null);
						TextView txtView = (TextView) view.findViewById(R.id.txt_view_game_text);
						EventCat cat = dbManager.queryIndex(events[index]);
						if(cat != null && !TextUtils.isEmpty(cat.getcPic())) {
							txtView.setText(cat.getcName());
							holder.layout_games.addView(view);
						}
					}
				}
			}
			
			// One thumbnail per picture: getPicNum gives the count, and getPicList must hold at
			// least that many items.
			holder.custom_layout_view.removeAllViews();
			int mSize = albumDetail.getPicNum(); 
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 10;
			for(int index = 0; index < mSize; index++) {
				View view = mInflater.inflate(R.layout.new_img_view, null);
				final ImageView imgView = (ImageView) view.findViewById(R.id.imgview_item);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String pic = albumDetail.getPicList().get(index).getPic();
				
					// Loaded at a 160x160 target size. The bitmap is set as is, without the
					// rounding applied to avatars.
					ImageLoader.getInstance().loadImage(pic,new ImageSize(160, 160),options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(
										String imageUri, View loadedView,
										Bitmap loadedImage) {
									imgView.setImageBitmap(loadedImage);
								}
							});
				holder.custom_layout_view.addView(view, params);
				// The index is passed as ID so the big-picture screen opens on the tapped picture,
				// along with the album and its praise state.
				final int id = index;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TCAgent.onEvent(mContext, "feed_shai_ck");
						Intent intent = new Intent(mContext, ShowBigPicActivity.class);
						intent.putExtra("ID", id);
						intent.putExtra("data", albumDetail);
						intent.putExtra("albumid", albumDetail.getAlbumId());
						intent.putExtra("clicknum", albumDetail.getAlbumClick());
						intent.putExtra("ispraise", albumDetail.getIsalbumclick());
						mContext.startActivity(intent);
						// Slide-in transition for the big-picture screen.
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Any finger movement, including scrolling the thread, hides the keyboard. The event is still
	 * passed on, so scrolling keeps working.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	switch(ev.getAction()){
    	case MotionEvent.ACTION_MOVE:
    		// peekDecorView returns null while the window has no decor view, and then there is no
    		// window token to hide the keyboard from.
    		View view = getWindow().peekDecorView();
    		if(view != null){
    			InputMethodManager inputmanger=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
    		}
    		break;
    	}
    	return super.dispatchTouchEvent(ev);
    }
	
	/**
	 * Binds the input bar and the four buttons handled in onClick; must run after setContentView,
	 * because the views come from that layout.
	 */
	private void initView() {
		btn_conmment = (Button) findViewById(R.id.btn_conmment);
		btn_conmment.setOnClickListener(this);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		et = (EditText) findViewById(R.id.et);
		btn_getcomment = (Button) findViewById(R.id.btn_getcomment);
		btn_getcomment.setOnClickListener(this);
		sc_container = (ScrollView) findViewById(R.id.sc_container);
	}
	
	/**
	 * Back on key down finishes the activity and reports the key as consumed; any other key goes
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bval = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			bval = true;
		} else {
			bval = super.onKeyDown(keyCode, event);
		}
		return bval;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_return:
			finish();
			break;
		// This button only toggles the keyboard; it does not change the reply target.
		case R.id.btn_conmment:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// Fetches the comments again but only shows a toast with the outcome; the thread is not
		// redrawn.
		case R.id.btn_getcomment:
			HttpRequest.getComment(pid, new ResponseXListener<CommentList>() {
				@Override
				public void onSuccess(CommentList t) {
					Toast.makeText(mContext, "获取评论成功", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(CommentList t) {
					Toast.makeText(mContext, "获取评论onError", Toast.LENGTH_LONG).show();
				}
				@Override
				public void onFail(CommentList t) {
					Toast.makeText(mContext, "获取评论onFail", Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.btn_send:
			// Disabled until the request ends or the message is rejected, so repeated taps cannot
			// send the same text twice; each branch below enables it again.
			btn_send.setClickable(false);
			// The analytics event is recorded on every tap, even when the text is then rejected as
			// empty.
			TCAgent.onEvent(mContext, "Comment");
			final String message = et.getText().toString();
			// Empty text is rejected with a toast and no request is made. Whitespace-only text is
			// still sent.
			if(message!=null&&!message.equals("")){
				// cid 0 posts to the album; any other cid posts a reply to that comment.
				HttpRequest.comment(cid, pid, message, new ResponseXListener<WeekRankHome>() {
					@Override
					public void onSuccess(WeekRankHome t) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						Toast.makeText(mContext, "评论成功", Toast.LENGTH_LONG).show();
						// Scrolls to the bottom, where the new row is appended.
						sc_container.fullScroll(View.FOCUS_DOWN);
						// Unlike the fetch, this count follows the commentNum extra rather than
						// the fetched list size.
						commentNum += 1;
						commentShowedNum++;
						// holder is null when the activity had no AlbumDetail extra, and then only
						// the count fields change.
						if(holder != null) holder.tv_comment.setText(String.valueOf(commentNum));
						// cid, replyname, replyId, avatarFilePath and the text in et are all read
						// when the response arrives, not when Send was tapped. If the user picks
						// another reply target before the response, the new row takes the newer
						// values.
						if(cid!=0){
							View view = LayoutInflater.from(mContext).inflate(R.layout.commenttwo, null);
							TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
							tv_author.setText(Preferences.getInstance().getUserNickName());
							ImageView iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
							ImageLoader.getInstance().displayImage(avatarFilePath, iv_touxiang, options, animateFirstListener);
							iv_touxiang.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, PersonInfoActivity.class);
									intent.putExtra("uid", ""+ Preferences.getInstance().getUserId());
									startActivity(intent);
								}
							});
							tv_author.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, PersonInfoActivity.class);
									intent.putExtra("uid", ""+ Preferences.getInstance().getUserId());
									startActivity(intent);
								}
							});
							TextView tv_replyname = (TextView) view.findViewById(R.id.tv_replyname);
							tv_replyname.setText(replyname+":");
							// replyId is copied so that this row's name link keeps its own target
							// even if a later tap changes the field.
							final int rowReplyId = replyId;
							tv_replyname.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, PersonInfoActivity.class);
									intent.putExtra("uid", ""+ rowReplyId);
									startActivity(intent);
								}
							});
							TextView tv_contnet = (TextView) view.findViewById(R.id.tv_contnet);
							// Read before et is cleared at the end of onSuccess; clearing it first
							// would leave the new row empty.
							tv_contnet.setText(et.getText().toString());
							// Tapping one's own new reply row switches the next post back to the
							// album.
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									et.setHint("评论:");
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									cid = 0;
								}
							});
							tv_contnet.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									et.setHint("评论:");
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									cid = 0;
								}
							});
							if(holder != null) holder.layout_comment_content.addView(view);
							// The Comment sent to list fragments for a reply carries the reply
							// name and id; the top-level copies further down leave them unset.
							if(fragmentFlag == 1){
								Comment comment = new Comment();
								comment.setAuthor(Preferences.getInstance().getUserNickName());
								comment.setAuthorid(Preferences.getInstance().getUserId());
								comment.setReplyname(replyname);
								comment.setReplyid(replyId);
								comment.setAvatarfile(avatarFilePath);
								comment.setMessage(et.getText().toString());
								ShaiShaiRemenFragment.changeData(itemId, comment);
							}
							if(fragmentFlag == 2){
								Comment comment = new Comment();
								comment.setAuthor(Preferences.getInstance().getUserNickName());
								comment.setAuthorid(Preferences.getInstance().getUserId());
								comment.setReplyname(replyname);
								comment.setReplyid(replyId);
								comment.setAvatarfile(avatarFilePath);
								comment.setMessage(et.getText().toString());
								ShaishaizuixinFragment.changeData(itemId, comment);
							}
							if(fragmentFlag == 3){
								Comment comment = new Comment();
								comment.setAuthor(Preferences.getInstance().getUserNickName());
								comment.setAuthorid(Preferences.getInstance().getUserId());
								comment.setReplyname(replyname);
								comment.setReplyid(replyId);
								comment.setAvatarfile(avatarFilePath);
								comment.setMessage(et.getText().toString());
								FriendsTrendsFragment.changeData(itemId, comment);
							}
							if(fragmentFlag == 4){
								Comment comment = new Comment();
								comment.setAuthor(Preferences.getInstance().getUserNickName());
								comment.setAuthorid(Preferences.getInstance().getUserId());
								comment.setReplyname(replyname);
								comment.setReplyid(replyId);
								comment.setAvatarfile(avatarFilePath);
								comment.setMessage(et.getText().toString());
								SameGameTrendsFragment.changeData(itemId, comment);
							}
						}else{
							// Top-level row: the user's nickname with a colon and no reply link.
							View view = LayoutInflater.from(mContext).inflate(R.layout.commentone, null);
							TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
							tv_author.setText(Preferences.getInstance().getUserNickName()+":");
							ImageView iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
							ImageLoader.getInstance().displayImage(avatarFilePath, iv_touxiang, options, animateFirstListener);
							iv_touxiang.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, PersonInfoActivity.class);
									intent.putExtra("uid", ""+ Preferences.getInstance().getUserId());
									startActivity(intent);
								}
							});
							tv_author.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, PersonInfoActivity.class);
									intent.putExtra("uid", ""+ Preferences.getInstance().getUserId());
									startActivity(intent);
								}
							});
							TextView tv_contnet = (TextView) view.findViewById(R.id.tv_contnet);
							tv_contnet.setText(et.getText().toString());
							// Unlike the reply row, this tap only resets the hint and toggles the
							// keyboard; cid is left unchanged.
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									et.setHint("评论:");
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}
							});
							tv_contnet.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									et.setHint("评论:");
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}
							});
							if(holder != null) holder.layout_comment_content.addView(view);
							if(fragmentFlag == 1){
								Comment comment = new Comment();
								comment.setAuthor(Preferences.getInstance().getUserNickName());
								comment.setAuthorid(Preferences.getInstance().getUserId());
								comment.setAvatarfile(avatarFilePath);
								comment.setMessage(et.getText().toString());
								ShaiShaiRemenFragment.changeData(itemId, comment);
							}
							if(fragmentFlag == 2){
								Comment comment = new Comment();
								comment.setAuthor(Preferences.getInstance().getUserNickName());
								comment.setAuthorid(Preferences.getInstance().getUserId());
								comment.setAvatarfile(avatarFilePath);
								comment.setMessage(et.getText().toString());
								ShaishaizuixinFragment.changeData(itemId, comment);
							}
							if(fragmentFlag == 3){
								Comment comment = new Comment();
								comment.setAuthor(Preferences.getInstance().getUserNickName());
								comment.setAuthorid(Preferences.getInstance().getUserId());
								comment.setAvatarfile(avatarFilePath);
								comment.setMessage(et.getText().toString());
								FriendsTrendsFragment.changeData(itemId, comment);
							}
							if(fragmentFlag == 4){
								Comment comment = new Comment();
								comment.setAuthor(Preferences.getInstance().getUserNickName());
								comment.setAuthorid(Preferences.getInstance().getUserId());
								comment.setAvatarfile(avatarFilePath);
								comment.setMessage(et.getText().toString());
								SameGameTrendsFragment.changeData(itemId, comment);
							}
						}
						// Cleared only after every read of the text above.
						et.setText("");
						btn_send.setClickable(true);
					}
					// Both failure paths keep the typed text, so it can be sent again.
					@Override
					public void onError(WeekRankHome t) {
						btn_send.setClickable(true);
						Toast.makeText(mContext, "亲，请检查您的网络设置", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onFail(WeekRankHome t) {
						btn_send.setClickable(true);
						Toast.makeText(mContext, "评论onFail", Toast.LENGTH_LONG).show();
					}
				});
			}else{
				Toast.makeText(mContext, "不能发送空消息", Toast.LENGTH_LONG).show();
				btn_send.setClickable(true);
			}
			break;
		}
	}
	
	/**
	 * Re-lays out and redraws the parent, and raises the icon above its siblings in drawing order
	 * so the animation draws over them.
	 */
	private void showPraiseAnimation(View v) {
		View view = (View) v.getParent();
		view.requestLayout();
		view.invalidate();
		v.bringToFront();
		v.startAnimation(mAnim);
	}
	
	/**
	 * Static, so it holds no reference to the activity. Each non-null loaded avatar is rounded
	 * with a radius of half its width; a null bitmap leaves the placeholder in place.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(ImageUtil.round(loadedImage, loadedImage.getWidth(), loadedImage.getHeight(), loadedImage.getWidth()/2, true));
			}
		}
	}
	
	/**
	 * Inner class holding the header views, so the listeners built in onCreate and the send
	 * callback reach the same instances.
	 */
	class Holder {
		RelativeLayout layout_top;
		ImageView iv_guild_icon, sex_icon;
		TextView tv_guild_name, tv_dateline, txt_desc, txt_topic;
		LinearLayout layout_games, layout_tags;
		LinearLayout layout_comment_content;
		LinearLayout custom_layout_view;
		TextView txt_praise;
		TextView tv_comment;
		ImageView img_praise;
		ImageView iv_comment;
		RelativeLayout layout_praise;
		RelativeLayout layout_comment;
		RelativeLayout layout_bottom;
	}
	
	/**
	 * Styles only the topic prefix: the colour comes from a resource and the underline is removed,
	 * and tapping it does nothing.
	 */
	private class TextViewURLSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.color_sname));
            ds.setUnderlineText(false);
        }
    }
}
