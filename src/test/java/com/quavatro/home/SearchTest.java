package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.host.NativeLayer;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.activity.SearchActivity;
import com.quavatro.ui.view.search.SearchMainView;
import com.quavatro.ui.view.search.cell.SearchRoomCell;
import com.quavatro.ui.view.user.OtherUserHomeView;
import com.quavatro.ui.view.user.cell.SearchUserListCell;
import com.quavatro.ui.widget.DMViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The hall's search: users (2400) and rooms (3100) by keyword, paging, and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static void search(Activity a, String keyword) {
        ((EditText) a.findViewById(R.id.edit)).setText(keyword);
        AppHarness.tap(a.findViewById(R.id.search));
    }

    @Test
    public void searchFindsUsersPageByPageAndRoomsAndOpensThem() throws Exception {
        ReplacementServer s = AppHarness.server();
        // One nickname is the keyword itself: the user search is an exact match, which shows the users' tab.
        s.addUser("singer0", "pw", "Singer");
        for (int i = 1; i < 25; i++) {
            s.addUser("singer" + i, "pw", "Singer " + i);
        }
        s.addRoom("Singer Stage", 8);
        Activity main = Home.launchToHall();
        AppHarness.tap(main.findViewById(R.id.btn_search));
        Activity search = AppHarness.followStartedActivity();
        assertEquals(SearchActivity.class, search.getClass());
        View root = search.getWindow().getDecorView();

        // An empty keyword gets no search button.
        ((EditText) search.findViewById(R.id.edit)).setText("");
        assertFalse(search.findViewById(R.id.search).isShown());

        search(search, "singer");
        assertTrue(Home.shows(search, "Singer 1"));
        assertTrue(AppHarness.texts(root).contains(search.getString(R.string.search_tab_room)));

        // A second search goes to the shown tab, whose list then pages on to the end.
        search(search, "singer");
        final ListView users = (ListView) search.findViewById(R.id.list);
        assertTrue(AppHarness.runUntil(() -> users.getAdapter().getCount() == 20 + 1, 5000));
        users.setSelection(users.getAdapter().getCount() - 1);
        // The second search's answer is in and the last row is shown.
        assertTrue(AppHarness.runUntil(() -> NativeLayer.idle()
                && users.getLastVisiblePosition() == users.getCount() - 1, 3000));
        Shadows.shadowOf(users).getOnScrollListener().onScrollStateChanged(users, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppHarness.runUntil(() -> users.getAdapter().getCount() == 25 + 1, 5000));

        users.setSelection(0);
        assertTrue(AppHarness.runUntil(() -> Home.find(users, SearchUserListCell.class, "Singer 1") != null, 3000));
        AppHarness.tap(Home.find(users, SearchUserListCell.class, "Singer 1"));
        assertEquals(OtherUserHomeView.class, AppHarness.waitPage(search, OtherUserHomeView.class).getClass());
        search.onBackPressed();
        AppHarness.waitPage(search, SearchMainView.class);

        // The room tab lists the matching room; a tap joins it.
        ((DMViewPager) search.findViewById(R.id.pager)).setCurrentItem(1);
        assertTrue(Home.shows(search, "Singer Stage"));
        AppHarness.tap(Home.find(root, SearchRoomCell.class, "Singer Stage"));
        assertEquals(7004, HallTest.joinedRoom(HallTest.nextStarted()));
    }
}
