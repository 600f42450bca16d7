package com.quavatro.accounts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.NativeLayer;
import com.quavatro.infrastructure.util.UserCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Log out from the me tab: the session ends (1002) on the server too, the user's cache goes and the tab is logged out
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutReturnsTheMeTabToItsLoggedOutState() {
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        assertTrue(Accounts.logIn(main, me));
        File cache = new File(UserCacheUtil.getCachePath("100001"));
        assertTrue(cache.exists());
        assertTrue(AppHarness.server().hasSession(100001));

        // The me tab's own requests are answered before the user logs out.
        assertTrue(AppHarness.runUntil(NativeLayer::idle, 10000));
        View logout = main.findViewById(R.id.btn_logout);
        assertTrue(logout.isShown());
        AppHarness.tap(logout);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me)
                .contains(main.getString(R.string.userhome_please_login)), 3000));
        assertFalse(AppHarness.texts(me).contains("ID:100001"));
        assertFalse(logout.isShown());
        assertFalse(AccountManager.isLoggedIn());
        assertFalse(cache.exists());
        // The server ends the session.
        assertTrue(AppHarness.runUntil(() -> !AppHarness.server().hasSession(100001), 3000));
        // Logged out, the portrait asks to log in again.
        assertTrue(Accounts.openLogin(main) != null);
    }
}
