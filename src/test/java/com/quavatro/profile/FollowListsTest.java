package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.view.setting.UserSettingView;
import com.quavatro.ui.view.user.FollowListPage;
import com.quavatro.ui.view.user.UserBlackListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fans and following lists (paging, follow buttons) and the blacklist page from the settings. */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

    /** The row at position, scrolled into view as a user would. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        AppHarness.runUntil(() -> list.getChildCount() > position - list.getFirstVisiblePosition(), 3000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void fansPageByTenFollowBackShowsInFollowingAndTheBlacklistUnblocks() throws Exception {
        ReplacementServer s = AppHarness.server();
        int[] fan = new int[12];
        for (int i = 0; i < 12; i++) {
            fan[i] = s.addUser("fan" + i, "pw", String.format("Fan %02d", i + 1)).getInt("id");
            ProfileRoutes.follow(s, fan[i], Profile.ALICE);
        }
        int dave = s.addUser("dave", "pw", "Dave").getInt("id");
        ProfileRoutes.follow(s, Profile.ALICE, fan[0]);
        BaseActivity act = Profile.startOnMeTab();

        // Fans: ten rows and "More"; tapping More loads the other two.
        AppHarness.tap(act.findViewById(R.id.btn_fans));
        FollowListPage fans = AppHarness.waitPage(act, FollowListPage.class);
        ListView list = (ListView) fans.findViewById(R.id.listview);
        assertTrue(Profile.showsText(fans, "Fans"));
        assertTrue(AppHarness.runUntil(() -> list.getCount() == 11, 5000));
        assertEquals("Fan 01", ((TextView) row(list, 0).findViewById(R.id.txt_username)).getText().toString());
        assertEquals("Mutual", ((TextView) row(list, 0).findViewById(R.id.follow)).getText().toString());
        View footer = list.getAdapter().getView(10, null, list);
        list.performItemClick(footer, 10, list.getItemIdAtPosition(10));
        assertTrue(AppHarness.runUntil(() -> list.getCount() == 12, 5000));

        // Follow back the second fan from the row's button.
        TextView followBack = (TextView) row(list, 1).findViewById(R.id.follow);
        assertEquals("Follow", followBack.getText().toString());
        AppHarness.tap(followBack);
        assertEquals("Mutual", followBack.getText().toString());
        assertTrue(AppHarness.runUntil(() -> "mutual".equals(ProfileRoutes.relation(s, Profile.ALICE, fan[1])), 5000));

        // Following lists both.
        act.onBackPressed();
        AppHarness.runUntil(() -> !(Profile.page(act) instanceof FollowListPage), 3000);
        AppHarness.tap(act.findViewById(R.id.btn_follows));
        FollowListPage following = AppHarness.waitPage(act, FollowListPage.class);
        assertTrue(Profile.showsText(following, "Fan 02"));
        assertEquals(2, ((ListView) following.findViewById(R.id.listview)).getCount());
        act.onBackPressed();
        AppHarness.runUntil(() -> !(Profile.page(act) instanceof FollowListPage), 3000);

        // Settings -> blacklist: Dave is listed, his button unblocks him.
        ProfileRoutes.block(s, Profile.ALICE, dave);
        AppHarness.tap(act.findViewById(R.id.goto_settings));
        UserSettingView settings = AppHarness.waitPage(act, UserSettingView.class);
        AppHarness.tap(settings.findViewById(R.id.black_list));
        UserBlackListView black = AppHarness.waitPage(act, UserBlackListView.class);
        assertTrue(Profile.showsText(black, "Dave"));
        TextView unblock = (TextView) row((ListView) black.findViewById(R.id.listview), 0).findViewById(R.id.follow);
        assertEquals("Unblock", unblock.getText().toString());
        AppHarness.tap(unblock);
        assertTrue(AppHarness.runUntil(() -> !ProfileRoutes.listed(s, "black", Profile.ALICE, dave), 5000));
        assertEquals("Block", unblock.getText().toString());
    }
}
