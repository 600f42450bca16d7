/*
 * Parses a user's album into a UserPhotoListModel with a version number and a photo list.
 * UserPhotoParser.parsePhoto builds each entry from an object in the photo array. parse delegates
 * to the private helper, and null input gives null.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserPhotoListModel;
import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 解析用户相册列表模型解析器
 * 
 */
public final class UserPhotoListParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parsePhotoList(json);
    }

    /**
     * 解析用户相册列表
     */
    private static UserPhotoListModel parsePhotoList(JSONObject json) {
        DLOG.log();
        UserPhotoListModel model = null;
        if (json == null) {
        } else {
            model = new UserPhotoListModel();
            model.version = json.optInt("version");
            JSONArray photo_json_array = json.optJSONArray("photo");
            // photos is created every time, but it is stored only when the array has entries, so a
            // missing or empty photo array leaves model.photo unassigned.
            ArrayList<UserPhotoModel> photos = new ArrayList<UserPhotoModel>();
            if (photo_json_array != null) {
                if (photo_json_array.length() > 0) {
                    int len = photo_json_array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject photo_json;
                        // A non-object element makes getJSONObject throw before add runs, so it is
                        // printed and skipped. For example, with 4 elements of which one is a
                        // number, the list holds 3.
                        try {
                            photo_json = photo_json_array.getJSONObject(i);
                            photos.add((UserPhotoParser.parsePhoto(photo_json)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.photo = photos;
                }
            }

        }
        return model;
    }

}
