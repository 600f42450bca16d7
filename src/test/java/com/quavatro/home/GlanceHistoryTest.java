package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.home.GlanceHistoryView;
import com.quavatro.ui.view.home.cell.HallRoomCell;
import com.quavatro.ui.view.search.cell.SearchRoomCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hall's glance-history button: the rooms the user entered, newest first, through 3008. */
@RunWith(RobolectricTestRunner.class)
public class GlanceHistoryTest {

    @Test
    public void glanceHistoryListsTheEnteredRoomsNewestFirst() {
        Activity main = Home.launchToHall();
        View root = main.getWindow().getDecorView();
        AppHarness.tap(main.findViewById(R.id.btn_glance_history));
        assertTrue(Home.shows(main, main.getString(R.string.userhome_glance_history_none)));
        main.onBackPressed();

        AppHarness.tap(Home.find(root, HallRoomCell.class, "Jazz Corner"));
        // The app opens no room within a second of the last one it opened (Navigator.joinRoom).
        AppHarness.runUntil(() -> false, 1100);
        AppHarness.tap(Home.find(root, HallRoomCell.class, "Karaoke Night"));
        AppHarness.tap(main.findViewById(R.id.btn_glance_history));
        ListView list = (ListView) AppHarness.waitPage(main, GlanceHistoryView.class).findViewById(R.id.listview);
        assertTrue(AppHarness.runUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2, 10000));
        java.util.List<String> texts = AppHarness.texts(list);
        assertTrue(texts.indexOf("Karaoke Night") < texts.indexOf("Jazz Corner"));

        // Again the app's one-second guard on opening rooms.
        AppHarness.runUntil(() -> false, 1100);
        HallTest.nextStarted();
        HallTest.nextStarted();
        AppHarness.tap(Home.find(list, SearchRoomCell.class, "Jazz Corner"));
        assertEquals(7002, HallTest.joinedRoom(HallTest.nextStarted()));
    }
}
