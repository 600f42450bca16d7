package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.ui.activity.RoomMoreActivity;
import com.quavatro.ui.dialog.MulitButtonsDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 9: the room's More menu: sharing the room to QQ, and reporting the room with its singer and song (3004). */
@RunWith(RobolectricTestRunner.class)
public class RoomMoreTest {

    @Test
    public void theMoreMenuSharesTheRoomAndReportsItsSingerAndSong() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        AppHarness.roomServer().sing(7001, bob, new JSONObject().put("id", 5001).put("ti", "Moon River").put("dur", 180));
        Activity main = RoomTests.launchSignedIn();
        Activity room = RoomTests.enter(main, "Evening Songs");
        assertTrue(AppHarness.runUntil(() -> RoomManager.getInstance().live != null
                && RoomManager.getInstance().live.publisher != null, 5000));

        // A listener's menu has no settings; QQ shares the room.
        Activity more = openMore(room);
        assertEquals(View.GONE, more.findViewById(R.id.setting).getVisibility());
        AppHarness.tap(more.findViewById(R.id.qq));
        String shared = room.getString(R.string.share_success);
        assertTrue(AppHarness.runUntil(() -> RoomTests.toastShown(room, shared), 5000));
        more.finish();

        // Report: the menu closes and the room asks for a confirmation, then sends the report.
        more = openMore(room);
        AppHarness.tap(more.findViewById(R.id.report));
        assertTrue(more.isFinishing());
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof MulitButtonsDialog
                && RoomTests.dialog().isShowing(), 3000));
        // Two texts, so no blank third button.
        assertEquals(View.GONE, RoomTests.dialogRoot().findViewById(R.id.dialog_btn3).getVisibility());
        AppHarness.tap(RoomTests.dialogRoot().findViewById(R.id.dialog_btn1));
        assertTrue(AppHarness.runUntil(() -> !ProfileRoutes.reports(AppHarness.server()).isEmpty(), 5000));
        List<JSONObject> reports = ProfileRoutes.reports(AppHarness.server());
        JSONObject report = reports.get(reports.size() - 1);
        assertEquals("room", report.getString("kind"));
        assertEquals(7001, report.getInt("room_id"));
        assertEquals(bob, report.getInt("dest_uid"));
        assertEquals("Moon River", report.getJSONObject("song").getString("name"));
        assertEquals(room.getString(R.string.room_live_dialog_report_contents), report.getString("content"));
    }

    private static Activity openMore(Activity room) {
        AppHarness.tap(room.findViewById(R.id.more));
        Activity more = AppHarness.followStartedActivity();
        assertEquals(RoomMoreActivity.class, more.getClass());
        return more;
    }
}
