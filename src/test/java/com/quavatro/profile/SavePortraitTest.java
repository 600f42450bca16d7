package com.quavatro.profile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.data.config.RT;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HostMediaStore;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.view.user.FollowListPage;
import com.quavatro.ui.view.user.OtherUserHomeView;
import com.quavatro.ui.view.user.UserSavePortraitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Saving another user's portrait to the gallery from their profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the file with ImageDecoder, as on a device
public class SavePortraitTest {

    @Test
    public void anotherUsersPortraitIsSavedToTheGallery() throws Exception {
        ReplacementServer s = AppHarness.server();
        int bob = s.addUser("bob", "pw", "Bob").getInt("id");
        ProfileRoutes.user(s, bob).put("portrait", ProfileRoutes.storeImage(s, Profile.jpeg()));
        ProfileRoutes.follow(s, Profile.ALICE, bob);
        BaseActivity act = Profile.startOnMeTab();
        HostMediaStore.install();

        AppHarness.tap(act.findViewById(R.id.btn_follows));
        FollowListPage list = AppHarness.waitPage(act, FollowListPage.class);
        assertTrue(Profile.showsText(list, "Bob"));
        Profile.tapRow((ListView) list.findViewById(R.id.listview), 0);
        OtherUserHomeView other = AppHarness.waitPage(act, OtherUserHomeView.class);
        assertTrue(Profile.showsText(other, "Bob"));
        AppHarness.tap(other.findViewById(R.id.user_portrait));
        UserSavePortraitView save = AppHarness.waitPage(act, UserSavePortraitView.class);
        // The portrait has loaded: its loading dialog is closed and the picture is shown.
        assertTrue(AppHarness.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                && ((ImageView) save.findViewById(R.id.img_portrait)).getDrawable() != null, 8000));
        AppHarness.tap(save.findViewById(R.id.oper));

        File saved = new File(RT.defaultImage, bob + "portrait.png");
        assertTrue(AppHarness.runUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && saved.getPath().equals(i.getData().getPath())), 8000));
        assertTrue(saved.exists());
        assertTrue(saved.length() > 0);
    }
}
