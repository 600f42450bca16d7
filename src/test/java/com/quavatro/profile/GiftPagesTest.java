package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.view.user.gift.GiftTabPage;
import com.quavatro.ui.widget.DMViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gift pages from the me tab: contributors, history by cursor pages, and the gifts received. */
@RunWith(RobolectricTestRunner.class)
public class GiftPagesTest {

    @Test
    public void giftPagesShowContributorsHistoryPagesAndLibrary() throws Exception {
        ReplacementServer s = AppHarness.server();
        int bob = s.addUser("bob", "pw", "Bob").getInt("id");
        int carol = s.addUser("carol", "pw", "Carol").getInt("id");
        for (int i = 0; i < 11; i++) {
            s.addGiftRecord(bob, Profile.ALICE, 1, "Rose", 10, 1);
        }
        s.addGiftRecord(carol, Profile.ALICE, 2, "Star", 500, 1);
        BaseActivity act = Profile.startOnMeTab();
        assertTrue(AppHarness.runUntil(() -> act.findViewById(R.id.goto_mygifts).findViewById(R.id.img2)
                .getVisibility() == View.VISIBLE, 5000));
        AppHarness.tap(act.findViewById(R.id.goto_mygifts));
        GiftTabPage gifts = AppHarness.waitPage(act, GiftTabPage.class);
        DMViewPager pager = (DMViewPager) gifts.findViewById(R.id.mViewPager);
        ViewGroup tabs = (ViewGroup) gifts.findViewById(R.id.tabhost);

        // Contributors, most gold first.
        View contributors = pager.getChildAt(0);
        assertTrue(Profile.showsText(contributors, "Bob"));
        ListView list = (ListView) contributors.findViewById(R.id.listview);
        assertTrue(AppHarness.texts(list.getChildAt(0)).contains("Carol"));

        // History: ten, then the footer's page brings the twelfth.
        Profile.tab(tabs, pager, 1);
        ListView history = (ListView) pager.getChildAt(1).findViewById(R.id.listview);
        assertTrue(AppHarness.runUntil(() -> history.getCount() == 11, 5000));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(history).stream().anyMatch(t -> t.endsWith("Rosex1")), 3000));
        View footer = history.getAdapter().getView(10, null, history);
        history.performItemClick(footer, 10, history.getItemIdAtPosition(10));
        assertTrue(AppHarness.runUntil(() -> history.getCount() == 12, 5000));

        // Library: each gift with the count received.
        Profile.tab(tabs, pager, 2);
        View lib = pager.getChildAt(2);
        assertTrue(Profile.showsText(lib, "Rose"));
        assertTrue(AppHarness.texts(lib).toString(), AppHarness.texts(lib).contains("Star"));
    }
}
