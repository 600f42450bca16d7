/*
 * Turns a raw response body into a call to either onError or onJson, chosen by the dm_error field
 * of the JSON object it holds.
 */
package com.quavatro.core.http;

import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * 默认的处理服务端返回的CB
 */
public abstract class BaseCallback implements Callback {

    @Override
    public final void onResponse(byte[] data, int flags) {
        String message = null;
        JSONObject json = null;
        // Starts at -2, so a null body or one that fails to parse goes to onError with code -2 and
        // a null message. A parsed object with no dm_error field yields 0 and counts as success.
        int ret = -2;
        try {
            if (null != data) {
                String result = new String(data);
                json = new JSONObject(result);
                ret = json.optInt("dm_error");
                message = json.optString("error_msg");
            } else {
                DLOG.warn();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret != 0) {
            onError(ret, message, flags);
        } else {
            onJson(json, flags);
        }
    }

    /**
     * 收到服务端数据且无错误，处理
     */
    public abstract void onJson(JSONObject json, int flags);
}
