package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.view.rank.RankHomeView;
import com.quavatro.ui.view.rank.RankTabView;
import com.quavatro.ui.view.rank.cell.RankRoomCell;
import com.quavatro.ui.view.rank.cell.RankUserCell;
import com.quavatro.ui.view.user.OtherUserHomeView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hall's rank button: rank home (3400), a rank list (3401) of users or rooms, and an entry's tap. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Test
    public void ranksListUsersWithMyPlaceAndRoomsAndOpenTheirEntries() throws Exception {
        ReplacementServer s = AppHarness.server();
        JSONObject bob = s.addUser("bob", "pw", "Bobby");
        s.addGiftRecord(bob.getInt("id"), 100001, 1, "Rose", 10, 3);
        s.addGiftRecord(100001, bob.getInt("id"), 1, "Rose", 10, 1);
        Activity main = Home.launchToHall();
        AppHarness.signIn();
        AppHarness.tap(main.findViewById(R.id.btn_ranklist));
        assertTrue(Home.shows(main, "Wealth"));
        ListView home = (ListView) main.findViewById(R.id.list_rankhome);
        home.performItemClick(home.getChildAt(0), 0, 0);
        assertTrue(Home.shows(main, "Gold:30"));
        assertTrue(Home.shows(main, "Gold:10"));
        assertTrue(Home.shows(main, main.getString(R.string.userhome_rank_myrank, "2")));
        ListView list = (ListView) main.findViewById(R.id.list);
        AppHarness.tap(Home.find(list, RankUserCell.class, "Bobby"));
        assertEquals(OtherUserHomeView.class, AppHarness.waitPage(main, OtherUserHomeView.class).getClass());

        main.onBackPressed();
        AppHarness.waitPage(main, RankTabView.class);
        main.onBackPressed();
        AppHarness.waitPage(main, RankHomeView.class);
        home = (ListView) main.findViewById(R.id.list_rankhome);
        home.performItemClick(home.getChildAt(1), 1, 0);
        assertTrue(Home.shows(main, "Online:30"));
        AppHarness.tap(Home.find(main.getWindow().getDecorView(), RankRoomCell.class, "Karaoke Night"));
        assertEquals(7003, HallTest.joinedRoom(HallTest.nextStarted()));
    }
}
