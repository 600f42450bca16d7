package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HomeRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.activity.DMWebActivity;
import com.quavatro.ui.view.MainView;
import com.quavatro.ui.view.home.cell.RecommendAppCell;
import com.quavatro.ui.view.search.FindFriendPage;
import com.quavatro.ui.widget.DMMainTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The discovery tab: its two web pages, find friends (2500, 2400) and recommended apps (8007, download). */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @Test
    public void discoveryOpensItsWebPagesWithTheirLinksAndFindsFriendsAndDownloadsApps() throws Exception {
        ReplacementServer s = AppHarness.server();
        s.addUser("bob", "pw", "Bobby");
        byte[] apk = "PK-apk-bytes".getBytes("UTF-8");
        HomeRoutes.addApp(s, 31, "Tunes", apk);
        Activity main = Home.launchToHall();
        AppHarness.signIn();
        AppHarness.tap(((DMMainTabHost) main.findViewById(R.id.tab_host)).getChildAt(1));
        assertTrue(AppHarness.runUntil(() -> main.findViewById(R.id.discovery_grid) != null
                && ((GridView) main.findViewById(R.id.discovery_grid)).getChildCount() > 0, 5000));
        GridView grid = (GridView) main.findViewById(R.id.discovery_grid);

        // The events page opens at the server's address with the session and language, under its name;
        // a quavatro: room link in it joins the room, a web link loads in place.
        tap(grid, 1);
        Intent web = HallTest.nextStarted();
        assertEquals(DMWebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith(s.url("/web/active?")) && url.contains("&lang="));
        Activity page = Robolectric.buildActivity(DMWebActivity.class, web).setup().get();
        WebView view = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, Shadows.shadowOf(view).getLastLoadedUrl());
        assertTrue(AppHarness.texts(page.getWindow().getDecorView()).contains("Events"));
        assertFalse(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, s.url("/web/next")));
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "quavatro://room=7002&area=1"));
        assertEquals(7002, HallTest.joinedRoom(HallTest.nextStarted()));

        // Find friends: the recommended users, and a search by name.
        tap(grid, 2);
        assertTrue(Home.shows(main, "Bobby"));
        ((EditText) main.findViewById(R.id.edit)).setText("alice");
        AppHarness.tap(main.findViewById(R.id.search));
        assertTrue(Home.shows(main, "Alice"));
        main.onBackPressed();
        AppHarness.waitPage(main, FindFriendPage.class);
        main.onBackPressed();
        AppHarness.waitPage(main, MainView.class);

        // Recommended apps: a tap downloads the app from the server and asks to install it.
        tap(grid, 3);
        assertTrue(Home.shows(main, "Tunes"));
        AppHarness.tap(Home.find(main.getWindow().getDecorView(), RecommendAppCell.class, "Tunes"));
        final Intent[] install = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (install[0] = HallTest.nextStarted()) != null, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(install[0].getData().getPath());
        assertTrue(file.getPath().startsWith(RT.defaultApkPath));
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
    }
}
