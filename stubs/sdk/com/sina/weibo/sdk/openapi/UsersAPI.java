// Stand-in for the Weibo SDK's UsersAPI: users/show answers with the profile of the asked uid (screen
// name and avatar built from it).
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI extends AbsOpenAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    public void show(long uid, RequestListener listener) {
        JSONObject user = new JSONObject();
        try {
            user.put("id", uid);
            user.put("idstr", String.valueOf(uid));
            user.put("screen_name", "\u5fae\u535a\u7528\u6237" + uid);
            user.put("name", "\u5fae\u535a\u7528\u6237" + uid);
            user.put("gender", "m");
            user.put("profile_image_url", "");
            user.put("avatar_large", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer("/2/users/show.json", user.toString(), listener);
    }
}
