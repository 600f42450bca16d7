package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.ui.view.WebPageView;
import com.quavatro.ui.view.user.LevelDetailView;
import com.quavatro.ui.widget.DMViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The level details: the own level tip opens three web pages that the server answers. */
@RunWith(RobolectricTestRunner.class)
public class LevelDetailTest {

    @Test
    public void levelTipOpensTheThreeLevelPages() throws Exception {
        ProfileRoutes.user(AppHarness.server(), Profile.ALICE).put("explevel", 7).put("wealthlevel", 3)
                .put("activelevel", 9);
        BaseActivity act = Profile.startOnMeTab();
        assertTrue(Profile.showsText(act.findViewById(R.id.user_level), "07"));
        AppHarness.tap(act.findViewById(R.id.txt_level_tip));
        LevelDetailView detail = AppHarness.waitPage(act, LevelDetailView.class);
        DMViewPager pager = (DMViewPager) detail.findViewById(R.id.mViewPager);
        ViewGroup tabs = (ViewGroup) detail.findViewById(R.id.tabhost);
        String[] types = {"exp", "wealth", "active"};
        String[] levels = {"7", "3", "9"};
        for (int i = 0; i < 3; i++) {
            Profile.tab(tabs, pager, i);
            WebView web = ((WebPageView) pager.getChildAt(i).findViewById(R.id.web_page)).webView;
            String url = Shadows.shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://www.streamapp.example/api-level?uid=" + Profile.ALICE + "&sid="));
            assertTrue(url, url.contains("&type=" + types[i] + "&lang="));
            assertEquals("<html><body><h1>" + types[i] + " level " + levels[i] + "</h1></body></html>",
                    ProfileRoutes.page(url));
        }
    }
}
