package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.chat.MessageCenterView;
import com.quavatro.ui.view.chat.cell.MessageListCell;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job: the notices of system accounts gather in one row of the list, which opens the notice center. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCenterTest {

    @Test
    public void systemNoticesGatherInTheNoticeCenter() throws Exception {
        AppHarness.server().addUser("bob", "secret2", "Bob");
        sendText(signIn("bob", "secret2"), ALICE, "hello");
        notice(9001, "Team", "Welcome aboard");
        notice(9002, "Events", "A new event starts today");
        Activity main = signedIn();
        tab(main, 2);
        View root = main.getWindow().getDecorView();
        assertTrue(shows(main, "hello"));
        // Bob's conversation and one row for both system accounts.
        assertEquals(2, find(root, MessageListCell.class).size());

        MessageListCell center = null;
        for (MessageListCell cell : find(root, MessageListCell.class)) {
            if (!AppHarness.texts(cell).contains("Bob")) {
                center = cell;
            }
        }
        AppHarness.tap(center);
        assertTrue(AppHarness.runUntil(() -> !find(root, MessageCenterView.class).isEmpty(), 3000));
        View page = find(root, MessageCenterView.class).get(0);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(page).containsAll(Arrays.asList(
                "Notifications", "Team", "Welcome aboard", "Events", "A new event starts today")), 5000));
    }

    /** A notice from a system account, sent from the operators' side. */
    private static void notice(int account, String name, String text) throws Exception {
        call("/message/notice", null, new JSONObject().put("to", ALICE).put("id", account).put("name", name)
                .put("image", "").put("content", text).toString());
    }
}
