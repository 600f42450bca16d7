package com.quavatro.ui.animation.model;

import android.graphics.Bitmap;

import com.quavatro.data.model.user.UserModel;

/**
 * One gift on the room's animation surface: its place, current and target size, the step it
 * grows by each frame, the frame count, the gift count and text size, the level tier, the sender
 * and the gift's bitmap.
 */
public class GiftItem {
	public int x;
	public int y;
	public int width;
	public int height;
	public int frame;
	public int count;
	public int textSize;
	public int level;
	public int bitmapWidth;
	public int bitmapHeight;
	public int targetWidth;
	public int targetHeight;
	public int widthStep;
	public int heightStep;
	public UserModel user;
	public Bitmap bitmap;
}
