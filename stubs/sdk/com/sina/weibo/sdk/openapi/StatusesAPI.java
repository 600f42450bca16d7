// Stand-in for the Weibo SDK's StatusesAPI: posting a weibo succeeds and answers with the new status
// (created_at, id, text) as the service does.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class StatusesAPI extends AbsOpenAPI {

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    /** Posts text with an image. */
    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        answer("/2/statuses/upload.json", newStatus(content), listener);
    }

    /** Posts text with the image at imageUrl. */
    public void uploadUrlText(String content, String imageUrl, String picId, String lat, String lon,
            RequestListener listener) {
        answer("/2/statuses/upload_url_text.json", newStatus(content), listener);
    }

    private String newStatus(String content) {
        long id = System.currentTimeMillis() * 1000 + new Random().nextInt(1000);
        JSONObject status = new JSONObject();
        try {
            status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
            status.put("id", id);
            status.put("idstr", String.valueOf(id));
            status.put("text", content);
            if (accessToken != null) {
                status.put("uid", accessToken.getUid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status.toString();
    }
}
