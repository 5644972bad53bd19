/*
 * Reply of getComment; Gson fills comments from the JSON field of that name.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class CommentList extends BaseObject {
	private List<Comment> comments;

	public List<Comment> getcomments() {
		return comments;
	}
}
