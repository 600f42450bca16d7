package com.quavatro.rooms;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.RoomPeer;
import com.quavatro.ui.view.room.RoomUserListView;
import com.quavatro.ui.view.room.RoomView;
import com.quavatro.ui.view.room.cell.RoomUserCell;
import com.quavatro.ui.view.room.cell.SpeakerCell;
import com.quavatro.ui.view.room.dialog.UserDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void theAudienceLoadsEachPageOnceAndFromTheFirstAgainAfterARefresh() throws Exception {
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.enter(main, "Jazz Corner");
        List<RoomPeer> peers = new ArrayList<RoomPeer>();
        for (int i = 0; i < 64; i++) {
            int uid = AppHarness.server().addUser("fan" + i, "secret", "Fan " + i).getInt("id");
            peers.add(new RoomPeer(AppHarness.server(), uid, RoomManager.getInstance().room.id));
        }
        View root = room.getWindow().getDecorView();
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(root).contains("Audience 65"), 20000));
        RoomTests.find(root, RoomView.class, null).tabView.selectTab(1);
        RoomUserListView users = RoomTests.find(root, RoomUserListView.class, null);
        ListView list = (ListView) users.findViewById(R.id.list);
        assertTrue(AppHarness.runUntil(() -> listed(list) == 30, 10000));

        // Two scrolls to the bottom while the second page loads ask for it once; the next scroll asks for the third.
        // Each wait of a second is the app's one-second guard (userListCallback drops a reply sooner).
        Thread.sleep(1100);
        scrollToBottom(users, list);
        scrollToBottom(users, list);
        assertTrue(AppHarness.runUntil(() -> listed(list) == 60, 10000));
        Thread.sleep(1100);
        scrollToBottom(users, list);
        assertTrue(AppHarness.runUntil(() -> listed(list) == 65, 10000));

        // One leaves while the list shows its top: it lists the first page again, and a scroll asks for the second.
        list.setSelection(0);
        Thread.sleep(1100);
        peers.remove(0).close();
        assertTrue(AppHarness.runUntil(() -> listed(list) == 30, 10000));
        Thread.sleep(1100);
        scrollToBottom(users, list);
        assertTrue(AppHarness.runUntil(() -> listed(list) == 60, 10000));
        for (RoomPeer p : peers) {
            p.close();
        }
    }

    private static int listed(ListView list) {
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** The list shows its last row and comes to rest, as after a fling. */
    private static void scrollToBottom(RoomUserListView users, ListView list) {
        list.setSelection(list.getCount() - 1);
        assertTrue(AppHarness.runUntil(() -> !list.isLayoutRequested() && list.getLastVisiblePosition() == list.getCount() - 1, 3000));
        users.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
