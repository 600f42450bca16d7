package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HostMediaStore;
import com.quavatro.ui.activity.CreateRoomSelectCoverActivity;
import com.quavatro.ui.activity.RoomMoreActivity;
import com.quavatro.ui.view.room.setting.RoomSettingView;
import com.quavatro.ui.widget.DMMainTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Job 6: creating a room with a cover (upload, 3001) and entering it as its owner. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {

    /** Taps a cover's entry, picks the gallery's picture in the picker and saves it from the crop, as a user does. */
    static void pickCover(View entry) throws Exception {
        HostMediaStore.install();
        HostMediaStore.addImage(HostMediaStore.jpeg(0xff3366cc));
        AppHarness.tap(entry);
        AppHarness.pickTile(1, 2);
        AppHarness.saveCrop();
    }

    @Test
    public void aNewRoomWithItsCoverOpensWithItsOwnerAsHost() throws Exception {
        // The me tab's room entry opens room creation for a user who has no room.
        Activity main = RoomTests.launchSignedIn();
        AppHarness.tap(((DMMainTabHost) main.findViewById(R.id.tab_host)).getChildAt(3));
        AppHarness.tap(main.findViewById(R.id.room_status_container));
        Activity create = AppHarness.followStartedActivity();
        assertEquals(CreateRoomSelectCoverActivity.class, create.getClass());

        // The cover is picked and cropped; once its upload is answered, Next creates the room.
        pickCover(create.findViewById(R.id.cover));
        assertTrue(AppHarness.runUntil(() -> create.findViewById(R.id.txt_select_cover).getVisibility() == View.GONE,
                8000));
        AppHarness.tap(create.findViewById(R.id.next));

        final Activity[] room = new Activity[1];
        assertTrue(AppHarness.runUntil(() -> (room[0] = AppHarness.followStartedActivity()) != null
                && !(room[0] instanceof CreateRoomSelectCoverActivity), 10000));
        assertTrue(AppHarness.runUntil(() -> RoomManager.getInstance().user != null
                && RoomManager.getInstance().room != null && RoomManager.getInstance().room.host != null, 15000));
        assertTrue(RoomManager.getInstance().isHost());
        assertTrue(RoomManager.getInstance().room.image.length() > 0);

        // Job 5: the host's More menu opens the settings; a new password is saved (c.cr) and comes back in c.ri.
        AppHarness.tap(room[0].findViewById(R.id.more));
        Activity more = AppHarness.followStartedActivity();
        assertEquals(RoomMoreActivity.class, more.getClass());
        AppHarness.tap(more.findViewById(R.id.setting));
        assertTrue(AppHarness.runUntil(() -> ((BaseActivity) room[0]).getNavigator().getCurrentView() instanceof RoomSettingView, 5000));
        ((EditText) room[0].findViewById(R.id.password)).setText("2468");
        AppHarness.tap(room[0].findViewById(R.id.rbtn));
        assertTrue(AppHarness.runUntil(() -> "2468".equals(RoomManager.getInstance().room.password), 10000));
    }
}
