package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.data.model.message.MessageParam;
import com.quavatro.data.model.room.RoomParam;
import com.quavatro.host.AppHarness;
import com.quavatro.host.NativeLayer;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.activity.ChatActivity;
import com.quavatro.ui.activity.RoomActivity;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.view.user.FollowListPage;
import com.quavatro.ui.view.user.OtherUserHomeView;
import com.quavatro.ui.view.user.ReportUserView;
import com.quavatro.ui.view.user.dialog.UserHomeHeadMoreDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Another user's profile, opened from the following list: info, state, follow, the more menu, report, chat. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {

    @Test
    public void anotherUsersProfileFollowsMutesBlocksReportsChatsAndJoinsTheirRoom() throws Exception {
        ReplacementServer s = AppHarness.server();
        int bob = s.addUser("bob", "pw", "Bob").getInt("id");
        ProfileRoutes.user(s, bob).put("description", "Sings jazz").put("district", "Lyon");
        ProfileRoutes.follow(s, Profile.ALICE, bob);
        s.setUserRoom(bob, 7002);
        BaseActivity act = Profile.startOnMeTab();

        AppHarness.tap(act.findViewById(R.id.btn_follows));
        FollowListPage list = AppHarness.waitPage(act, FollowListPage.class);
        assertTrue(Profile.showsText(list, "Bob"));
        Profile.tapRow((ListView) list.findViewById(R.id.listview), 0);
        OtherUserHomeView other = AppHarness.waitPage(act, OtherUserHomeView.class);
        assertTrue(Profile.showsText(other, "In a room"));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(other)
                .containsAll(List.of("Bob", "ID:" + bob, "Sings jazz", "Lyon", "Following")), 8000));

        // Unfollow, then follow again.
        AppHarness.tap(other.findViewById(R.id.btn_follow));
        assertTrue(Profile.showsText(other, "Follow"));
        assertEquals("null", ProfileRoutes.relation(s, Profile.ALICE, bob));
        AppHarness.tap(other.findViewById(R.id.btn_follow));
        assertTrue(Profile.showsText(other, "Following"));
        assertEquals("following", ProfileRoutes.relation(s, Profile.ALICE, bob));

        // The more menu: mute and block, each confirmed; once the app has the answers the menu offers the reverse.
        AppHarness.tap(other.findViewById(R.id.img_edit_or_more));
        AppHarness.tap(AppHarness.waitDialog(UserHomeHeadMoreDialog.class).findViewById(R.id.msg_no_disturb));
        AppHarness.tap(AppHarness.waitDialog(TipDialog.class).findViewById(R.id.btn_confirm));
        assertTrue(AppHarness.runUntil(() -> ProfileRoutes.listed(s, "nodisturb", Profile.ALICE, bob)
                && NativeLayer.idle(), 5000));
        AppHarness.tap(other.findViewById(R.id.img_edit_or_more));
        AppHarness.tap(AppHarness.waitDialog(UserHomeHeadMoreDialog.class).findViewById(R.id.black_list));
        AppHarness.tap(AppHarness.waitDialog(TipDialog.class).findViewById(R.id.btn_confirm));
        assertTrue(AppHarness.runUntil(() -> ProfileRoutes.listed(s, "black", Profile.ALICE, bob)
                && NativeLayer.idle(), 5000));
        AppHarness.tap(other.findViewById(R.id.img_edit_or_more));
        UserHomeHeadMoreDialog more = AppHarness.waitDialog(UserHomeHeadMoreDialog.class);
        assertTrue(AppHarness.texts(more.getWindow().getDecorView()).containsAll(List.of("Unmute messages", "Unblock")));

        // Report with one reason; the tip's confirm goes back to the profile.
        AppHarness.tap(more.findViewById(R.id.txt_report));
        ReportUserView report = AppHarness.waitPage(act, ReportUserView.class);
        Profile.tapRow((ListView) report.findViewById(R.id.listview), 1);
        AppHarness.tap(report.findViewById(R.id.oper));
        AppHarness.tap(AppHarness.waitDialog(TipDialogOneButton.class).findViewById(R.id.btn_confirm));
        AppHarness.waitPage(act, OtherUserHomeView.class);
        JSONObject kept = ProfileRoutes.reports(s).get(0);
        assertEquals(bob, kept.getInt("dest_uid"));
        assertEquals("Advertising;", kept.getString("content"));

        // Send message opens the chat with Bob; the room state joins Bob's room.
        Profile.drainStarted();
        AppHarness.tap(other.findViewById(R.id.btn_send_message));
        Intent chat = Profile.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, ((MessageParam) chat.getSerializableExtra("chatview_params")).peer.user.id);
        AppHarness.tap(other.findViewById(R.id.room_status_container));
        Intent room = Profile.nextStarted();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(7002, ((RoomParam) room.getSerializableExtra(RoomActivity.roomIdKey)).roomId);
    }
}
