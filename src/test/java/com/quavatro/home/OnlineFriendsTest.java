package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HomeRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.activity.CreateRoomSelectCoverActivity;
import com.quavatro.ui.view.MainView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hall's online-friends button: the count (2011), the list (2010) that each pull fetches again and a friend's
 * room; the my-room button.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineFriendsTest {

    @Test
    public void onlineFriendsAreCountedListedAndLeadToTheirRoomsAndMyRoomOffersToCreateOne() throws Exception {
        ReplacementServer s = AppHarness.server();
        JSONObject bob = s.addUser("bob", "pw", "Bobby");
        JSONObject carol = s.addUser("carol", "pw", "Carol");
        JSONObject dave = s.addUser("dave", "pw", "Dave");
        HomeRoutes.follow(s, 100001, bob.getInt("id"));
        HomeRoutes.follow(s, 100001, carol.getInt("id"));
        HomeRoutes.follow(s, 100001, dave.getInt("id"));
        s.setUserRoom(bob.getInt("id"), 7002);
        Activity main = Home.launchToHall();
        AppHarness.signIn();
        AppHarness.tap(main.findViewById(R.id.btn_online_friends));
        assertTrue(Home.shows(main, "Friends online(1)"));
        assertTrue(Home.shows(main, "Bobby"));
        ListView list = (ListView) main.findViewById(R.id.online_friends_list);
        assertEquals(1 + 1, list.getAdapter().getCount());

        // Each pull (a second apart) fetches the list again, and its spinner stops when the list is back.
        View spinner = list.findViewById(R.id.refresh_loading);
        s.setUserRoom(carol.getInt("id"), 7001);
        // The app's one-second request guard (HttpClient2.getLongconn) refuses the same 2010 request sooner.
        AppHarness.runUntil(() -> false, 1100);
        HallTest.pull(list, 800);
        assertTrue(Home.shows(main, "Carol"));
        assertTrue(AppHarness.runUntil(() -> spinner.getVisibility() != View.VISIBLE, 3000));
        s.setUserRoom(dave.getInt("id"), 7003);
        // The request guard again (HttpClient2.getLongconn).
        AppHarness.runUntil(() -> false, 1100);
        HallTest.pull(list, 800);
        assertTrue(AppHarness.runUntil(() -> list.getAdapter().getCount() == 1 + 3, 10000));
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(7002, HallTest.joinedRoom(HallTest.nextStarted()));

        main.onBackPressed();
        AppHarness.waitPage(main, MainView.class);
        AppHarness.tap(main.findViewById(R.id.btn_myroom));
        assertEquals(CreateRoomSelectCoverActivity.class.getName(),
                HallTest.nextStarted().getComponent().getClassName());
    }
}
