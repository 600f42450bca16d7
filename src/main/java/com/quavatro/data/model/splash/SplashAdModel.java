/*
 * Holds a list of splash advertisements together with an md5 string delivered alongside them.
 */
package com.quavatro.data.model.splash;

import com.quavatro.data.model.resource.AdModel;

import java.util.List;

public class SplashAdModel {
	public List<AdModel> ads;
	public String md5;
}
