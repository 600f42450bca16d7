package com.quavatro.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.ui.view.login.regiseter.RegisterContainerView;
import com.quavatro.ui.view.login.regiseter.RegisterNicknameView;
import com.quavatro.ui.view.login.regiseter.RegisterPasswordView;
import com.quavatro.ui.view.login.regiseter.RegisterPortraitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/**
 * Register by e-mail (outside China): 4017 check, password, registerByMail, nickname; registering the same address
 * again shows the "exists" link, which mails a reset captcha and opens login with the address filled in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterEmailTest {

    @Test
    public void registerByEmailAndAnExistingAddressLeadsToLogin() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        Activity login = Accounts.openLogin(main);
        AppHarness.tap(login.findViewById(R.id.register_account));
        View p = AppHarness.waitPage(login, RegisterContainerView.class);
        Accounts.type(p, R.id.emailname, "bob@example.com");
        AppHarness.tap(p.findViewById(R.id.oper));
        p = AppHarness.waitPage(login, RegisterPasswordView.class);
        Accounts.type(p, R.id.passwd, "bobpass1");
        AppHarness.tap(p.findViewById(R.id.oper));
        p = AppHarness.waitPage(login, RegisterNicknameView.class);
        // The user takes a moment to type (the app asks for the same profile again only after a second).
        Thread.sleep(1100);
        Accounts.type(p, R.id.nickname, "Bobby");
        AppHarness.tap(p.findViewById(R.id.oper));
        p = AppHarness.waitPage(login, RegisterPortraitView.class);
        AppHarness.tap(p.findViewById(R.id.btn_female));
        assertTrue(AppHarness.runUntil(login::isFinishing, 5000));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("Bobby"), 5000));
        // The picked gender is saved: 0, female.
        assertEquals(0, ProfileRoutes.user(AppHarness.server(), Integer.parseInt(AccountManager.currentUserId()))
                .optInt("gender", -1));

        AppHarness.tap(main.findViewById(R.id.btn_logout));
        Activity again = Accounts.openLogin(main);
        AppHarness.tap(again.findViewById(R.id.register_account));
        View form = AppHarness.waitPage(again, RegisterContainerView.class);
        Accounts.type(form, R.id.emailname, "bob@example.com");
        AppHarness.tap(form.findViewById(R.id.oper));
        String exists = again.getString(R.string.login_name_exist_prefix) + again.getString(R.string.login_name_exist_suffix);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(form).contains(exists), 5000));
        AppHarness.tap(form.findViewById(R.id.txt_errmsg));
        assertTrue(AppHarness.runUntil(() -> AppHarness.server().captcha("bob@example.com") != null, 5000));
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null, 5000));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        Activity filled = Accounts.followLogin();
        assertEquals("bob@example.com", ((EditText) filled.findViewById(R.id.account)).getText().toString());
        Accounts.type(filled, R.id.passwd, "bobpass1");
        assertTrue(Accounts.clickUntilFinished(filled, R.id.login));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("Bobby"), 5000));
    }
}
