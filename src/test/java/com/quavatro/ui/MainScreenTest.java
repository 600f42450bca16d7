package com.quavatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.activity.MainActivity;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.view.home.DiscoveryFragment;
import com.quavatro.ui.view.home.HallView;
import com.quavatro.ui.view.home.MessageView;
import com.quavatro.ui.view.home.UserHomeView;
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
import java.util.stream.Collectors;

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

        // The launcher shortcut was asked for once: the app's name, starting the launcher activity.
        List<Intent> shortcuts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, shortcuts.size());
        assertEquals(main.getString(R.string.app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, target.getAction());
        assertEquals(new ComponentName(main, DMLauncher.class), target.getComponent());

        // A tap on each tab shows its page: the one in the pager's view.
        DMMainTabHost tabs = (DMMainTabHost) main.findViewById(R.id.tab_host);
        DMViewPager pager = (DMViewPager) main.findViewById(R.id.pager);
        Class<?>[] pages = {HallView.class, DiscoveryFragment.class, MessageView.class, UserHomeView.class};
        for (int i = pages.length - 1; i >= 0; i--) {
            int index = i;
            AppHarness.tap(tabs.getChildAt(index));
            NavPage page = ((NavPagerAdapter) pager.getAdapter()).getViewAt(index);
            assertTrue(pages[index].isInstance(page));
            assertTrue("tab " + index, AppHarness.runUntil(() -> pager.getCurrentItem() == index && page.isShown()
                    && page.getLeft() == pager.getScrollX(), 3000));
        }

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
