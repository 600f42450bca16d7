/*
 * Names the chat database per user by appending the current account's user id to a fixed prefix.
 */
package com.quavatro.core.e.chatdb;

import com.quavatro.core.feature.AccountManager;

/**
 * 聊天记录库的文件名
 */
public final class ChatDbName {

    public static String dbName() {
        return "mlchatdb" + AccountManager.getInstance().currentUserId();
    }

}
