// Stand-in for the Facebook SDK 3.x Request: a Graph API call, answered as the Graph API does.
// With an open session: "me" gives the signed-in account; "me/feed" and "me/photos" posts succeed
// when publish_actions was granted and give the new post's ids. Without a session, or without the
// permission, the answer is the Graph API's error.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphUser user = response.getGraphObject() == null ? null
                        : GraphObject.Factory.create(response.getGraphObject().getInnerJSONObject(), GraphUser.class);
                callback.onCompleted(user, response);
            }
        });
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public final RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    final Callback getCallback() {
        return callback;
    }

    /** The Graph API's answer to this request. */
    final Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(2500, "OAuthException",
                    "An active access token must be used to query information about the current user."));
        }
        try {
            if (httpMethod == HttpMethod.GET && "me".equals(graphPath)) {
                return new Response(GraphObject.Factory.create(me()), null);
            }
            if (httpMethod == HttpMethod.POST && ("me/feed".equals(graphPath) || "me/photos".equals(graphPath))) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return new Response(null, new FacebookRequestError(200, "OAuthException",
                            "(#200) The user hasn't authorized the application to perform this action"));
                }
                Random random = new Random();
                String postId = session.userId + "_" + (1000000000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000000000L);
                JSONObject answer = new JSONObject();
                if ("me/feed".equals(graphPath)) {
                    answer.put("id", postId);
                } else {
                    answer.put("id", String.valueOf(1000000000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000000000L));
                    answer.put("post_id", postId);
                }
                return new Response(GraphObject.Factory.create(answer), null);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(-1, "JSONException", e.getMessage()));
        }
        return new Response(null, new FacebookRequestError(2500, "OAuthException",
                "Unknown path components: /" + graphPath));
    }

    private JSONObject me() throws JSONException {
        String id = session.userId;
        JSONObject user = new JSONObject();
        user.put("id", id);
        user.put("name", "Facebook User " + id.substring(id.length() - 4));
        user.put("first_name", "Facebook");
        user.put("last_name", "User " + id.substring(id.length() - 4));
        user.put("gender", "male");
        user.put("locale", "en_US");
        user.put("link", "https://www.facebook.com/app_scoped_user_id/" + id + "/");
        return user;
    }
}
