package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.ui.activity.MainActivity;
import com.quavatro.ui.view.setting.LanguagePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The language setting: the chosen locale is told to the server (2016) and the main screen restarts in it (2076). */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void choosingChineseRestartsTheMainScreenInChinese() throws Exception {
        BaseActivity act = SettingsTest.openSettings();
        assertEquals(2, act.getResources().getInteger(R.integer.current_language));
        act.findViewById(R.id.multi_languages).performClick();
        LanguagePage page = AppHarness.waitPage(act, LanguagePage.class);
        ListView list = (ListView) page.findViewById(R.id.listview);
        assertTrue(AppHarness.runUntil(() -> list.getChildCount() == 2, 3000));
        assertEquals(Locale.SIMPLIFIED_CHINESE, list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertTrue(AppHarness.runUntil(() -> "zh-hans".equals(
                ProfileRoutes.user(AppHarness.server(), SettingsTest.ALICE).optString("language")), 5000));
        assertTrue(act.isFinishing());
        Activity restarted = AppHarness.followStartedActivity();
        assertTrue(restarted instanceof MainActivity);
        assertEquals(1, restarted.getResources().getInteger(R.integer.current_language));
    }
}
