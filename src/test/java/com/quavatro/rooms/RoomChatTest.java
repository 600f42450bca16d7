package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.RoomPeer;
import com.quavatro.ui.view.room.PublicMessageListView;
import com.quavatro.ui.view.room.cell.PublicChatCell;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 2: the room's public chat, received (s.m), answered by tapping the sender, and sent (c.ch). */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {

    @Test
    public void aMessageFromAnotherUserShowsAndATapOnItAnswersThatUser() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.enter(main, "Jazz Corner");
        RoomPeer peer = new RoomPeer(AppHarness.server(), bob, RoomManager.getInstance().room.id);
        View root = room.getWindow().getDecorView();

        peer.send("c.ch", "tp", "pub", "to", 0, "c", "Hello everyone");
        assertTrue(AppHarness.runUntil(() -> RoomTests.find(root, PublicChatCell.class, null) != null
                && AppHarness.texts(root).stream().anyMatch(t -> t.contains("Hello everyone")), 10000));

        PublicChatCell cell = RoomTests.find(root, PublicChatCell.class, null);
        AppHarness.tap(cell);
        EditText edit = (EditText) root.findViewById(R.id.edit);
        assertTrue(AppHarness.runUntil(() -> "@Bob".equals(String.valueOf(edit.getHint())), 3000));
        edit.setText("welcome");
        AppHarness.tap(root.findViewById(R.id.send));

        assertTrue(AppHarness.runUntil(() -> !peer.received("s.m").stream()
                .filter(m -> m.toString().contains("welcome")).toList().isEmpty(), 10000));
        List<JSONObject> got = peer.received("s.m");
        JSONObject pub = got.get(got.size() - 1).getJSONArray("ms").getJSONObject(0);
        assertEquals("@Bob welcome", pub.getString("c"));
        assertEquals(bob, pub.getInt("to"));

        // Alice scrolls up to read: a message that comes in meanwhile leaves the list where she put it.
        for (int i = 1; i <= 12; i++) {
            peer.send("c.ch", "tp", "pub", "to", 0, "c", "line " + i);
        }
        ListView list = (ListView) RoomTests.find(root, PublicMessageListView.class, null).findViewById(R.id.list);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(root).contains("line 12") && !list.isLayoutRequested(), 10000));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.setSelection(0);
        assertTrue(AppHarness.runUntil(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() == 0, 3000));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
        int count = list.getCount();
        peer.send("c.ch", "tp", "pub", "to", 0, "c", "one more");
        assertTrue(AppHarness.runUntil(() -> list.getCount() > count && !list.isLayoutRequested(), 3000));
        assertEquals(0, list.getFirstVisiblePosition());
        peer.close();
    }
}
