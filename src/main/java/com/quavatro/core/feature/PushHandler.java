/*
 * Handles push notifications. registerClient sends the push client id to the server as HttpClient2
 * request 2600 and retries after failures, and handleReceived parses each push payload. Foreground
 * msg pushes go to MessageController. Background msg pushes and all link pushes become system
 * notifications, and their models are kept in pendingPushes under the notification id.
 * openPushTarget takes a model out of that map by id and opens a chat or the link, so each
 * notification's model is opened at most once.
 */
package com.quavatro.core.feature;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.igexin.sdk.PushManager;
import com.quavatro.R;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.open.FunctionController;
import com.quavatro.core.open.NotSupportFunctionException;
import com.quavatro.core.message.PushMessageParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.message.PeerModel;
import com.quavatro.data.model.message.PushMessageModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.activity.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushHandler {

    private final String channelName = "live.push";
    private final int maxRetries = 5;
    private int retryCount = 0;
    /**
     * Maps a notification id to the model shown in it; showNotification fills it and
     * takePendingPush empties it one entry at a time.
     */
    private HashMap<Integer, PushMessageModel> pendingPushes = new HashMap<Integer, PushMessageModel>();
    /**
     * Set on a successful registration and cleared on a failure that will be retried.
     */
    public static boolean pushRegistered = false;

    private PushHandler() {
    }

    public synchronized static PushHandler getInstance() {

        if (instance == null) {
            instance = new PushHandler();
        }

        return instance;
    }

    /**
     * Client id cache; registerClient prefers this cached value over asking PushManager.
     */
    public static void saveClientId(String clientId) {
        CacheStore.instance.putString("getui_push_clientid", clientId);
    }

    public static String loadClientId() {
        return CacheStore.instance.getString("getui_push_clientid");
    }

    /**
     * Stores AccountManager's resolved user id after a successful registration.
     */
    public static void saveUserId() {
        CacheStore.instance.putString("getui_push_userid", AccountManager.getInstance().resolvedUserId());
    }

    /**
     * With retry false the attempt count starts fresh; with retry true it keeps counting. Without
     * a cached or SDK client id, nothing is sent.
     */
    public void registerClient(boolean retry) {

        if (!retry) {
            retryCount = 0;
        }

        String token = loadClientId();

        if (StringUtil.isEmpty(token)) {
            token = PushManager.getInstance().getClientid(RT.application);
        }

        if (StringUtil.isEmpty(token)) {
            DLOG.log();
            return;
        }

        Params params = new Params();
        params.put("type", 1);
        // The server receives the id as cid, with an empty token and type 1.
        params.put("token", "");
        params.put("cid", token);

        BaseCallback jsonCallback = new BaseCallback() {

            @Override
            public void onStart() {
                // Each request start counts as an attempt.
                retryCount++;
            }

            @Override
            public void onError(int errCode, String errMsg, int op) {
                DLOG.log();
                // An error code of -1 is not retried. Any other code schedules one more attempt
                // after 5 minutes (300000 ms), as long as retryCount is below maxRetries.
                if (errCode != -1) {
                    pushRegistered = false;

                    UiThread.handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (retryCount < maxRetries) {
                                // The count is raised here and again in onStart. If onStart runs
                                // once per request, the count goes 1, 3, 5 from a fresh 0, so at
                                // most three requests are made.
                                retryCount++;
                                registerClient(true);
                            }
                        }
                    }, 5 * 60 * 1000);
                }
            }

            @Override
            public void onJson(JSONObject json, int op) {
                DLOG.log();
                pushRegistered = true;
                saveUserId();
            }
        };
        String logText = "param:" + params.toString() + " atom:" + SdkHelper.getInstance().getSession().getAtom();
        DLOG.log();
        HttpClient2.getInstance().get(2600, params.toString(), jsonCallback);
    }

    /**
     * A payload that is not valid JSON is printed and otherwise ignored; unknown types are ignored
     * too.
     */
    public void handleReceived(Context context, String message) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DLOG.log();

        if (jsonObject != null) {
            PushMessageParser parser = new PushMessageParser();
            PushMessageModel model = parser.parseMessage(jsonObject);
            DLOG.log();

            if (model != null) {
                if ("msg".equals(model.type)) {
                    if (!AppHelper.isAppInBackground()) {
                        MessageController.handlePushUnRead(model);
                    } else {
                        if (StringUtil.isNotEmpty(model.summary)) {
                            // Every background msg notification uses id 0, so a new one replaces
                            // the previous notification and its kept model.
                            showNotification(context, 0, model);
                        } else {
                            // With no summary there is nothing to show, so only the refresh flag
                            // is set.
                            MessageController.canRefresh = true;
                        }
                    }
                } else if ("link".equals(model.type)) {
                    // Link notifications use the model's hashCode as their id, so different links
                    // get separate notifications.
                    showNotification(context, model.hashCode(), model);
                } else if ("popup".equals(model.type)) {
                    if (!AppHelper.isAppInBackground()) {
                        // Popups are fetched only while the app is in the foreground; in the
                        // background the push is dropped.
                        PopupManager.getInstance().registerListener();
                    }
                }
            }
        }
    }

    /**
     * Removes and returns the model for this id, or returns null. A second call for the same id
     * returns null, so the target opens only once.
     */
    private synchronized PushMessageModel takePendingPush(int hashCode) {
        PushMessageModel model = null;

        if (pendingPushes.containsKey(hashCode)) {
            model = pendingPushes.get(hashCode);
            pendingPushes.remove(hashCode);
        }

        return model;
    }

    /**
     * For msg pushes, context must be a BaseActivity because of the casts below. An id with no
     * pending model does nothing.
     */
    public void openPushTarget(final Context context, int id, boolean isFromNotify) {

        final PushMessageModel pushMessageModel = takePendingPush(id);

        if (pushMessageModel != null) {
            if ("msg".equals(pushMessageModel.type)) {
                UserModel user = new UserModel();
                user.id = pushMessageModel.peerId;
                DLOG.log();
                final PeerModel peer = new PeerModel();
                peer.user = user;
                int delay = 0;

                // From a notification, event 80070 is posted first and the chat opens 500 ms
                // later; otherwise it opens on the next handler pass.
                if (isFromNotify) {
                    delay = 500;
                    MessageDispatcher.getInstance().post(80070, 2, 0, null);
                }

                UiThread.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        String roomText = "RoomManager.ins().inRoom()\uff1a" + RoomManager.getInstance().hasRoom();
                        DLOG.log();

                        // Inside a room the chat opens as a fragment. Outside a room it opens as a
                        // full chat, and the push is also passed to handlePushUnRead.
                        if (RoomManager.getInstance().hasRoom()) {
                            Navigator.openChatFragment((BaseActivity) context, peer, true);
                        } else {
                            Navigator.openChat((BaseActivity) context, peer);
                            MessageController.handlePushUnRead(pushMessageModel);
                        }
                    }
                }, delay);

            } else if ("link".equals(pushMessageModel.type)) {
                UiThread.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Uri uri = Uri.parse(pushMessageModel.link);
                        String title = "";

                        // Links with the quavatro scheme go to FunctionController; an unsupported
                        // one is printed and nothing opens. Other links open as a web page with an
                        // empty title.
                        if ("quavatro".equals(uri.getScheme())) {
                            Intent intent = new Intent();
                            intent.setData(uri);
                            try {
                                FunctionController.getInstance().dispatch(context, intent);
                            } catch (NotSupportFunctionException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Navigator.openWebPage(context, title, pushMessageModel.link);
                        }
                    }
                }, 200);
            }
        }
    }

    private synchronized void showNotification(Context context, int id, PushMessageModel model) {

        // A newer push with the same id replaces the kept model.
        if (pendingPushes.containsKey(id)) {
            pendingPushes.remove(id);
        }

        pendingPushes.put(id, model);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.push;
        notification.when = java.lang.System.currentTimeMillis();
        notification.tickerText = model.summary;
        notification.flags = Notification.FLAG_AUTO_CANCEL; // Once it has been tapped. dismiss it.

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("id", id);
        notificationIntent.setAction("QUAVATRO_PUSH");
        // The request code is the id, and FLAG_UPDATE_CURRENT refreshes the extras, so each id
        // maps to one PendingIntent that carries the id back to MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String summary = model.summary;
        notification.setLatestEventInfo(context, RT.getString(R.string.app_name), summary, contentIntent);

        ChatSpecialConfig.getInstance();
        // Sound stays off unless alert_sound is set; vibration stays on unless alert_vibrate is
        // false.
        if (PreferenceStore.getInstance().getBoolean("alert_sound", false)) {
            DLOG.log();
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        ChatSpecialConfig.getInstance();
        if (!PreferenceStore.getInstance().getBoolean("alert_vibrate", true)) {
            notification.vibrate = null;
            DLOG.log();
        } else {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                // Even when vibration is allowed, it follows the ringer's vibrate setting: off or
                // silent-only means no vibration. Any exception while reading the setting leaves
                // vibration unset.
                if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF) {
                    notification.vibrate = null;
                } else if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
                    notification.vibrate = null;
                } else {
                    DLOG.log();
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
            } catch (Exception e) {
            }
        }

        notificationManager.notify(id, notification);
    }

    private static PushHandler instance;
}
