/*
 * Named group of image paths; paths starts empty and holds what the grid cell shows.
 */
package com.quavatro.ui.dialog.pickimage.model;

import java.util.ArrayList;

public final class ImageGroup {

	public String				name;
	public int					imageCount;

	public ArrayList<String>	paths	= new ArrayList<String>();
}
