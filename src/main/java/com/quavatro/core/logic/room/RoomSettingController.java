/*
 * Edits a room's settings and keeps the room's limit state in RoomManager. Room fields go out over
 * the socket through modifyRoom, whose reply is handled on the main thread by modifyCallback;
 * limit changes go out through saveLimits with no reply handler. applyLimits reads a "lmts" array
 * into RoomManager's three limit values and, through applyLimitOptions, into three option lists
 * with the current choice marked. The image update instead goes over HTTP. The concertMode flag is
 * written by modifyRoom before sending and read later by modifyCallback, so the two share state
 * through the instance.
 */
package com.quavatro.core.logic.room;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SocketManager;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.room.RoomLimitModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomSettingController {
    public static int selectedLimit = 0;
    public static String lastTag = "";
    public static String lastMode = "";
    /**
     * Shared instance built once in the static block; the constructor is still public, so other
     * instances can exist, each with its own concertMode.
     */
    public static RoomSettingController instance;
    private final String settingTag = "live.room.setting.ctrl";
    JsonHandler modifyCallback;
    /**
     * Set by modifyRoom only when a mode is given, so a call without a mode keeps the flag from an
     * earlier call.
     */
    private boolean concertMode;
    /**
     * Passes a response's "lmts" array to applyLimits; a null response or a missing array leaves
     * RoomManager unchanged.
     */
    private JsonHandler loadCallback;

    static {
        instance = new RoomSettingController();
    }

    public RoomSettingController() {
        // Runs each reply on the main thread. A null response does nothing, not even a toast. A
        // missing "b" object or a non-zero "err" shows the failure toast. Otherwise it posts 3020
        // if concertMode is set, then 5005.
        this.modifyCallback = new JsonHandler() {
            @Override
            public final void consume(final JSONObject response) {
                final String errorMessage = RT.getString(R.string.room_setting_error_update_failed);
                UiThread.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        String logMessage = "modifyCallback:" + String.valueOf(response);
                        DLOG.trace();
                        if (response != null) {
                            response.toString();
                            DLOG.trace();
                            JSONObject body = response.optJSONObject("b");
                            if (body == null) {
                                DelayedToast.showToastDelayed(errorMessage);
                            } else if (body.optInt("err") == 0) {
                                if (RoomSettingController.this.concertMode) {
                                    MessageDispatcher.getInstance();
                                    MessageDispatcher.post(3020, 0, 0, null);
                                }
                                MessageDispatcher.getInstance();
                                MessageDispatcher.post(5005, 0, 0, null);
                            } else {
                                DelayedToast.showToastDelayed(errorMessage);
                            }
                        }
                    }
                });
            }
        };
        // Built here so it exists before any reply comes in.
        this.loadCallback = new JsonHandler() {
            @Override
            public final void consume(JSONObject response) {
                DLOG.trace();
                if (response != null) {
                    JSONArray limits = response.optJSONArray("lmts");
                    if (limits != null) {
                        RoomSettingController.applyLimits(limits);
                    }
                }
            }
        };
    }

    /**
     * Puts into the request only the limits that differ from RoomManager's current values. For
     * example, saveLimits(3, 0, 0) with stored values 3, 5, 0 sends a single chat item with num 0.
     * RoomManager itself is not updated here.
     */
    public static void saveLimits(int singLimit, int chatLimit, int chatFrequencyLimit) {
        JSONObject body = new JSONObject();
        JSONArray limits = new JSONArray();
        // Millisecond suffix keeps ids from separate calls apart; two calls in the same
        // millisecond get the same id.
        String requestId = "c.slm" + System.currentTimeMillis();
        try {
            body.put("b", AppHelper.buildEventJson((String) null, "c.slm"));
            // sing pairs with singLevelLimit, chat with chatWealthLimit and ch_freq with
            // chatFrequencyLimit; applyLimits uses the same mapping.
            if (singLimit != RoomManager.getInstance().singLevelLimit) {
                JSONObject singItem = new JSONObject();
                singItem.put("tp", "sing");
                singItem.put("num", singLimit);
                limits.put(singItem);
            }

            if (chatLimit != RoomManager.getInstance().chatWealthLimit) {
                JSONObject chatItem = new JSONObject();
                chatItem.put("tp", "chat");
                chatItem.put("num", chatLimit);
                limits.put(chatItem);
            }

            if (chatFrequencyLimit != RoomManager.getInstance().chatFrequencyLimit) {
                JSONObject frequencyItem = new JSONObject();
                frequencyItem.put("tp", "ch_freq");
                frequencyItem.put("num", chatFrequencyLimit);
                limits.put(frequencyItem);
            }

            // Added even when empty, so a call with no changes still sends a request whose "lmts"
            // array is empty.
            body.put("lmts", limits);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DLOG.trace();
        // With a null callback no reply is handled here, so a rejected change shows no toast.
        SocketManager.getInstance().sendWithCallback(body, requestId, null);
    }

    /**
     * Each null argument is left out of the request. An empty string still counts as a change,
     * except for mode, which must be non-empty. Tag must be positive to be sent. For example,
     * modifyRoom("concert", null, null, "A", null, null, 0) sends mode and title and sets
     * concertMode to true.
     */
    public final void modifyRoom(String mode, String password, String image, String title, String announcement, String description, int tag) {
        JSONObject body = new JSONObject();
        String requestId = "c.cr" + System.currentTimeMillis();
        // Set once any field is present; nothing is sent otherwise
        int changed = 0;
        try {
            body.put("b", AppHelper.buildEventJson(requestId, "c.cr"));
            if (StringUtil.isNotEmpty(mode)) {
                body.put("mode", mode);
                changed = 1;
            }

            // An empty password is still sent, since only null skips it.
            if (password != null) {
                body.put("pwd", password);
                changed = 1;
            }

            if (image != null) {
                body.put("img", image);
                changed = 1;
            }

            if (title != null) {
                body.put("title", title);
                changed = 1;
            }

            if (announcement != null) {
                body.put("anno", announcement);
                changed = 1;
            }

            if (description != null) {
                body.put("desc", description);
                changed = 1;
            }

            if (tag > 0) {
                body.put("tag", tag);
                changed = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (changed != 0) {
            body.toString();
            DLOG.trace();
            // Updated before sending so modifyCallback sees the mode of this request when the
            // reply arrives.
            if (StringUtil.isNotEmpty(mode)) {
                boolean isConcert = "concert".equals(mode);
                this.concertMode = isConcert;
            }

            SocketManager.getInstance().sendWithCallback(body, requestId, this.modifyCallback);
        }
    }

    /**
     * Sends image, room id and area as an HTTP request 3007. The callback only traces, so the
     * outcome does not reach the caller.
     */
    public final void modifyImage(int roomId, String image, String area) {
        assert StringUtil.isNotEmpty(image);
        BaseCallback callback = new BaseCallback() {
            @Override
            public final void onStart() {
            }

            @Override
            public final void onError(int code, String message, int extra) {
                DLOG.trace();
            }

            @Override
            public final void onJson(JSONObject json, int code) {
                DLOG.trace();
            }
        };
        Params params = new Params();
        params.put("image", image);
        params.put("roomid", roomId);
        params.put("area", area);
        HttpClient2.getInstance().get(3007, params.toString(), callback);
    }

    /**
     * Sets the RoomManager value for each item whose "tp" is "sing", "chat" or "ch_freq". Items of
     * any other type still go through applyLimitOptions but change nothing there. If the same type
     * appears twice, the later item wins.
     */
    public static void applyLimits(JSONArray limits) {
        int index = 0;
        while (index < limits.length()) {
            JSONObject item = limits.optJSONObject(index);
            String type = item.optString("tp");
            int num = item.optInt("num");
            DLOG.trace();
            if ("sing".equals(type)) {
                RoomManager.getInstance().singLevelLimit = num;
            } else if ("chat".equals(type)) {
                RoomManager.getInstance().chatWealthLimit = num;
            } else if ("ch_freq".equals(type)) {
                RoomManager.getInstance().chatFrequencyLimit = num;
            }

            // Each item carries its own "opt" array; when it is missing, the matching option list
            // in RoomManager keeps its old contents.
            applyLimitOptions(type, num, item.optJSONArray("opt"));
            ++index;
        }
    }

    /**
     * Builds a RoomLimitModel for each option, in the order given. For example, options [0, 5, 10]
     * with selectedNum 5 give three models, and only the one with num 5 is selected.
     */
    private static void applyLimitOptions(String type, int selectedNum, JSONArray options) {
        ArrayList<RoomLimitModel> models = new ArrayList<>();
        DLOG.trace();
        if (options != null) {
            int length = options.length();
            int index = 0;
            while (index < length) {
                RoomLimitModel model = new RoomLimitModel();
                model.type = type;
                model.num = NumberUtils.parseInt(options.opt(index));
                String numMessage = "" + model.num;
                DLOG.trace();
                // Every option equal to the current value is marked, so duplicates are all
                // selected, and a value missing from the options leaves none selected.
                if (model.num == selectedNum) {
                    model.selected = true;
                }

                models.add(model);
                ++index;
            }

            // The new list replaces the stored one instead of merging with it.
            if ("sing".equals(type)) {
                RoomManager.getInstance().roomLimits = models;
            } else if ("chat".equals(type)) {
                RoomManager.getInstance().limitsCache = models;
            } else if ("ch_freq".equals(type)) {
                RoomManager.getInstance().limitsBuffer = models;
            }
        }
    }
}
