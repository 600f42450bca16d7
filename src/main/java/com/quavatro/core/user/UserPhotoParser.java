/*
 * Maps one photo object to a UserPhotoModel with its id and url, and null input gives null.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserPhotoModel;

import org.json.JSONObject;

public final class UserPhotoParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parsePhoto(json);
    }

    /**
     * 解析相片模型
     */
	public static UserPhotoModel parsePhoto(JSONObject json) {
		UserPhotoModel model = null;

		if (json == null) {

		} else {
			model = new UserPhotoModel();
			// id is read as a string, so a numeric id in the JSON comes back in its text form.
			model.id = json.optString("id");
			model.url = json.optString("url");
		}

		return model;
	}

}
