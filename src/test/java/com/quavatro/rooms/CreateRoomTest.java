package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.activity.CreateRoomSelectCoverActivity;
import com.quavatro.ui.activity.RoomMoreActivity;
import com.quavatro.ui.view.room.CreateRoomSelectCoverView;
import com.quavatro.ui.view.room.setting.RoomSettingView;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Job 6: creating a room with a cover (upload, 3001) and entering it as its owner. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {

    @Test
    public void aNewRoomWithItsCoverOpensWithItsOwnerAsHost() throws Exception {
        Activity main = RoomTests.launchSignedIn();
        Navigator.openCreateRoom(main);
        Activity create = AppHarness.followStartedActivity();
        assertEquals(CreateRoomSelectCoverActivity.class, create.getClass());
        CreateRoomSelectCoverView view = (CreateRoomSelectCoverView) ((BaseActivity) create).getNavigator().getCurrentView();

        // The picker hands back a photo: it is uploaded, then Next creates the room.
        File photo = new File(create.getCacheDir(), "cover.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4});
        out.close();
        view.onDialogResult(null, photo.getPath());
        AppHarness.runUntil(() -> false, 2000);
        create.findViewById(R.id.next).performClick();

        final Activity[] room = new Activity[1];
        assertTrue(AppHarness.runUntil(() -> (room[0] = AppHarness.followStartedActivity()) != null
                && !(room[0] instanceof CreateRoomSelectCoverActivity), 10000));
        assertTrue(AppHarness.runUntil(() -> RoomManager.getInstance().user != null
                && RoomManager.getInstance().room != null && RoomManager.getInstance().room.host != null, 15000));
        assertTrue(RoomManager.getInstance().isHost());
        assertTrue(RoomManager.getInstance().room.image.length() > 0);

        // Job 5: the host's More menu opens the settings; a new password is saved (c.cr) and comes back in c.ri.
        room[0].findViewById(R.id.more).performClick();
        Activity more = AppHarness.followStartedActivity();
        assertEquals(RoomMoreActivity.class, more.getClass());
        more.findViewById(R.id.setting).performClick();
        assertTrue(AppHarness.runUntil(() -> ((BaseActivity) room[0]).getNavigator().getCurrentView() instanceof RoomSettingView, 5000));
        ((EditText) room[0].findViewById(R.id.password)).setText("2468");
        room[0].findViewById(R.id.rbtn).performClick();
        assertTrue(AppHarness.runUntil(() -> "2468".equals(RoomManager.getInstance().room.password), 10000));
    }
}
