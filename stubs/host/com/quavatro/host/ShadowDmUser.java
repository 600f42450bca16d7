// Stand-in for the native half of com.garvolio.jni.DmUser: the user record that the library kept, read from the
// JSON user object that the replacement server returned at sign-in.
package com.quavatro.host;

import com.garvolio.jni.DmUser;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DmUser.class)
public class ShadowDmUser {
    JSONObject json = new JSONObject();

    @Implementation
    protected String Id() {
        return String.valueOf(json.optInt("id"));
    }

    @Implementation
    protected String nickName() {
        return json.optString("nick_name");
    }

    @Implementation
    protected String userName() {
        return json.optString("user_name");
    }

    @Implementation
    protected String portrait() {
        return json.optString("portrait");
    }

    @Implementation
    protected String homepageimg() {
        return json.optString("homepage_img");
    }

    @Implementation
    protected String description() {
        return json.optString("description");
    }

    @Implementation
    protected String district() {
        return json.optString("district");
    }

    @Implementation
    protected String birthday() {
        return json.optString("birthday");
    }

    @Implementation
    protected String mobile() {
        return json.optString("mobile");
    }

    @Implementation
    protected String email() {
        return json.optString("email");
    }

    @Implementation
    protected int gender() {
        return json.optInt("gender");
    }

    @Implementation
    protected int numFollowers() {
        return json.optInt("num_followers");
    }

    @Implementation
    protected int numFollowing() {
        return json.optInt("num_followings");
    }

    @Implementation
    protected int sdjExpLevel() {
        return json.optInt("explevel");
    }

    @Implementation
    protected int sdjWealthLevel() {
        return json.optInt("wealthlevel");
    }

    @Implementation
    protected int sdjVipLevel() {
        return json.optInt("viplevel");
    }

    @Implementation
    protected boolean isLoaded() {
        return true;
    }
}
