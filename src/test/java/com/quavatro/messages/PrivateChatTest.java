package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.widget.refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the private chat shows, pages, sends and receives text messages. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    @Test
    public void chatShowsPagesSendsAndReceivesMessages() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        Activity main = signedIn();
        String bobSid = signIn("bob", "secret2");
        for (int i = 1; i <= 12; i++) {
            sendText(bobSid, ALICE, "m" + i);
        }
        tab(main, 2);
        assertTrue(shows(main, "m12"));
        Activity chat = openFirstConversation(main);
        assertTrue(holds(chat, "m3"));
        assertFalse(messages(chat).contains("m2"));

        // Pulling the list down pages in the older messages.
        pullDown(find(chat.getWindow().getDecorView(), PullToRefreshListView.class).get(0));
        assertTrue(holds(chat, "m1"));
        assertEquals("m1", messages(chat).get(0));

        // A text goes to the server; the other side's reply comes in through the push.
        ((EditText) chat.findViewById(R.id.et_msg)).setText("hi bob");
        AppHarness.tap(chat.findViewById(R.id.btn_send));
        assertTrue(shows(chat, "hi bob"));
        assertTrue(AppHarness.runUntil(() -> {
            try {
                return pulled(bobSid).contains("hi bob");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // Alice touches the list at its bottom; the reply that comes in then scrolls into view.
        ListView list = find(chat.getWindow().getDecorView(), PullToRefreshListView.class).get(0);
        assertTrue(AppHarness.runUntil(() -> !list.isLayoutRequested() && list.getLastVisiblePosition() == list.getCount() - 1, 3000));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 100, 0));
        sendText(bobSid, ALICE, "nice to meet you");
        push(msgPush(bob, signIn("alice", "secret1"), "Bob: nice to meet you"));
        assertTrue(holds(chat, "nice to meet you"));
        assertTrue(shows(chat, "nice to meet you"));
    }
}
