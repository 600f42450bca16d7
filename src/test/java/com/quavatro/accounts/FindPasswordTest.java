package com.quavatro.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.login.findpsw.FindPswByEmailView;
import com.quavatro.ui.view.login.findpsw.FindPswByPhonenumView;
import com.quavatro.ui.view.login.findpsw.FindPswCaptchaView;
import com.quavatro.ui.view.login.findpsw.FindPswResetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/**
 * Recover the password by SMS (4016 says registered, the server's reset captcha, resetpwd, then the app logs in
 * with the new password) and by e-mail (an unknown address gets the sign-up link, a known one the reset mail).
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    private static Dialog shownDialog(int viewId) {
        AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void resetBySmsLogsInWithTheNewPasswordAndResetByEmailSendsTheMail() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AppHarness.server().addUser("13900001111", "oldpass1", "Carol");
        AppHarness.server().addUser("dave@example.com", "davepass", "Dave");
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        final Activity login = Accounts.openLogin(main);
        AppHarness.tap(login.findViewById(R.id.find_password));
        AppHarness.tap(shownDialog(R.id.txt_findpsw_by_sms).findViewById(R.id.txt_findpsw_by_sms));
        View p = AppHarness.waitPage(login, FindPswByPhonenumView.class);
        Accounts.type(p, R.id.mobileno, "13900001111");
        AppHarness.tap(p.findViewById(R.id.oper));
        p = AppHarness.waitPage(login, FindPswCaptchaView.class);
        assertTrue(AppHarness.runUntil(() -> AppHarness.server().captcha("+8613900001111") != null, 5000));
        assertTrue(Accounts.waitCountdown(p));
        Accounts.type(p, R.id.sms, AppHarness.server().captcha("+8613900001111"));
        AppHarness.tap(p.findViewById(R.id.oper));
        p = AppHarness.waitPage(login, FindPswResetView.class);
        Accounts.type(p, R.id.passwd, "newpass2");
        AppHarness.tap(p.findViewById(R.id.oper));
        assertTrue(AppHarness.runUntil(login::isFinishing, 5000));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("Carol"), 5000));

        AppHarness.tap(main.findViewById(R.id.btn_logout));
        final Activity byMail = Accounts.openLogin(main);
        AppHarness.tap(byMail.findViewById(R.id.find_password));
        AppHarness.tap(shownDialog(R.id.txt_findpsw_by_email).findViewById(R.id.txt_findpsw_by_email));
        View form = AppHarness.waitPage(byMail, FindPswByEmailView.class);
        Accounts.type(form, R.id.emailname, "nobody@example.com");
        AppHarness.tap(form.findViewById(R.id.oper));
        String unknown = byMail.getString(R.string.account_findpwd_email_unreg_prefix)
                + byMail.getString(R.string.account_findpwd_email_unreg_suffix);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(form).contains(unknown), 5000));
        Accounts.type(form, R.id.emailname, "dave@example.com");
        AppHarness.tap(form.findViewById(R.id.oper));
        assertTrue(AppHarness.runUntil(() -> AppHarness.server().captcha("dave@example.com") != null, 5000));
        AppHarness.tap(shownDialog(R.id.btn_confirm).findViewById(R.id.btn_confirm));
        assertTrue(byMail.isFinishing());
        Activity back = Accounts.followLogin();
        assertEquals("dave@example.com", ((EditText) back.findViewById(R.id.account)).getText().toString());
    }
}
