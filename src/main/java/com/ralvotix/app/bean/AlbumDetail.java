/*
 * Album data that can travel in Intent extras, as ShaiShaiRemenFragment and ShowBigPicActivity
 * pass it. Most fields are read-only. Only commentNum, albumClick and isalbumclick have setters,
 * so screens can update those counts in place.
 */
package com.ralvotix.app.bean;

import java.io.Serializable;
import java.util.List;

public class AlbumDetail implements Serializable {
	private int albumId;
	private int uid;
	private String albumName;
	private String topic;
	private int commentNum;
	private long dateLine;
	private int albumClick;
	private int isalbumclick;
	/**
	 * Kept apart from picList and not derived from its size.
	 */
	private int picNum;
	/**
	 * ShaiShaiRemenFragment shows the first entry as the cover; ShowBigPicActivity pages through
	 * the whole list.
	 */
	private List<PicDetail> picList;
	/**
	 * UserInfo is itself Serializable, which serializing the whole album requires.
	 */
	private UserInfo userinfo;

	/**
	 * The album's user: tags as "a#b", events as "cid,cid".
	 */
	public static class UserInfo implements Serializable {
		private String name;
		private int sex;
		private String avatarfile;
		private String tags;
		private String events;

		public String getName() {
			return name;
		}

		public int getSex() {
			return sex;
		}

		public String getAvatarfile() {
			return avatarfile;
		}

		public String getTags() {
			return tags;
		}

		public String getEvents() {
			return events;
		}
	}

	public int getAlbumId() {
		return albumId;
	}

	public int getUid() {
		return uid;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getTopic() {
		return topic;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public long getDateLine() {
		return dateLine;
	}

	public int getAlbumClick() {
		return albumClick;
	}

	public void setAlbumClick(int albumClick) {
		this.albumClick = albumClick;
	}

	public int getIsalbumclick() {
		return isalbumclick;
	}

	public void setIsalbumclick(int isalbumclick) {
		this.isalbumclick = isalbumclick;
	}

	public int getPicNum() {
		return picNum;
	}

	public List<PicDetail> getPicList() {
		return picList;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}
}
