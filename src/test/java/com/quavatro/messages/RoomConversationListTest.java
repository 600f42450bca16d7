package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.chat.PrivateChatView;
import com.quavatro.ui.view.chat.cell.MessageListCell;
import com.quavatro.ui.view.home.cell.HallRoomCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the conversation list inside a room (the footer's message button) and a chat opened from it. */
@RunWith(RobolectricTestRunner.class)
public class RoomConversationListTest {

    @Test
    public void theRoomsMessageButtonListsTheConversationsAndOpensAChat() throws Exception {
        AppHarness.server().addUser("bob", "secret2", "Bob");
        sendText(signIn("bob", "secret2"), ALICE, "see you in the room");
        Activity main = signedIn();
        tab(main, 0);
        assertTrue(AppHarness.runUntil(() -> !find(main.getWindow().getDecorView(), HallRoomCell.class).isEmpty(), 20000));
        AppHarness.tap(find(main.getWindow().getDecorView(), HallRoomCell.class).get(0));
        Activity room = AppHarness.followStartedActivity();
        assertTrue(AppHarness.runUntil(() -> RoomManager.getInstance().user != null, 15000));

        AppHarness.tap(room.findViewById(R.id.chat));
        assertTrue(shows(room, "see you in the room"));
        MessageListCell cell = find(room.getWindow().getDecorView(), MessageListCell.class).get(0);
        assertTrue(AppHarness.texts(cell).contains("Bob"));

        AppHarness.tap(cell);
        assertTrue(AppHarness.runUntil(() -> !find(room.getWindow().getDecorView(), PrivateChatView.class).isEmpty()
                && AppHarness.texts(find(room.getWindow().getDecorView(), PrivateChatView.class).get(0))
                .containsAll(java.util.Arrays.asList("Bob", "see you in the room")), 8000));
    }
}
