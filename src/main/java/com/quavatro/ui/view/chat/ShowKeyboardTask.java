/*
 * Runnable that opens the soft keyboard on a chat view's input field; PrivateChatView posts it 100
 * ms after entering a peerType 1 chat.
 */
package com.quavatro.ui.view.chat;

import com.quavatro.core.common.CommonUtil;

final class ShowKeyboardTask implements Runnable {

    final PrivateChatView chatView;

    ShowKeyboardTask(PrivateChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void run() {
        CommonUtil.showKeyboard(chatView.getContext(), chatView.inputEdit);
    }
}
