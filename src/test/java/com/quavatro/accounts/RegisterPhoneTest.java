package com.quavatro.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.login.regiseter.RegisterCaptchaView;
import com.quavatro.ui.view.login.regiseter.RegisterContainerView;
import com.quavatro.ui.view.login.regiseter.RegisterNicknameView;
import com.quavatro.ui.view.login.regiseter.RegisterPasswordView2;
import com.quavatro.ui.view.login.regiseter.RegisterPortraitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * Register by phone (China): number, 4016 check, the server's SMS captcha, password, nickname, gender; the new
 * account is signed in, and logs in again with its number and password.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneTest {

    @Test
    public void registerByPhoneThenLogInWithTheNumber() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        final Activity login = Accounts.openLogin(main);
        login.findViewById(R.id.register_account).performClick();
        View p = Accounts.waitPage(login, RegisterContainerView.class);
        assertEquals("+86", ((TextView) p.findViewById(R.id.txt_areacode)).getText().toString());
        Accounts.type(p, R.id.mobileno, "13812345678");
        p.findViewById(R.id.oper).performClick();

        // The captcha is asked for at once; the server sends it to "+8613812345678".
        p = Accounts.waitPage(login, RegisterCaptchaView.class);
        assertTrue(AppHarness.runUntil(() -> AppHarness.server().captcha("+8613812345678") != null, 5000));
        Accounts.type(p, R.id.sms, "0000");
        p.findViewById(R.id.oper).performClick();
        View captchaPage = p;
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(captchaPage)
                .contains(login.getString(R.string.account_captcha_invalid)), 5000));
        Accounts.type(p, R.id.sms, AppHarness.server().captcha("+8613812345678"));
        p.findViewById(R.id.oper).performClick();

        p = Accounts.waitPage(login, RegisterPasswordView2.class);
        Accounts.type(p, R.id.passwd, "newpass1");
        p.findViewById(R.id.oper).performClick();
        p = Accounts.waitPage(login, RegisterNicknameView.class);
        Accounts.type(p, R.id.nickname, "Phoney");
        p.findViewById(R.id.oper).performClick();
        p = Accounts.waitPage(login, RegisterPortraitView.class);
        p.findViewById(R.id.btn_male).performClick();
        assertTrue(AppHarness.runUntil(login::isFinishing, 5000));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("Phoney"), 5000));

        main.findViewById(R.id.btn_logout).performClick();
        Activity again = Accounts.openLogin(main);
        Accounts.type(again, R.id.account, "13812345678");
        Accounts.type(again, R.id.passwd, "newpass1");
        assertTrue(Accounts.clickUntilFinished(again, R.id.login));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("Phoney"), 5000));
    }
}
