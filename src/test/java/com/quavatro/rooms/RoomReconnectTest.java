package com.quavatro.rooms;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.RoomPeer;
import com.quavatro.ui.view.room.dialog.LoadingStatusDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: a cut connection (the session's polls fail, no "0::") is made again and the room joined again. */
@RunWith(RobolectricTestRunner.class)
public class RoomReconnectTest {

    @Test
    public void aCutConnectionReconnectsRejoinsTheRoomAndChatWorksAgain() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.enter(main, "Jazz Corner");
        RoomPeer peer = new RoomPeer(AppHarness.server(), bob, 7002);
        assertTrue(AppHarness.runUntil(() -> RoomTests.shown(room, "Audience 2"), 10000));

        // The network drops Alice's session: she is told, the others see her gone, then back (s.m jr) once the app
        // has reconnected, and the notice goes.
        AppHarness.roomServer().cut(Integer.parseInt(AccountManager.currentUserId()));
        String fail = room.getString(R.string.room_live_error_connect_fail);
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof LoadingStatusDialog
                && RoomTests.dialog().isShowing() && AppHarness.texts(RoomTests.dialogRoot()).contains(fail), 10000));
        assertTrue(AppHarness.runUntil(() -> peer.received("s.m").stream()
                .anyMatch(m -> m.toString().contains("{\"tp\":\"usernu\",\"n\":1}")), 10000));
        assertTrue(AppHarness.runUntil(() -> peer.received("s.m").stream()
                .anyMatch(m -> m.toString().contains("\"tp\":\"jr\"")), 15000));
        assertTrue(AppHarness.runUntil(() -> !RoomTests.dialog().isShowing(), 5000));

        View root = room.getWindow().getDecorView();
        EditText edit = (EditText) root.findViewById(R.id.edit);
        AppHarness.tap(edit);
        edit.setText("back again");
        AppHarness.tap(root.findViewById(R.id.send));
        assertTrue(AppHarness.runUntil(() -> peer.received("s.m").stream()
                .anyMatch(m -> m.toString().contains("back again")), 10000));
        peer.close();
    }
}
