package com.quavatro.rooms;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SocketManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.RoomPeer;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.view.room.dialog.KickedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: leaving a room (c.lr) by back, and being put out of one by a manager (c.k, s.d). */
@RunWith(RobolectricTestRunner.class)
public class RoomLeaveTest {

    @Test
    public void backLeavesTheRoomAndAManagersKickShowsTheKickedDialog() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        AppHarness.server().setManager(7002, bob, 8);
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.enter(main, "Jazz Corner");
        long entered = System.currentTimeMillis();
        RoomPeer peer = new RoomPeer(AppHarness.server(), bob, 7002);
        assertTrue(AppHarness.runUntil(() -> RoomTests.shown(room, "Audience 2"), 10000));

        // Back asks first; once confirmed, the room is left and the others see one user fewer.
        room.onBackPressed();
        String quit = room.getString(R.string.room_live_tip_quit);
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof TipDialog
                && AppHarness.texts(RoomTests.dialogRoot()).contains(quit), 3000));
        AppHarness.tap(RoomTests.dialogRoot().findViewById(R.id.btn_confirm));
        assertTrue(RoomTests.drawUntil(room, () -> room.isFinishing() && RoomManager.getInstance().room == null, 5000));
        assertTrue(AppHarness.runUntil(() -> peer.received("s.m").stream()
                .anyMatch(m -> m.toString().contains("{\"tp\":\"usernu\",\"n\":1}")), 10000));

        // Back in a while later, Bob (a manager) puts Alice out: she is told why. The app opens no room within a
        // second of the last one it opened (Navigator.joinRoom).
        AppHarness.runUntil(() -> System.currentTimeMillis() - entered > 1000, 2000);
        RoomTests.enter(main, "Jazz Corner");
        assertTrue(AppHarness.runUntil(() -> RoomManager.getInstance().user != null, 10000));
        peer.send("c.k", "uid", Integer.parseInt(AccountManager.currentUserId()), "rid", 7002);
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof KickedDialog && RoomTests.dialog().isShowing(), 10000));
        assertTrue(AppHarness.texts(RoomTests.dialogRoot()).contains("You were asked to leave the room."));
        assertNull(RoomManager.getInstance().room);
        peer.close();
    }

    @Test
    public void leavingASecondRoomClosesItsSocketToo() throws Exception {
        Activity main = RoomTests.launchSignedIn();
        for (String name : new String[]{"Evening Songs", "Karaoke Night"}) {
            Activity room = RoomTests.enter(main, name);
            long entered = System.currentTimeMillis();
            assertTrue(AppHarness.runUntil(() -> RoomManager.getInstance().user != null, 10000));
            room.onBackPressed();
            assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof TipDialog && RoomTests.dialog().isShowing(), 3000));
            AppHarness.tap(RoomTests.dialogRoot().findViewById(R.id.btn_confirm));
            assertTrue(RoomTests.drawUntil(room, () -> room.isFinishing() && RoomManager.getInstance().room == null, 5000));
            AppHarness.runUntil(() -> System.currentTimeMillis() - entered > 1000, 2000);
        }
        // Leaving closes the room's socket, the second room's as well as the first's.
        assertTrue(AppHarness.runUntil(() -> !SocketManager.getInstance().getClient().isConnected(), 5000));
    }
}
