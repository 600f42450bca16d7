package com.quavatro.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.widget.DMMainTabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The steps that the account tests share: the me tab, the login screen, the app's toasts. */
final class Accounts {
    private Accounts() {
    }

    /** Opens the me tab of the main screen and returns its root. */
    static View meTab(Activity main) {
        AppHarness.tap(((DMMainTabHost) main.findViewById(R.id.tab_host)).getChildAt(3));
        if (!AppHarness.runUntil(() -> main.findViewById(R.id.user_portrait) != null
                && main.findViewById(R.id.user_portrait).isShown()
                && main.findViewById(R.id.user_portrait).getWidth() > 0, 3000)) {
            throw new AssertionError("no me tab");
        }
        return main.getWindow().getDecorView();
    }

    /** From the logged-out me tab: a tap on the portrait asks to log in and opens the login screen. */
    static Activity openLogin(Activity main) {
        AppHarness.tap(meTab(main).findViewById(R.id.user_portrait));
        return followLogin();
    }

    /** Follows the started activities until the login screen is up. */
    static Activity followLogin() {
        final Activity[] login = new Activity[1];
        AppHarness.runUntil(() -> {
            Activity a = AppHarness.followStartedActivity();
            if (a != null && a.getClass().getSimpleName().equals("LoginActivity")) {
                login[0] = a;
            }
            return login[0] != null;
        }, 3000);
        return login[0];
    }

    /** The page on top of the activity's view stack. */
    static View page(Activity a) {
        return ((com.quavatro.core.nav.BaseActivity) a).getNavigator().getCurrentView();
    }

    /** Whether the app's toast with this text is shown (the toast hides after 3 s). */
    static boolean toastShown(String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            View t = v.findViewById(R.id.toast_text);
            if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    static boolean waitToast(String text) {
        return AppHarness.runUntil(() -> toastShown(text), 5000);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the sign-up page's country button and returns the country dialog once its list is up. */
    static Dialog openCountries(View page) {
        AppHarness.tap(page.findViewById(R.id.btn_country));
        AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tal_list_view) != null, 3000);
        return ShadowDialog.getLatestDialog();
    }

    /** Logs the seeded user alice in on the login screen and waits for the me tab to show her id. */
    static boolean logIn(Activity main, View me) {
        Activity login = openLogin(main);
        type(login, R.id.account, "alice");
        type(login, R.id.passwd, "secret1");
        return clickUntilFinished(login, R.id.login)
                && AppHarness.runUntil(() -> AppHarness.texts(me).contains("ID:100001"), 5000);
    }

    /** Waits until a code page has the code's answer: its resend button counts down. */
    static boolean waitCountdown(View page) {
        TextView resend = (TextView) page.findViewById(R.id.getsmscode);
        String second = page.getContext().getString(R.string.login_second);
        return AppHarness.runUntil(() -> resend.getText().toString().endsWith(second), 5000);
    }

    /** Clicks the view and turns the looper until the activity finishes. */
    static boolean clickUntilFinished(Activity a, int id) {
        AppHarness.tap(a.findViewById(id));
        return AppHarness.runUntil(a::isFinishing, 10000);
    }
}
