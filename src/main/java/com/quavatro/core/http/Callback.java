package com.quavatro.core.http;

/**
 * 单独的CB
 */
public interface Callback {

    /**
     * 开始
     */
    void onStart();

    /**
     * 错误
     */
    void onError(int error, String message, int flags);

    /**
     * 回复
     */
    void onResponse(byte[] data, int flags);
}
