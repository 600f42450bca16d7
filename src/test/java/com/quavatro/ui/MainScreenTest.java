package com.quavatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.activity.MainActivity;
import com.quavatro.ui.widget.DMMainTabHost;
import com.quavatro.ui.widget.DMViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

/** The app's start and the main screen's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherOpensTheHallWithTheServersRoomsAndTheMainScreenWorks() {
        Activity main = AppHarness.launch();
        assertEquals(MainActivity.class, main.getClass());
        final View root = main.getWindow().getDecorView();
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(root)
                .containsAll(Arrays.asList("Evening Songs", "Jazz Corner", "Karaoke Night")), 20000));

        // The launcher shortcut was asked for once.
        List<Intent> shortcuts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, shortcuts.stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());

        // A tap on a tab shows its page.
        DMMainTabHost tabs = (DMMainTabHost) main.findViewById(R.id.tab_host);
        DMViewPager pager = (DMViewPager) main.findViewById(R.id.pager);
        tabs.getChildAt(3).performClick();
        AppHarness.runUntil(() -> pager.getCurrentItem() == 3, 2000);
        assertEquals(3, pager.getCurrentItem());

        // Back once warns, back twice exits.
        main.onBackPressed();
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        String tip = main.getString(R.string.tip_base_exit);
        assertTrue(AppHarness.runUntil(() -> windows.getViews().stream()
                .anyMatch(v -> AppHarness.texts(v).contains(tip)), 2000));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
