package com.quavatro.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HostMediaStore;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.ui.dialog.UserPortraitGetDialog;
import com.quavatro.ui.dialog.crop.CropUriDataDialog;
import com.quavatro.ui.view.login.regiseter.RegisterCaptchaView;
import com.quavatro.ui.view.login.regiseter.RegisterContainerView;
import com.quavatro.ui.view.login.regiseter.RegisterNicknameView;
import com.quavatro.ui.view.login.regiseter.RegisterPasswordView2;
import com.quavatro.ui.view.login.regiseter.RegisterPortraitView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * Register by phone (China): number, 4016 check, the server's SMS captcha, password, nickname, portrait, gender;
 * the new account is signed in, and logs in again with its number and password.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneTest {

    @Test
    public void registerByPhoneThenLogInWithTheNumber() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Activity main = AppHarness.launch();
        View me = Accounts.meTab(main);
        final Activity login = Accounts.openLogin(main);
        AppHarness.tap(login.findViewById(R.id.register_account));
        View p = AppHarness.waitPage(login, RegisterContainerView.class);
        assertEquals("+86", ((TextView) p.findViewById(R.id.txt_areacode)).getText().toString());
        Accounts.type(p, R.id.mobileno, "13812345678");
        AppHarness.tap(p.findViewById(R.id.oper));

        // The captcha is asked for at once; the server sends it to "+8613812345678".
        p = AppHarness.waitPage(login, RegisterCaptchaView.class);
        assertTrue(AppHarness.runUntil(() -> AppHarness.server().captcha("+8613812345678") != null, 5000));
        // The app takes the answer and starts its countdown before the code is checked.
        assertTrue(Accounts.waitCountdown(p));
        Accounts.type(p, R.id.sms, "0000");
        AppHarness.tap(p.findViewById(R.id.oper));
        View captchaPage = p;
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(captchaPage)
                .contains(login.getString(R.string.account_captcha_invalid)), 5000));
        Accounts.type(p, R.id.sms, AppHarness.server().captcha("+8613812345678"));
        AppHarness.tap(p.findViewById(R.id.oper));

        p = AppHarness.waitPage(login, RegisterPasswordView2.class);
        Accounts.type(p, R.id.passwd, "newpass1");
        AppHarness.tap(p.findViewById(R.id.oper));
        p = AppHarness.waitPage(login, RegisterNicknameView.class);
        Accounts.type(p, R.id.nickname, "Phoney");
        AppHarness.tap(p.findViewById(R.id.oper));
        p = AppHarness.waitPage(login, RegisterPortraitView.class);

        // The portrait: picked from the album, cropped, uploaded and saved for the new user.
        HostMediaStore.install();
        HostMediaStore.addImage(HostMediaStore.jpeg(Color.RED));
        AppHarness.tap(p.findViewById(R.id.user_portrait));
        AppHarness.tap(AppHarness.waitDialog(UserPortraitGetDialog.class).findViewById(R.id.txt_photoalbum));
        AppHarness.pickTile(1, 2);
        CropUriDataDialog crop = AppHarness.waitDialog(CropUriDataDialog.class);
        // The picture is in the crop view.
        ImageView picture = (ImageView) crop.findViewById(R.id.photo_show);
        assertTrue(AppHarness.runUntil(() -> picture.getDrawable() != null, 5000));
        AppHarness.tap(crop.findViewById(R.id.oper));
        JSONObject stored = ProfileRoutes.user(AppHarness.server(), AccountManager.getInstance().getCachedUser().id);
        assertTrue(AppHarness.runUntil(() -> stored.optString("portrait").contains("/image/"), 8000));
        assertTrue(AppHarness.runUntil(() -> stored.optString("portrait")
                .equals(AccountManager.getInstance().getCachedUser().portrait), 5000));

        AppHarness.tap(p.findViewById(R.id.btn_male));
        assertTrue(AppHarness.runUntil(login::isFinishing, 5000));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("Phoney"), 5000));

        AppHarness.tap(main.findViewById(R.id.btn_logout));
        Activity again = Accounts.openLogin(main);
        Accounts.type(again, R.id.account, "13812345678");
        Accounts.type(again, R.id.passwd, "newpass1");
        assertTrue(Accounts.clickUntilFinished(again, R.id.login));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me).contains("Phoney"), 5000));
    }
}
