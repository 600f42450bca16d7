/*
 * One list entry: type picks the row kind in BrowseImageAdapter, and data is the object that row
 * binds.
 */
package com.quavatro.ui.dialog.pickimage.model;

public final class CellItem {

	public int				type;
	public Object			data;

}
