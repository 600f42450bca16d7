package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.core.e.store.MessageStore;
import com.quavatro.host.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a refused message is resent from its failed mark; messages are copied and deleted from their menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageMenuTest {

    @Test
    public void failedMessageIsResentAndMessagesAreCopiedAndDeleted() throws Exception {
        AppHarness.server().addUser("bob", "secret2", "Bob");
        String bobSid = signIn("bob", "secret2");
        sendText(bobSid, ALICE, "hello alice");
        Activity main = signedIn();
        tab(main, 2);
        assertTrue(shows(main, "hello alice"));
        Activity chat = openFirstConversation(main);
        assertTrue(holds(chat, "hello alice"));

        // The receiver's blacklist refuses the message: the server's text shows and the message is marked failed.
        call("/right/black/add?relate_uid=" + ALICE, bobSid, "{}");
        ((EditText) chat.findViewById(R.id.et_msg)).setText("let me in");
        AppHarness.tap(chat.findViewById(R.id.btn_send));
        View failed = chat.findViewById(R.id.my_msg_status_failed);
        assertTrue(AppHarness.runUntil(() -> failed.isShown(), 5000));
        assertTrue(toasted(chat, "The user does not accept your messages"));

        // Tapping the failed mark sends it again.
        call("/right/black/remove?relate_uid=" + ALICE, bobSid, "{}");
        AppHarness.tap(failed);
        clickInLastDialog(R.id.btn_confirm);
        assertTrue(AppHarness.runUntil(() -> {
            try {
                return pulled(bobSid).contains("let me in");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        assertTrue(AppHarness.runUntil(() -> !chat.findViewById(R.id.my_msg_status_failed).isShown(), 5000));

        // A long press copies (first button) or deletes (second button) a message.
        longPress(chat, "hello alice");
        clickInLastDialog(R.id.dialog_btn1);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(chat, "hello alice");
        clickInLastDialog(R.id.dialog_btn2);
        assertFalse(messages(chat).contains("hello alice"));
        assertEquals(1, new MessageStore(chat).queryMessages(100002, ALICE, 0, 10).size());
    }
}
