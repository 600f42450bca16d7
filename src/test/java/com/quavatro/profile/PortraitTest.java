package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HostMediaStore;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.dialog.UserPortraitGetDialog;
import com.quavatro.ui.dialog.crop.CropUriDataDialog;
import com.quavatro.ui.dialog.pickimage.PickLocalImageDialog;
import com.quavatro.ui.view.user.UserInfoEditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Changing the portrait: from the album on the me tab, and with the camera on the edit page. */
@RunWith(RobolectricTestRunner.class)
public class PortraitTest {

    private static void cropAndSave() {
        CropUriDataDialog crop = AppHarness.waitDialog(CropUriDataDialog.class);
        AppHarness.runUntil(() -> false, 500);
        crop.findViewById(R.id.oper).performClick();
    }

    @Test
    public void portraitFromTheAlbumAndFromTheCameraIsCroppedUploadedAndSaved() throws Exception {
        ReplacementServer s = AppHarness.server();
        JSONObject stored = ProfileRoutes.user(s, Profile.ALICE);
        BaseActivity main = Profile.startOnMeTab();
        HostMediaStore.install();
        HostMediaStore.addImage(Profile.jpeg());

        // Album: the grid shows the camera tile and the gallery's picture.
        main.findViewById(R.id.user_portrait).performClick();
        AppHarness.waitDialog(UserPortraitGetDialog.class).findViewById(R.id.txt_photoalbum).performClick();
        PickLocalImageDialog pick = AppHarness.waitDialog(PickLocalImageDialog.class);
        GridView grid = (GridView) pick.findViewById(R.id.grid);
        assertTrue(AppHarness.runUntil(() -> grid.getCount() == 2, 5000));
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        cropAndSave();
        assertTrue(AppHarness.runUntil(() -> stored.optString("portrait").contains("/image/"), 8000));
        String first = stored.getString("portrait");
        assertTrue(AppHarness.runUntil(() -> first.equals(AccountManager.getInstance().getCachedUser().portrait), 5000));

        // Camera, from the edit page: the capture's result comes back through onActivityResult.
        Profile.drainStarted();
        main.findViewById(R.id.img_edit_or_more).performClick();
        Activity edit = AppHarness.followStartedActivity();
        AppHarness.waitPage((BaseActivity) edit, UserInfoEditView.class).findViewById(R.id.portrait_edit).performClick();
        AppHarness.waitDialog(UserPortraitGetDialog.class).findViewById(R.id.txt_take_photo).performClick();
        Intent capture = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        HostMediaStore.capture((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Profile.jpeg(0xff00ff00));
        Shadows.shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndSave();
        assertTrue(AppHarness.runUntil(() -> !first.equals(stored.optString("portrait")), 8000));
        assertTrue(AppHarness.runUntil(() -> stored.optString("portrait")
                .equals(AccountManager.getInstance().getCachedUser().portrait), 5000));
    }
}
