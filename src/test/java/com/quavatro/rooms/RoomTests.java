package com.quavatro.rooms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.home.cell.HallRoomCell;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The steps that the room tests share: start the app signed in, tap a room of the hall, look up views. */
final class RoomTests {
    private RoomTests() {
    }

    /** Starts the app and signs in as the seeded user (alice). */
    static Activity launchSignedIn() {
        Activity main = AppHarness.launch();
        AppHarness.signIn();
        return main;
    }

    /** Taps the hall's cell of a room and follows the room activity that opens. */
    static Activity tapRoom(Activity main, String name) {
        final View root = main.getWindow().getDecorView();
        AppHarness.runUntil(() -> find(root, HallRoomCell.class, name) != null, 20000);
        AppHarness.tap(find(root, HallRoomCell.class, name));
        final Activity[] room = new Activity[1];
        AppHarness.runUntil(() -> (room[0] = AppHarness.followStartedActivity()) != null, 10000);
        return room[0];
    }

    /** Enters a room from the hall and waits until the room's info (c.ri) has come. */
    static Activity enter(Activity main, String name) {
        Activity room = tapRoom(main, name);
        AppHarness.runUntil(() -> RoomManager.getInstance().room != null
                && RoomManager.getInstance().room.host != null || shown(room, name) && RoomManager.getInstance().user != null, 15000);
        return room;
    }

    /** Runs until the condition holds while drawing the activity's window, as the screen's frames would. */
    static boolean drawUntil(Activity a, java.util.function.BooleanSupplier condition, long millis) {
        View decor = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        return AppHarness.runUntil(() -> {
            decor.draw(canvas);
            return condition.getAsBoolean();
        }, millis);
    }

    /** The page that the activity's navigator shows now. */
    static View page(Activity a) {
        return ((com.quavatro.core.nav.BaseActivity) a).getNavigator().getCurrentView();
    }

    static boolean shown(Activity a, String text) {
        return AppHarness.texts(a.getWindow().getDecorView()).contains(text);
    }

    /** The first view of a class (with a text under it, when given) under a root. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> cls, String text) {
        if (v == null) {
            return null;
        }
        if (cls.isInstance(v) && (text == null || AppHarness.texts(v).contains(text))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = find(g.getChildAt(i), cls, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Whether a toast (or any other window of the app) shows a text. */
    static boolean toastShown(Activity a, String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().anyMatch(v -> AppHarness.texts(v).contains(text));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View dialogRoot() {
        Dialog d = dialog();
        return d == null ? null : d.getWindow().getDecorView();
    }
}
