package com.quavatro.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.WebPageView;
import com.quavatro.ui.view.user.LevelDetailView;
import com.quavatro.ui.widget.DMViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The embedded web page (WebPageView, here the level details from the me tab): it shows its progress while the
 * page loads, then the page; it leaves links, quavatro: ones too, to the web view (it has no link handling).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void embeddedPageShowsProgressWhileLoadingAndLeavesLinksToTheWebView() throws Exception {
        BaseActivity act = SettingsTest.openMeTab();
        AppHarness.tap(act.findViewById(R.id.txt_level_tip));
        LevelDetailView detail = AppHarness.waitPage(act, LevelDetailView.class);
        DMViewPager pager = (DMViewPager) detail.findViewById(R.id.mViewPager);
        assertTrue(AppHarness.runUntil(() -> pager.getChildCount() > 0, 3000));
        WebPageView page = (WebPageView) pager.getChildAt(0).findViewById(R.id.web_page);
        WebView web = page.webView;
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("&type=exp&lang="));

        // The web view reports the load as the engine does: the progress shows until the page is finished.
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        View progress = page.findViewById(R.id.progressbar);
        client.onPageStarted(web, url, null);
        assertTrue(AppHarness.runUntil(() -> progress.getVisibility() == View.VISIBLE
                && web.getVisibility() == View.GONE, 3000));
        client.onPageFinished(web, url);
        assertTrue(AppHarness.runUntil(() -> progress.getVisibility() == View.GONE
                && web.getVisibility() == View.VISIBLE, 3000));

        assertFalse(client.shouldOverrideUrlLoading(web, "quavatro://room=7002&area=1"));
        assertNull(HallTest.nextStarted());
    }
}
