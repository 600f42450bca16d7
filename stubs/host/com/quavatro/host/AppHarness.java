// The host's side of a run under Robolectric (Android itself would do this on a device): it starts the
// replacement server, points the app's settings at it, follows the activities that the app starts and turns the
// main looper until a condition holds.
package com.quavatro.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.ui.dialog.crop.CropUriDataDialog;
import com.quavatro.ui.dialog.pickimage.PickLocalImageDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class AppHarness {
    private static ReplacementServer server;
    private static RoomSocketServer rooms;

    private AppHarness() {
    }

    /** The replacement server of this run, started once, with a hall of three rooms. */
    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = new ReplacementServer().start();
                rooms = new RoomSocketServer(server).start();
                server.addRoom("Evening Songs", 12);
                server.addRoom("Jazz Corner", 5);
                server.addRoom("Karaoke Night", 30);
                server.addUser("alice", "secret1", "Alice");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The room socket server of this run (started with the replacement server). */
    public static synchronized RoomSocketServer roomServer() {
        server();
        return rooms;
    }

    /**
     * The settings that point the app and the native stand-in at this machine's server, and the signature that
     * an installed package has on a device.
     */
    public static void pointAtServer() {
        android.content.pm.PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("30820122")};
        System.setProperty(NativeLayer.SERVER_SETTING, server().address());
        // Spinners and galleries report a selection only when it changes, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The device is on wifi (Robolectric's default active network is a mobile one with no APN).
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // The device's external storage: 8 GB with 4 GB free, in 4 KB blocks (Robolectric's StatFs reports 0 bytes
        // for a path with no registered stats).
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                2000000, 1000000, 1000000);
        AppInfoConfig.serviceInfoAddress = server().url("/serviceinfo/get?");
        com.quavatro.data.config.ServerUrlConfig.payecoNotifyUrl = server().url("/Notify.do");
    }

    /** Turns the main looper (and waits for the other threads) until the condition holds or time runs out. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            turn(100);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the main looper's tasks for the given time. Time passes while tasks run, as on a device: a task that
     * posts itself again at once (a gallery's fling that waits for its scroller) runs again a millisecond later
     * rather than endlessly at the same instant.
     */
    private static void turn(long millis) {
        org.robolectric.shadows.ShadowPausedLooper looper = org.robolectric.shadow.api.Shadow.extract(
                Looper.getMainLooper());
        long end = android.os.SystemClock.uptimeMillis() + millis;
        while (true) {
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            long now = android.os.SystemClock.uptimeMillis();
            if (now >= end) {
                return;
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            long step = !looper.isIdle() ? 1 : next > now ? Math.min(next, end) - now : end - now;
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(step));
        }
    }

    /** Creates the next activity that the app has started, as Android would, or null when none was started. */
    @SuppressWarnings("unchecked")
    public static Activity followStartedActivity() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as its launcher icon does and follows it until MainActivity is up. */
    public static Activity launch() {
        server();
        Robolectric.buildActivity(com.quavatro.ui.DMLauncher.class).setup();
        final Activity[] main = new Activity[1];
        runUntil(() -> {
            Activity a = followStartedActivity();
            if (a != null && a.getClass().getSimpleName().equals("MainActivity")) {
                main[0] = a;
            }
            return main[0] != null;
        }, 20000);
        return main[0];
    }

    /** Signs the seeded user alice in through the session, as the login screen does. */
    public static void signIn() {
        SdkHelper.getInstance().getSession().Login("alice", "secret1", true);
        if (!runUntil(() -> AccountManager.getInstance().isLoggedIn() && !AccountManager.currentUserId().isEmpty(),
                15000)) {
            throw new AssertionError("not signed in");
        }
    }

    /** Waits until the activity's top page is of the class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends NavPage> T waitPage(Activity a, Class<T> cls) {
        BaseActivity act = (BaseActivity) a;
        if (!runUntil(() -> cls.isInstance(act.getNavigator().getCurrentView()), 5000)) {
            throw new AssertionError("page " + cls.getSimpleName() + " not shown, top: "
                    + act.getNavigator().getCurrentView());
        }
        return (T) act.getNavigator().getCurrentView();
    }

    /** The last dialog shown, once it is showing and of the class. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T waitDialog(Class<T> cls) {
        if (!runUntil(() -> cls.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 5000)) {
            throw new AssertionError("dialog " + cls.getSimpleName() + " not shown: " + ShadowDialog.getLatestDialog());
        }
        return (T) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps a view as a user would: it must be shown and laid out with a non-zero width and height (waiting for a
     * pending layout), else the tap fails.
     */
    public static void tap(View v) {
        BooleanSupplier tappable = () -> v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
        if (!tappable.getAsBoolean() && !runUntil(tappable, 3000)) {
            throw new AssertionError("can't tap " + v + ": shown " + v.isShown() + ", " + v.getWidth() + "x"
                    + v.getHeight());
        }
        v.performClick();
    }

    /**
     * Picks the tile at the position in the picture picker that shows (0 takes a photo, then the gallery's pictures),
     * once it lists the given number of tiles.
     */
    public static void pickTile(int position, int tiles) {
        GridView grid = (GridView) waitDialog(PickLocalImageDialog.class).findViewById(R.id.grid);
        if (!runUntil(() -> grid.getCount() == tiles && grid.getChildCount() > position, 5000)) {
            throw new AssertionError("the picker lists " + grid.getCount() + " tiles");
        }
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /** Saves the picture that the crop shows. */
    public static void saveCrop() {
        tap(waitDialog(CropUriDataDialog.class).findViewById(R.id.oper));
    }

    /** The texts of the shown text views under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
