package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.NativeLayer;
import com.quavatro.host.RoomPeer;
import com.quavatro.ui.view.room.dialog.RoomLimitSelectDialog;
import com.quavatro.ui.view.room.setting.ManagerView;
import com.quavatro.ui.view.room.setting.RoomSettingView;
import com.quavatro.ui.view.room.setting.cell.ManagerCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: the owner's room settings: title, notice, mode, cover, a chat limit (c.cr, c.slm) and the managers (3006). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class RoomSettingsTest {
    /** Jazz Corner, the second room of the hall. */
    private static final int JAZZ = 7002;

    @Test
    public void theOwnerRenamesTheRoomChangesItsCoverAndLimitsAndSeesItsManagers() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        Activity main = RoomTests.launchSignedIn();
        AppHarness.roomServer().setOwner(JAZZ, Integer.parseInt(AccountManager.currentUserId()));
        AppHarness.server().setManager(JAZZ, bob, 8);
        Activity room = RoomTests.enter(main, "Jazz Corner");
        RoomPeer peer = new RoomPeer(AppHarness.server(), bob, JAZZ);
        assertTrue(RoomManager.getInstance().isHost());

        AppHarness.tap(room.findViewById(R.id.more));
        AppHarness.tap(AppHarness.followStartedActivity().findViewById(R.id.setting));
        assertTrue(AppHarness.runUntil(() -> RoomTests.page(room) instanceof RoomSettingView, 5000));
        RoomSettingView settings = (RoomSettingView) RoomTests.page(room);
        // The managers (3006): the owner and Bob.
        assertTrue(AppHarness.runUntil(() -> "2".contentEquals(((TextView) settings.findViewById(R.id.manager_settings))
                .getText()), 5000));

        // A new title and notice through their input dialogs, the concert mode, a cover, and chat from wealth level 3.
        input(settings, R.id.lay_name, "Blue Note");
        input(settings, R.id.notice, "Jazz every night");
        AppHarness.tap(settings.findViewById(R.id.toggle_mode));
        CreateRoomTest.pickCover(settings.findViewById(R.id.lay_image));
        // The cover's upload is answered (the room takes its url on saving).
        assertTrue(AppHarness.runUntil(NativeLayer::idle, 8000));
        AppHarness.tap(settings.findViewById(R.id.lay_chat_wealthlevel));
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof RoomLimitSelectDialog
                && RoomTests.dialog().isShowing(), 3000));
        ListView limits = (ListView) RoomTests.dialogRoot().findViewById(R.id.list);
        limits.performItemClick(null, 2, 2);
        assertTrue(AppHarness.runUntil(() -> ((TextView) settings.findViewById(R.id.chat_wealthlevel_selecttitle))
                .getText().toString().contains("3"), 3000));
        AppHarness.tap(settings.findViewById(R.id.rbtn));

        // The room takes them: the room's info comes back renamed, and Bob is told of the chat limit.
        assertTrue(AppHarness.runUntil(() -> "Blue Note".equals(RoomManager.getInstance().room.name), 10000));
        assertEquals("Jazz every night", RoomManager.getInstance().room.notice);
        assertEquals("concert", RoomManager.getInstance().room.mode);
        assertTrue(RoomManager.getInstance().room.image.startsWith("http"));
        assertTrue(AppHarness.runUntil(() -> peer.received("s.m").stream()
                .anyMatch(m -> m.toString().contains("\"tp\":\"chat\",\"n\":3")), 5000));
        assertEquals(3, RoomManager.getInstance().chatWealthLimit);

        // The managers page lists Bob.
        AppHarness.tap(settings.findViewById(R.id.lay_managers));
        assertTrue(AppHarness.runUntil(() -> RoomTests.page(room) instanceof ManagerView
                && RoomTests.find(RoomTests.page(room), ManagerCell.class, "Bob") != null, 5000));
        peer.close();
    }

    /** Taps a row of the settings, types into the input dialog that opens and confirms. */
    private static void input(View settings, int row, String text) {
        AppHarness.tap(settings.findViewById(row));
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialogRoot() != null && RoomTests.dialog().isShowing()
                && RoomTests.dialogRoot().findViewById(R.id.oper) != null, 3000));
        View dialog = RoomTests.dialogRoot();
        ((EditText) dialog.findViewById(R.id.edit)).setText(text);
        AppHarness.tap(dialog.findViewById(R.id.oper));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(settings).contains(text), 3000));
    }
}
