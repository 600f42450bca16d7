package com.quavatro.messages;

import static com.quavatro.messages.Messages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.activity.UpgradeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the server's popups (7003) show as the upgrade card, after sign-in and on a popup push. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    @Test
    public void popupsShowTheUpgradeCard() throws Exception {
        popup("wlv", 5);
        Activity main = signedIn();
        Activity card = nextCard();
        assertTrue(shows(card, main.getString(R.string.popup_wealth_level) + 5));
        assertTrue(AppHarness.texts(card.getWindow().getDecorView()).contains("5"));
        AppHarness.tap(card.findViewById(R.id.close));
        assertTrue(card.isFinishing());

        // A popup push asks the server again.
        popup("elv", 7);
        // The push comes a while later (the app refuses the same request twice within a second).
        Thread.sleep(1100);
        push(new JSONObject().put("type", "popup"));
        card = nextCard();
        assertTrue(shows(card, main.getString(R.string.popup_exp_level) + 7));
    }

    /** A popup for Alice, queued on the operators' side. */
    private static void popup(String type, int num) throws Exception {
        assertEquals(0, call("/message/popup", null, new JSONObject().put("to", ALICE).put("tp", type)
                .put("num", num).toString()).getInt("dm_error"));
    }

    /** The upgrade card that the app opens next (other activities it starts on the way are left alone). */
    private static Activity nextCard() {
        final Activity[] card = new Activity[1];
        AppHarness.runUntil(() -> {
            Activity a = AppHarness.followStartedActivity();
            if (a instanceof UpgradeActivity) {
                card[0] = a;
            }
            return card[0] != null;
        }, 8000);
        assertTrue(card[0] instanceof UpgradeActivity);
        return card[0];
    }
}
