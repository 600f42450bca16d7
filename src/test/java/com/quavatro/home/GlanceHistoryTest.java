package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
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
        main.findViewById(R.id.btn_glance_history).performClick();
        assertTrue(Home.shows(main, main.getString(R.string.userhome_glance_history_none)));
        main.onBackPressed();
        AppHarness.runUntil(() -> false, 1000);

        Home.find(root, HallRoomCell.class, "Jazz Corner").performClick();
        AppHarness.runUntil(() -> false, 1100);
        Home.find(root, HallRoomCell.class, "Karaoke Night").performClick();
        AppHarness.runUntil(() -> false, 500);
        main.findViewById(R.id.btn_glance_history).performClick();
        assertTrue(Home.shows(main, "Jazz Corner"));
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        java.util.List<String> texts = AppHarness.texts(list);
        assertTrue(texts.indexOf("Karaoke Night") < texts.indexOf("Jazz Corner"));

        AppHarness.runUntil(() -> false, 1100);
        HallTest.nextStarted();
        HallTest.nextStarted();
        Home.find(list, SearchRoomCell.class, "Jazz Corner").performClick();
        assertEquals(7002, HallTest.joinedRoom(HallTest.nextStarted()));
    }
}
