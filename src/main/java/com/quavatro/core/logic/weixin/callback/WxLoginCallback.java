/*
 * Receives WeChat HTTP task results, told apart by each task's result code.
 */
package com.quavatro.core.logic.weixin.callback;

public interface WxLoginCallback {
    void onSuccess(Object obj, int code);
    void onFailure(int code);
    void onRequestStart(int code);
}
