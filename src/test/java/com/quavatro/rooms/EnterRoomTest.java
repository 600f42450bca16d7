package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: entering a room from the hall, through the password check, the socket join and the room's info. */
@RunWith(RobolectricTestRunner.class)
public class EnterRoomTest {

    @Test
    public void aLockedRoomRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        AppHarness.server().addRoom("Locked Room", 2).put("is_encrypt", true).put("password", "4321");
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.tapRoom(main, "Locked Room");
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialogRoot() != null
                && RoomTests.dialogRoot().findViewById(R.id.dialog_edit) != null
                && RoomTests.dialog().isShowing(), 10000));

        EditText edit = (EditText) RoomTests.dialogRoot().findViewById(R.id.dialog_edit);
        edit.setText("1111");
        AppHarness.tap(RoomTests.dialogRoot().findViewById(R.id.btn_confirm));
        String wrong = room.getString(R.string.room_live_error_password_error);
        assertTrue(AppHarness.runUntil(() -> RoomTests.toastShown(room, wrong), 3000));
        assertTrue(RoomTests.dialog().isShowing());
        assertEquals(null, RoomManager.getInstance().user);

        edit.setText("4321");
        AppHarness.tap(RoomTests.dialogRoot().findViewById(R.id.btn_confirm));
        // The socket join answers c.jr (the user and role), then the room's info (c.ri) fills the header.
        assertTrue(AppHarness.runUntil(() -> RoomManager.getInstance().user != null
                && RoomManager.getInstance().room != null && RoomManager.getInstance().room.onlineNum == 1, 15000));
        assertEquals("Alice", RoomManager.getInstance().user.nick_name);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(room.getWindow().getDecorView())
                .containsAll(java.util.Arrays.asList("Chat", "Audience 1", "Queue")), 5000));
        assertEquals("Locked Room", ((android.widget.TextView) room.findViewById(R.id.name)).getText().toString());
    }
}
