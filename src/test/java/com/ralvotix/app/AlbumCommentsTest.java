/*
 * Robolectric tests of the album detail screen against the local server that ServerRule provides.
 * Each test opens an album the way a row click in its list screen does, waits for the views that
 * server replies fill in, then checks texts, drawables, started intents and what the server
 * stored. The helpers flatten view trees into text lists, and Got turns a listener callback into a
 * blocking wait. User 1 is signed in before each test, so new comments and praise are made by that
 * user.
 */
package com.ralvotix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static com.ralvotix.app.EventScreensTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvotix.app.bean.AlbumDetail;
import com.ralvotix.app.bean.AlbumList;
import com.ralvotix.app.bean.Comment;
import com.ralvotix.app.bean.CommentList;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumCommentsTest {
	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * The list activity from the last topicAlbum or taskAlbum call; tests read its list again
	 * after the detail screen has changed data.
	 */
	private Activity mList;

	/**
	 * Records whichever callback fires; await polls until a value is present, so a callback that
	 * passes null leaves it waiting.
	 */
	static class Got<T> implements ResponseXListener<T> {
		T t;

		public void onSuccess(T x) {
			t = x;
		}

		public void onError(T x) {
			t = x;
		}

		public void onFail(T x) {
			t = x;
		}

		T await() {
			ServerRule.await(() -> t != null);
			return t;
		}
	}

	/**
	 * Runs before each test; the nickname set here is the name the expectations below show on the
	 * user's own comments.
	 */
	@Before
	public void signIn() {
		Preferences.getInstance().setUserId(1);
		Preferences.getInstance().setUserNickName("阿强");
	}

	/** Row row of topic 1's albums, opened as the banner action "ShaiShaiTopicActivity?sid=1" does. */
	private AlBumCommentDetailsActivity topicAlbum(int row) {
		// sid is a static field read by the topic screen, set before building so it lists topic 1;
		// taskAlbum sets it back to 0.
		ShaiShaiTopicActivity.sid = 1;
		mList = Robolectric.buildActivity(ShaiShaiTopicActivity.class, new Intent().putExtra("titile", "晒晒话题")).setup().get();
		return open(row);
	}

	/** Row row of the albums of welfare task 23, opened as WelfareFragment.targetTaskAlbum does. */
	private AlBumCommentDetailsActivity taskAlbum(int row) {
		ShaiShaiTopicActivity.sid = 0;
		mList = Robolectric.buildActivity(TaskAlbumActivity.class,
				new Intent().putExtra("albumType", "1").putExtra("moneyTypeId", "23")).setup().get();
		return open(row);
	}

	private AlBumCommentDetailsActivity open(int row) {
		ListView lv = (ListView) mList.findViewById(android.R.id.list);
		// Rows arrive from the server, so wait until the row exists; the click starts the detail
		// activity, and its intent is then built into a real activity.
		ServerRule.await(() -> lv.getCount() > row);
		lv.performItemClick(null, row, row);
		return Robolectric.buildActivity(AlBumCommentDetailsActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
	}

	/**
	 * Depth-first, each parent before its children, giving a string like "[a, b]"; the expected
	 * strings depend on this order.
	 */
	private static String texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static ViewGroup comments(Activity a) {
		return (ViewGroup) a.findViewById(R.id.layout_comment_content);
	}

	private static int[] backgrounds(ViewGroup tags) {
		int[] ids = new int[tags.getChildCount()];
		for (int i = 0; i < ids.length; i++) {
			// getCreatedFromResId gives the drawable resource the tag background came from, so tag
			// colours are compared by resource id.
			ids[i] = shadowOf(tags.getChildAt(i).findViewById(R.id.txt_view_tag_text).getBackground()).getCreatedFromResId();
		}
		return ids;
	}

	private static List<Comment> serverComments(int pid) {
		Got<CommentList> got = new Got<CommentList>();
		HttpRequest.getComment(pid, got);
		return got.await().getcomments();
	}

	private static void send(Activity a, String message) {
		// The row count is read before sending so the wait ends only when the server reply has
		// added a row.
		int rows = comments(a).getChildCount();
		((TextView) a.findViewById(R.id.et)).setText(message);
		a.findViewById(R.id.btn_send).performClick();
		ServerRule.await(() -> comments(a).getChildCount() > rows);
	}

	@Test
	public void albumShowsItsAuthorTagsGamesPicturesPraiseAndComments() {
		AlBumCommentDetailsActivity a = topicAlbum(0);
		assertEquals("晒晒话题", text(mList, R.id.title_name));
		// Comments load after the album itself, so the test waits for both rows before reading
		// anything.
		ServerRule.await(() -> comments(a).getChildCount() == 2);
		assertEquals("小美", text(a, R.id.tv_guild_name));
		assertEquals(Utils.getShortTime(1714700000), text(a, R.id.tv_dateline));
		assertEquals(R.drawable.zhuye_woman, shadowOf(((ImageView) a.findViewById(R.id.sex_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("[满级助跑, 送钻送Q币, 夜猫子]", texts(a.findViewById(R.id.layout_tags)));
		assertArrayEquals(new int[] { R.drawable.tag_circle_blue, R.drawable.tag_circle_fen, R.drawable.tag_circle_orange },
				backgrounds((ViewGroup) a.findViewById(R.id.layout_tags)));
		assertEquals("[消除乐园]", texts(a.findViewById(R.id.layout_games)));
		assertEquals("#晒出你的战绩#今天五连胜", text(a, R.id.txt_topic));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.custom_layout_view)).getChildCount());
		assertEquals("2", text(a, R.id.txt_praise));
		// A reply row flattens to the replier, " 回复 ", the replied-to name with a colon, then the
		// message, as the second comment shows.
		assertEquals("[阿强:, 截图好清楚, 小美,  回复 , 阿强:, 谢谢，一起玩呀]", texts(comments(a)));

		// The same test then opens the first album of a welfare task, a second data set with one
		// comment.
		AlBumCommentDetailsActivity task = taskAlbum(0);
		ServerRule.await(() -> comments(task).getChildCount() == 1);
		assertEquals("阿强", text(task, R.id.tv_guild_name));
		assertEquals("[英雄对战, 飞车竞速]", texts(task.findViewById(R.id.layout_games)));
		assertEquals("[老王:, 这关我也过了]", texts(comments(task)));
	}

	@Test
	public void praiseCountsOnceOnScreenAndOnTheServer() {
		AlBumCommentDetailsActivity a = topicAlbum(1);
		// An empty praise text stands for zero; one click shows 1 at once, before the server
		// reply.
		assertEquals("", text(a, R.id.txt_praise));
		a.findViewById(R.id.layout_praise).performClick();
		assertEquals("1", text(a, R.id.txt_praise));
		assertEquals(a.getResources().getColor(R.color.color_light_fen), ((TextView) a.findViewById(R.id.txt_praise)).getCurrentTextColor());
		// The server count is checked through a fresh album list request, polled until it reaches
		// 1.
		ServerRule.await(() -> serverAlbums().get(1).getAlbumClick() == 1);
		// The second click is refused with a toast, and the count stays 1 on screen and on the
		// server.
		a.findViewById(R.id.layout_praise).performClick();
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(a, R.id.txt_praise));
		AlbumDetail album = serverAlbums().get(1);
		assertEquals(1, album.getAlbumClick());
		assertEquals(1, album.getIsalbumclick());
	}

	private static List<AlbumDetail> serverAlbums() {
		Got<AlbumList> got = new Got<AlbumList>();
		HttpRequest.getAlbumList(1, null, null, got);
		return got.await().getAlbums();
	}

	@Test
	public void commentAndReplyAreAddedCountedAndStored() {
		AlBumCommentDetailsActivity a = taskAlbum(0);
		ServerRule.await(() -> comments(a).getChildCount() == 1);
		// Sending with an empty field only shows a toast and adds no row.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());

		send(a, "谢谢");
		assertEquals("[阿强:, 谢谢]", texts(comments(a).getChildAt(1)));
		// Tapping another user's comment turns the hint into a reply to that user; the stored
		// reply then carries replyid 3 and that user's name.
		comments(a).getChildAt(0).performClick();
		assertEquals("回复老王:", ((TextView) a.findViewById(R.id.et)).getHint().toString());
		send(a, "一起玩");
		assertEquals("[阿强,  回复 , 老王:, 一起玩]", texts(comments(a).getChildAt(2)));
		assertEquals("3", text(a, R.id.tv_comment));

		// Pid 2 is the task album opened above; it now holds the old comment, the plain one and
		// the reply.
		List<Comment> stored = serverComments(2);
		assertEquals(3, stored.size());
		// A plain comment is stored with replyid 0.
		assertEquals(0, stored.get(1).getReplyid());
		assertEquals("一起玩", stored.get(2).getMessage());
		assertEquals(3, stored.get(2).getReplyid());
		assertEquals("老王", stored.get(2).getReplyname());
		ListView lv = (ListView) mList.findViewById(android.R.id.list);
		// A list row built fresh by the adapter shows comment count 3, so the detail screen
		// updated the list's data and not only its own views.
		assertEquals("[阿强, 我的游戏截图, 1张图  赞 0  评论 3]", texts(lv.getAdapter().getView(0, null, lv)));

		// An activity opened with nothing but a pid string still sends; success shows only as a
		// toast, so the test waits for that toast and then finds a fourth comment on the server.
		AlBumCommentDetailsActivity bare = Robolectric.buildActivity(AlBumCommentDetailsActivity.class, new Intent().putExtra("pid", "2")).setup().get();
		((TextView) bare.findViewById(R.id.et)).setText("好图");
		bare.findViewById(R.id.btn_send).performClick();
		ServerRule.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("好图", serverComments(2).get(3).getMessage());
	}

	@Test
	public void pictureOpensTheBigPicturesAndAnAuthorTheProfile() {
		AlBumCommentDetailsActivity a = topicAlbum(0);
		((ViewGroup) a.findViewById(R.id.custom_layout_view)).getChildAt(1).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowBigPicActivity.class.getName(), intent.getComponent().getClassName());
		ShowBigPicActivity big = Robolectric.buildActivity(ShowBigPicActivity.class, intent).setup().get();
		// Clicking the second picture opens the big picture pager at index 1, titled "2/2".
		assertEquals(1, ((ViewPager) big.findViewById(R.id.vp_big_pic)).getCurrentItem());
		assertEquals("2/2", text(big, R.id.title_name));

		// Tapping the author block opens the profile with the author's uid as a string; tapping a
		// name in a comment opens that commenter's profile.
		a.findViewById(R.id.layout_top).performClick();
		intent = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("uid"));
		ServerRule.await(() -> comments(a).getChildCount() == 2);
		comments(a).getChildAt(1).findViewById(R.id.tv_replyname).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
	}

	/** An album as the list hands it, with its user's tags and games. */
	private static AlBumCommentDetailsActivity album(String tags, String events) {
		// The JSON uses unquoted names and single quotes, and tags and events are pasted straight
		// into it, so the strings passed in must not contain a single quote.
		AlbumDetail album = new Gson().fromJson("{picList: [], userinfo: {name: '小美', tags: '" + tags + "', events: '" + events + "'}}", AlbumDetail.class);
		return Robolectric.buildActivity(AlBumCommentDetailsActivity.class, new Intent().putExtra("ALBUM", album)).setup().get();
	}

	@Test
	public void tagsSplitAtHashesStopAtAnEmptyOneAndTakeTurnsInColour() {
		// Per the assertions: "&" is removed from a tag, a "null" tag ends the list, and in the
		// game ids the empty entry and 9 add nothing, leaving only game 2.
		AlBumCommentDetailsActivity a = album("甲&乙#null#丙", "2,,9");
		assertEquals("[甲乙]", texts(a.findViewById(R.id.layout_tags)));
		assertEquals("[飞车竞速]", texts(a.findViewById(R.id.layout_games)));
		// A "null" first tag gives no tags at all.
		assertEquals("[]", texts(album("null#甲", "").findViewById(R.id.layout_tags)));
		// Five tags take the colours blue, fen, orange in turn; with only two tags the second is
		// orange, as the next assertion expects.
		a = album("甲#有送必回#丙#丁#戊", "");
		assertArrayEquals(new int[] { R.drawable.tag_circle_blue, R.drawable.tag_circle_fen, R.drawable.tag_circle_orange,
				R.drawable.tag_circle_blue, R.drawable.tag_circle_fen }, backgrounds((ViewGroup) a.findViewById(R.id.layout_tags)));
		assertArrayEquals(new int[] { R.drawable.tag_circle_blue, R.drawable.tag_circle_orange },
				backgrounds((ViewGroup) album("甲#乙", "").findViewById(R.id.layout_tags)));
	}

	@Test
	public void ownCommentOrTheBottomBarSwitchesTheReplyBackToTheAlbum() {
		AlBumCommentDetailsActivity a = topicAlbum(0);
		ServerRule.await(() -> comments(a).getChildCount() == 2);
		TextView et = (TextView) a.findViewById(R.id.et);
		// Tapping the author's comment makes the hint a reply to the author; tapping the signed-in
		// user's own comment sets it back to a plain comment.
		comments(a).getChildAt(1).performClick();
		assertEquals("回复小美:", et.getHint().toString());
		comments(a).getChildAt(0).performClick();
		assertEquals("评论:", et.getHint().toString());
		send(a, "甲");
		comments(a).getChildAt(1).findViewById(R.id.tv_contnet).performClick();
		// Tapping the bottom bar after picking a reply target sets the hint back to commenting on
		// the album, so the message sent next is stored without a reply target.
		a.findViewById(R.id.layout_bottom).performClick();
		assertEquals("评论", et.getHint().toString());
		send(a, "乙");
		assertEquals("[阿强:, 乙]", texts(comments(a).getChildAt(3)));
		// Pid 1 is topic 1's first album; the two comments sent here are stored third and fourth.
		List<Comment> stored = serverComments(1);
		assertEquals("乙", stored.get(3).getMessage());
		assertEquals(0, stored.get(2).getReplyid() + stored.get(3).getReplyid());
	}
}
