package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.ui.activity.MainActivity;
import com.quavatro.ui.view.setting.LanguagePage;
import com.quavatro.ui.view.setting.UserSettingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The language setting: the chosen locale is told to the server (2016) and the main screen restarts in it (2076),
 * its texts in that language.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void choosingChineseShowsChineseTextsAndChoosingEnglishShowsEnglishAgain() throws Exception {
        BaseActivity act = choose(SettingsTest.openSettings(), Locale.SIMPLIFIED_CHINESE, "zh-hans");
        assertEquals(1, act.getResources().getInteger(R.integer.current_language));
        assertTexts(act, "发现", "设置");
        assertTexts(choose(act, Locale.ENGLISH, "en"), "Discover", "Settings");
    }

    /** From the open settings, picks the locale and follows the main screen's restart. */
    private static BaseActivity choose(BaseActivity act, Locale locale, String code) {
        AppHarness.tap(act.findViewById(R.id.multi_languages));
        LanguagePage page = AppHarness.waitPage(act, LanguagePage.class);
        ListView list = (ListView) page.findViewById(R.id.listview);
        assertTrue(AppHarness.runUntil(() -> list.getChildCount() == 2, 3000));
        int position = LocaleManager.getInstance().supportedLocales.indexOf(locale);
        list.performItemClick(list.getChildAt(position), position, position);

        assertTrue(AppHarness.runUntil(() -> code.equals(
                ProfileRoutes.user(AppHarness.server(), SettingsTest.ALICE).optString("language")), 5000));
        assertTrue(act.isFinishing());
        Activity restarted = AppHarness.followStartedActivity();
        assertTrue(restarted instanceof MainActivity);
        return (BaseActivity) restarted;
    }

    /** The discovery tab's label, then the title of the settings opened from the me tab. */
    private static void assertTexts(BaseActivity act, String tab, String settings) {
        ViewGroup tabs = (ViewGroup) act.findViewById(R.id.tab_host);
        assertEquals(tab, ((TextView) tabs.getChildAt(1)).getText().toString());
        AppHarness.tap(tabs.getChildAt(3));
        AppHarness.tap(act.findViewById(R.id.goto_settings));
        UserSettingView page = AppHarness.waitPage(act, UserSettingView.class);
        assertEquals(settings, ((TextView) page.findViewById(R.id.title)).getText().toString());
    }
}
