package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.data.model.room.RoomParam;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HomeRoutes;
import com.quavatro.ui.activity.DMWebActivity;
import com.quavatro.ui.activity.RoomActivity;
import com.quavatro.ui.view.home.cell.HallRoomCell;
import com.quavatro.ui.widget.DMGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The hall (tab 0): its rooms and banners from the server, the cached copy, and the taps that leave it. */
@RunWith(RobolectricTestRunner.class)
public class HallTest {

    static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The room that a started RoomActivity is asked to join. */
    static int joinedRoom(Intent intent) {
        assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
        return ((RoomParam) intent.getSerializableExtra(RoomActivity.roomIdKey)).roomId;
    }

    /** Drags a list down from its last row by the given distance and lets go, as a finger does. */
    static void pull(View list, int distance) {
        long t = SystemClock.uptimeMillis();
        int y0 = list.getHeight() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int y = y0; y <= y0 + distance; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance, MotionEvent.ACTION_UP, 50, y0 + distance, 0));
    }

    static HallRoomCell cellOf(View root, String name) {
        if (root instanceof HallRoomCell && AppHarness.texts(root).contains(name)) {
            return (HallRoomCell) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                HallRoomCell c = cellOf(((ViewGroup) root).getChildAt(i), name);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void hallShowsRoomsAndBannersWhoseTapsOpenRoomsAndPagesAndIsCachedForTheNextStart() throws Exception {
        HomeRoutes.addTicker("quavatro://room=7003&area=1", "");
        HomeRoutes.addTicker("http://127.0.0.1:1/web/news", "");
        Activity main = AppHarness.launch();
        View root = main.getWindow().getDecorView();
        final ListView list = (ListView) main.findViewById(R.id.listview_rooms);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(root).contains("Jazz Corner")
                && list.getHeaderViewsCount() >= 2, 20000));

        // A room tap joins that room.
        AppHarness.tap(cellOf(list, "Jazz Corner"));
        assertEquals(7002, joinedRoom(nextStarted()));

        // A room link in the banner joins its room, another link opens as a web page.
        DMGallery gallery = (DMGallery) main.findViewById(R.id.gallery);
        // Navigator.joinRoom's one-second guard drops another room launch sooner.
        AppHarness.runUntil(() -> false, 1100);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        assertEquals(7003, joinedRoom(nextStarted()));
        gallery.performItemClick(gallery.getChildAt(1), 1, 0);
        Intent web = nextStarted();
        assertEquals(DMWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/web/news", web.getStringExtra("url"));

        // Pulling the list down fetches the rooms again.
        AppHarness.server().addRoom("Late Show", 2);
        pull(list, 800);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(root).contains("Late Show"), 10000));

        // The next start, with the server out of reach, shows the cached hall.
        main.finish();
        AppHarness.server().stop();
        Activity again = AppHarness.launch();
        assertTrue(AppHarness.texts(again.getWindow().getDecorView()).contains("Late Show"));
    }
}
