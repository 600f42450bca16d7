package com.quavatro.accounts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quavatro.R;
import com.quavatro.host.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with account and password, from the logged-out me tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void passwordLoginShowsTheUserOnTheMeTabAndRefusalsShowTheirMessages() {
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        assertTrue(AppHarness.texts(me).contains(main.getString(R.string.userhome_please_login)));
        Activity login = Accounts.openLogin(main);
        assertTrue(Accounts.toastShown(main.getString(R.string.login_more_fun)));

        // A blank password is refused before the server is asked.
        Accounts.type(login, R.id.account, "alice");
        Accounts.type(login, R.id.passwd, "   ");
        AppHarness.tap(login.findViewById(R.id.login));
        assertTrue(Accounts.waitToast(login.getString(R.string.account_user_pass_error)));
        assertFalse(login.isFinishing());

        // The server's refusals: unknown account (602), wrong password (603).
        Accounts.type(login, R.id.account, "nobody");
        Accounts.type(login, R.id.passwd, "secret1");
        AppHarness.tap(login.findViewById(R.id.login));
        assertTrue(Accounts.waitToast(login.getString(R.string.login_name_no_exist)));
        AppHarness.runUntil(() -> !Accounts.toastShown(login.getString(R.string.account_user_pass_error)), 5000);
        Accounts.type(login, R.id.account, "alice");
        Accounts.type(login, R.id.passwd, "wrong-one");
        AppHarness.tap(login.findViewById(R.id.login));
        assertTrue(Accounts.waitToast(login.getString(R.string.account_user_pass_error)));
        assertFalse(login.isFinishing());

        Accounts.type(login, R.id.passwd, "secret1");
        assertTrue(Accounts.clickUntilFinished(login, R.id.login));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("ID:100001")
                && AppHarness.texts(me).contains("Alice"), 5000));
    }
}
