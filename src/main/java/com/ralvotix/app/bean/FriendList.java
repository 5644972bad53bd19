/*
 * Reply of friendList: the signed-in user's friends as User beans.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class FriendList extends BaseObject {
	private List<User> friends;

	public List<User> getFriends() {
		return friends;
	}
}
