package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.activity.UserInfoEditActivity;
import com.quavatro.ui.dialog.InputDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.view.DatePickerView;
import com.quavatro.ui.view.user.UserInfoEditView;
import com.quavatro.ui.view.user.dialog.ChangeGenderDialog;
import com.quavatro.ui.widget.pickerview.DatePickerWheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editing the own profile: nickname, gender, birthday, city and signature, each saved with 2001. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private static void input(int row, UserInfoEditView edit, String text) {
        AppHarness.tap(edit.findViewById(row));
        InputDialog dialog = AppHarness.waitDialog(InputDialog.class);
        ((EditText) dialog.findViewById(R.id.edit)).setText(text);
        AppHarness.tap(dialog.findViewById(R.id.oper));
    }

    private static void pickDate(BaseActivity act, UserInfoEditView edit, int year, int month, int day) {
        AppHarness.tap(edit.findViewById(R.id.constellation_edit));
        DatePickerView picker = AppHarness.waitPage(act, DatePickerView.class);
        ((DatePickerWheelView) picker.findViewById(R.id.wheel_year)).setCurrentItem(year - 1975);
        ((DatePickerWheelView) picker.findViewById(R.id.wheel_month)).setCurrentItem(month - 1);
        // The picker fits the day wheel to the chosen month a moment later.
        DatePickerWheelView days = (DatePickerWheelView) picker.findViewById(R.id.wheel_day);
        assertTrue(AppHarness.runUntil(() -> days.getAdapter().getItemsCount()
                == java.time.YearMonth.of(year, month).lengthOfMonth(), 3000));
        days.setCurrentItem(day - 1);
        AppHarness.tap(picker.findViewById(R.id.oper));
        AppHarness.waitPage(act, UserInfoEditView.class);
    }

    @Test
    public void editSavesEachFieldAndRefusesBadNicknameAndFutureBirthday() throws Exception {
        ReplacementServer s = AppHarness.server();
        s.addUser("bob", "pw", "Bob");
        JSONObject stored = ProfileRoutes.user(s, Profile.ALICE);
        BaseActivity main = Profile.startOnMeTab();
        Profile.drainStarted();
        AppHarness.tap(main.findViewById(R.id.img_edit_or_more));
        Activity a = AppHarness.followStartedActivity();
        assertEquals(UserInfoEditActivity.class, a.getClass());
        BaseActivity act = (BaseActivity) a;
        UserInfoEditView edit = AppHarness.waitPage(act, UserInfoEditView.class);
        assertTrue(Profile.showsText(edit, "Alice"));

        // Nickname: one character is refused on the spot, a taken one by the server, then saved.
        input(R.id.nickname_edit, edit, "A");
        TipDialogOneButton tip = AppHarness.waitDialog(TipDialogOneButton.class);
        assertTrue(AppHarness.texts(tip.getWindow().getDecorView()).contains(act.getString(R.string.userhome_nickname_format_error)));
        AppHarness.tap(tip.findViewById(R.id.btn_confirm));
        input(R.id.nickname_edit, edit, "Bob");
        tip = AppHarness.waitDialog(TipDialogOneButton.class);
        assertTrue(AppHarness.texts(tip.getWindow().getDecorView()).contains(act.getString(R.string.userhome_nickname_exists)));
        AppHarness.tap(tip.findViewById(R.id.btn_confirm));
        input(R.id.nickname_edit, edit, "Alicia");
        assertTrue(Profile.showsText(edit, "Alicia"));
        assertEquals("Alicia", stored.getString("nick_name"));
        assertEquals("Alicia", AccountManager.getInstance().getCachedUser().nick_name);

        // Gender, city and signature.
        AppHarness.tap(edit.findViewById(R.id.gender_edit));
        AppHarness.tap(AppHarness.waitDialog(ChangeGenderDialog.class).findViewById(R.id.btn_female));
        assertTrue(AppHarness.runUntil(() -> stored.optInt("gender", -1) == 0, 5000));
        assertTrue(Profile.showsText(edit, act.getString(R.string.account_gender_female)));
        input(R.id.location_edit, edit, "Lyon");
        input(R.id.sign_edit, edit, "Jazz every night");
        assertTrue(Profile.showsText(edit, "Jazz every night"));
        assertEquals("Lyon", stored.getString("district"));
        assertEquals("Jazz every night", stored.getString("description"));

        // Birthday: today is refused, a past date saved.
        java.util.Calendar now = java.util.Calendar.getInstance();
        pickDate(act, edit, now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        tip = AppHarness.waitDialog(TipDialogOneButton.class);
        assertTrue(AppHarness.texts(tip.getWindow().getDecorView()).contains(act.getString(R.string.userhome_birthday_toolate)));
        AppHarness.tap(tip.findViewById(R.id.btn_confirm));
        assertEquals("", stored.optString("birthday"));
        // The app's one-second guard (BaseActivity.navigate) drops the same page opened again sooner.
        AppHarness.runUntil(() -> false, 1100);
        pickDate(act, edit, 1990, 3, 7);
        assertTrue(Profile.showsText(edit, "1990-03-07"));
        assertEquals("1990-03-07", stored.getString("birthday"));
    }
}
