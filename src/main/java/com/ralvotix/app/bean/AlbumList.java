/*
 * Server reply bean carrying a list of albums, filled by Gson from the JSON reply.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class AlbumList extends BaseObject {
	private List<AlbumDetail> albums;

	public List<AlbumDetail> getAlbums() {
		return albums;
	}
}
