/*
 * Label with an int type and a selected flag that starts false; the no-argument constructor leaves
 * type at 0 and label null.
 */
package com.quavatro.ui.dialog.pickimage.model;

public final class ImageTag {

	public int		type;
	public String	label;

	public boolean	selected	= false;

	public ImageTag() {
		super();
	}

	public ImageTag(int type, String label) {
		this.type = type;
		this.label = label;
	}

}
