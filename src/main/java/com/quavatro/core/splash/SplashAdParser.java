/*
 * Builds a SplashAdModel from a splash ad response: the md5 string plus one AdModel per object in
 * resources, each carrying position, link, action and image. Null input gives null. Any other
 * input gives a non-null ads list, which is empty when resources is missing or empty.
 */
package com.quavatro.core.splash;

import com.quavatro.data.model.resource.AdModel;
import com.quavatro.data.model.splash.SplashAdModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪屏广告解析器
 */
public final class SplashAdParser {

    public static SplashAdModel parseSplashAd(JSONObject json) {
        SplashAdModel splashAdModel = null;

        if (json == null) {

        } else {
            splashAdModel = new SplashAdModel();
            splashAdModel.md5 = json.optString("md5");
            splashAdModel.ads = new ArrayList<AdModel>();
            JSONArray adlist_json = json.optJSONArray("resources");
            if (adlist_json != null && adlist_json.length() != 0) {
                int len = adlist_json.length();
                for (int i = 0; i < len; i++) {
                    // optJSONObject gives null for a non-object entry, which leaves model null, so
                    // that entry is dropped rather than added.
                    JSONObject ad_json = adlist_json.optJSONObject(i);
                    AdModel model = null;

                    if (ad_json == null) {
                    } else {
                        model = new AdModel();
                        model.position = ad_json.optInt("position");
                        model.link = ad_json.optString("link");
                        model.action = ad_json.optString("action");
                        model.image = ad_json.optString("image");
                    }
                    if (model != null) {
                        splashAdModel.ads.add(model);
                    }
                }
            }
        }
        
        return splashAdModel;
    }
}
