package com.quavatro.rooms;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.RoomPeer;
import com.quavatro.ui.view.room.RoomView;
import com.quavatro.ui.view.room.cell.RoomUserCell;
import com.quavatro.ui.view.room.cell.SpeakerCell;
import com.quavatro.ui.view.room.dialog.UserDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: the audience tab (c.ru, c.fl), the open microphones (s.sh) and the user dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class RoomUsersTest {

    @Test
    public void theAudienceTabListsTheRoomAndATapOpensTheUserDialog() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.enter(main, "Karaoke Night");
        RoomPeer peer = new RoomPeer(AppHarness.server(), bob, RoomManager.getInstance().room.id);
        View root = room.getWindow().getDecorView();
        RoomView roomView = RoomTests.find(root, RoomView.class, null);
        roomView.tabView.selectTab(1);
        assertTrue(AppHarness.runUntil(() -> RoomTests.find(root, RoomUserCell.class, "Alice") != null
                && RoomTests.find(root, RoomUserCell.class, "Bob") != null, 10000));

        // Bob opens his microphone: he shows among the speakers.
        peer.send("", "act", "open");
        assertTrue(AppHarness.runUntil(() -> RoomTests.find(root, SpeakerCell.class, null) != null, 10000));

        // A tap on Bob opens his card: follow him, then a private chat.
        AppHarness.tap(RoomTests.find(root, RoomUserCell.class, "Bob"));
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof UserDialog && RoomTests.dialog().isShowing(), 5000));
        View dialog = RoomTests.dialogRoot();
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(dialog).contains("Follow"), 5000));
        AppHarness.tap(dialog.findViewById(R.id.btn_follow));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(dialog).contains("Following"), 5000));
        AppHarness.tap(dialog.findViewById(R.id.txt_private_chat));
        assertTrue(AppHarness.runUntil(() -> ((BaseActivity) room).getNavigator().getCurrentView() != null
                && ((BaseActivity) room).getNavigator().getCurrentView().getClass().getSimpleName().contains("Chat"), 5000));
        peer.close();
    }
}
