/*
 * Album entry: a title, a path the album cell loads as its cover, an image count, a sort order, a
 * chosen flag that starts false and an empty tag list. The one-argument constructor sets only the
 * title.
 */
package com.quavatro.ui.dialog.pickimage.model;

import java.util.ArrayList;

public final class PhotoAlbum {

	public String				title;
	public String				path;
	
	public int					imageCount;

	public int					sortOrder;

	public boolean				chosen	= false;

	public ArrayList<ImageTag>	tags	= new ArrayList<ImageTag>();

	public PhotoAlbum() {
		super();
	}

	public PhotoAlbum(String title) {
		this.title = title;
	}

}
