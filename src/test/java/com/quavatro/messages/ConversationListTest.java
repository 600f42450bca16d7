package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.chat.cell.MessageListCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the conversation list on tab 2, its unread counts, opening and deleting a conversation. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    @Test
    public void conversationListShowsUnreadOpensAndDeletesConversations() throws Exception {
        AppHarness.server().addUser("bob", "secret2", "Bob");
        String bobSid = signIn("bob", "secret2");
        sendText(bobSid, ALICE, "hello alice");
        sendText(bobSid, ALICE, "are you there");
        Activity main = signedIn();
        TextView badge = (TextView) main.findViewById(R.id.unread_count);
        assertTrue(AppHarness.runUntil(() -> badge.isShown() && "2".equals(badge.getText().toString()), 8000));

        tab(main, 2);
        assertTrue(shows(main, "are you there"));
        MessageListCell cell = find(main.getWindow().getDecorView(), MessageListCell.class).get(0);
        assertTrue(AppHarness.texts(cell).containsAll(java.util.Arrays.asList("Bob", "2")));

        // Opening the conversation reads it: the badge goes.
        Activity chat = openFirstConversation(main);
        assertTrue(shows(chat, "Bob"));
        assertTrue(AppHarness.runUntil(() -> !badge.isShown(), 5000));
        chat.finish();

        // A long press offers to delete the conversation.
        cell = find(main.getWindow().getDecorView(), MessageListCell.class).get(0);
        cell.performLongClick();
        clickInLastDialog(R.id.dialog_btn1);
        assertTrue(AppHarness.runUntil(() -> find(main.getWindow().getDecorView(), MessageListCell.class).isEmpty(), 5000));
    }
}
