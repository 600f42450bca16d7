package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavatro.R;
import com.quavatro.core.e.store.MessageStore;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.model.message.MessageModel;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HomeRoutes;
import com.quavatro.host.NativeLayer;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.view.setting.AboutPage;
import com.quavatro.ui.view.setting.FeedbackPage;
import com.quavatro.ui.view.setting.MsgAlertPage;
import com.quavatro.ui.view.setting.UserSettingView;
import com.quavatro.ui.widget.DMMainTabHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

/** Settings from the me tab: message alerts (7006, 7004, 7005), clearing the cache, the update check, feedback (2019). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final int ALICE = 100001;

    /** Starts the app signed in and opens the me tab. */
    static BaseActivity openMeTab() {
        BaseActivity act = (BaseActivity) Home.launchToHall();
        AppHarness.signIn();
        AppHarness.tap(((DMMainTabHost) act.findViewById(R.id.tab_host)).getChildAt(3));
        // The me tab is up with the server's answers.
        if (!AppHarness.runUntil(() -> act.findViewById(R.id.goto_settings) != null
                && act.findViewById(R.id.goto_settings).isShown() && NativeLayer.idle(), 5000)) {
            throw new AssertionError("no me tab");
        }
        return act;
    }

    /** Starts the app signed in and opens the settings from the me tab. */
    static BaseActivity openSettings() {
        BaseActivity act = openMeTab();
        AppHarness.tap(act.findViewById(R.id.goto_settings));
        AppHarness.waitPage(act, UserSettingView.class);
        return act;
    }

    /** Goes back to the page below. */
    static void back(BaseActivity act, Class<? extends NavPage> below) {
        act.onBackPressed();
        AppHarness.waitPage(act, below);
    }

    static boolean rowsShown(View page) {
        return page.findViewById(R.id.sound_alert).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.vibrate_alert).getVisibility() == View.VISIBLE;
    }

    @Test
    public void settingsSwitchMessageAlertsClearTheCacheOfferTheUpdateAndSendFeedback() throws Exception {
        ReplacementServer s = AppHarness.server();
        HomeRoutes.setUpgrade("2.0", 1, "http://127.0.0.1:1/download/2.0.apk", "Duets and more");
        BaseActivity act = openSettings();

        // Message alerts: off sets the server's shield (7004) and hides sound and vibrate, on deletes it (7005);
        // sound is kept on the device; a shield set elsewhere hides the rows when the page opens (7006).
        AppHarness.tap(act.findViewById(R.id.msg_alert));
        MsgAlertPage alerts = AppHarness.waitPage(act, MsgAlertPage.class);
        assertTrue(AppHarness.runUntil(NativeLayer::idle, 5000));
        assertTrue(rowsShown(alerts));
        AppHarness.tap(alerts.findViewById(R.id.togglebtn_new_msg));
        assertTrue(AppHarness.runUntil(() -> HomeRoutes.shielded(s, ALICE), 5000));
        assertFalse(alerts.findViewById(R.id.sound_alert).getVisibility() == View.VISIBLE);
        AppHarness.tap(alerts.findViewById(R.id.togglebtn_new_msg));
        assertTrue(AppHarness.runUntil(() -> !HomeRoutes.shielded(s, ALICE), 5000));
        assertTrue(rowsShown(alerts));
        AppHarness.tap(alerts.findViewById(R.id.togglebtn_sound));
        assertFalse(PreferenceStore.getInstance().getBoolean("alert_sound", true));
        back(act, UserSettingView.class);
        HomeRoutes.setShield(s, ALICE, true);
        // The app opens the same page again only a second after it last opened it (BaseActivity.navigate).
        AppHarness.runUntil(() -> false, 1000);
        AppHarness.tap(act.findViewById(R.id.msg_alert));
        MsgAlertPage again = AppHarness.waitPage(act, MsgAlertPage.class);
        assertTrue(AppHarness.runUntil(() -> !rowsShown(again), 5000));
        assertFalse(PreferenceStore.getInstance().getBoolean("receive_new_messages", true));
        back(act, UserSettingView.class);

        // Clearing the cache, once confirmed, drops the messages stored for the user.
        MessageModel kept = new MessageModel();
        kept.userId = 100002;
        kept.belongUserId = ALICE;
        kept.messageId = "m1";
        kept.content = "hi";
        kept.type = "text";
        MessageStore store = new MessageStore(act);
        store.insertMessages(Collections.singletonList(kept));
        assertEquals(1, store.queryMessages(100002, ALICE, 0, 10).size());
        AppHarness.tap(act.findViewById(R.id.clear_cache));
        TipDialog confirm = AppHarness.waitDialog(TipDialog.class);
        assertTrue(AppHarness.texts(confirm.getWindow().getDecorView()).contains("Clear all cached images and data?"));
        AppHarness.tap(confirm.findViewById(R.id.btn_confirm));
        assertTrue(AppHarness.runUntil(() -> store.queryMessages(100002, ALICE, 0, 10).isEmpty(), 5000));

        // About: the update that serviceinfo announces (mode 1) can't be dismissed; its button opens the download.
        AppHarness.tap(act.findViewById(R.id.about_quavatro));
        AboutPage about = AppHarness.waitPage(act, AboutPage.class);
        assertTrue(AppHarness.texts(about).contains("1.0"));
        AppHarness.tap(about.findViewById(R.id.update_check));
        TipDialogOneButton update = AppHarness.waitDialog(TipDialogOneButton.class);
        assertTrue(AppHarness.texts(update.getWindow().getDecorView()).contains("Duets and more"));
        assertFalse(Shadows.shadowOf(update).isCancelable());
        AppHarness.tap(update.findViewById(R.id.btn_confirm));
        Intent download = HallTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:1/download/2.0.apk", download.getDataString());

        // Feedback goes to the server (2019) and the page closes.
        AppHarness.tap(about.findViewById(R.id.feedback));
        FeedbackPage feedback = AppHarness.waitPage(act, FeedbackPage.class);
        ((EditText) feedback.findViewById(R.id.edit)).setText("More duets please");
        AppHarness.tap(feedback.findViewById(R.id.oper));
        assertTrue(AppHarness.runUntil(() -> act.getNavigator().getCurrentView() instanceof AboutPage, 5000));
        JSONObject sent = ProfileRoutes.reports(s).get(ProfileRoutes.reports(s).size() - 1);
        assertEquals("feedback", sent.getString("kind"));
        assertEquals("More duets please", sent.getString("content"));
        assertEquals(ALICE, sent.getInt("from"));
    }
}
