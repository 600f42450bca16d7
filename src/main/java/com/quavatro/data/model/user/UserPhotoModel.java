/*
 * Serializable photo entry that can refer to a remote URL, a local path or an in-memory bitmap, or
 * serve as an add-button placeholder when isAddIcon is set.
 */
package com.quavatro.data.model.user;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserPhotoModel implements Serializable {
	public int version;
	public String id;
	public String url;
	public static final String LOCAL_PATH_ID="-1";
	public String localPath;
	public String update_time;
	public String create_time;
	public Bitmap localBitmap;
	//是否添加按钮
	public boolean isAddIcon;
	public static final int MAX_UPLOAD_NUM=8;
	public static final int MAX_UPLOAD_VIP1=10;
	public static final int MAX_UPLOAD_VIP2=12;
	
	/**
	 * Strings start empty rather than null and the add-button flag is cleared. update_time,
	 * create_time and localBitmap stay null.
	 */
	public UserPhotoModel(){
		version=0;
		id="";
		url="";
		localPath="";
		isAddIcon=false;
	}
}
