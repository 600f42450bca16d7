package com.quavatro.accounts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.host.OutsideRoutes;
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
 * Register a number outside +86 (Japan): the outside SMS-verify service sends and checks the code, then the server
 * registers the verified number; a wrong code is refused by the service.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAbroadTest {

    @Test
    public void registerJapaneseNumberVerifiedByTheSmsService() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        Activity login = Accounts.openLogin(main);
        AppHarness.tap(login.findViewById(R.id.register_account));
        View p = AppHarness.waitPage(login, RegisterContainerView.class);
        Dialog dialog = Accounts.openCountries(p);
        ListView list = (ListView) dialog.findViewById(R.id.tal_list_view);
        Accounts.type(dialog.findViewById(R.id.autotext_places), R.id.edit, "Jap");
        AppHarness.runUntil(() -> false, 300);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Accounts.type(p, R.id.mobileno, "9012345678");
        AppHarness.tap(p.findViewById(R.id.oper));

        View captchaPage = AppHarness.waitPage(login, RegisterCaptchaView.class);
        assertTrue(AppHarness.runUntil(() -> OutsideRoutes.smsCode("819012345678") != null, 5000));
        String code = OutsideRoutes.smsCode("819012345678");
        // The service's answer reaches the page, which starts its countdown, while the user reads the SMS.
        assertTrue(Accounts.waitCountdown(captchaPage));
        Accounts.type(captchaPage, R.id.sms, code.equals("1000") ? "1001" : "1000");
        AppHarness.tap(captchaPage.findViewById(R.id.oper));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(captchaPage)
                .contains(login.getString(R.string.login_verifycode_wrong)), 5000));
        Accounts.type(captchaPage, R.id.sms, code);
        AppHarness.tap(captchaPage.findViewById(R.id.oper));

        p = AppHarness.waitPage(login, RegisterPasswordView2.class);
        Accounts.type(p, R.id.passwd, "abroad1");
        AppHarness.tap(p.findViewById(R.id.oper));
        p = AppHarness.waitPage(login, RegisterNicknameView.class);
        // The user takes a moment to type (the app asks for the same profile again only after a second).
        Thread.sleep(1100);
        Accounts.type(p, R.id.nickname, "Tokyoite");
        AppHarness.tap(p.findViewById(R.id.oper));
        AppHarness.tap(AppHarness.waitPage(login, RegisterPortraitView.class).findViewById(R.id.btn_female));
        assertTrue(AppHarness.runUntil(login::isFinishing, 5000));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("Tokyoite"), 5000));
    }
}
