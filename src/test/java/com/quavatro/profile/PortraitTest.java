package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HostMediaStore;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.dialog.UserPortraitGetDialog;
import com.quavatro.ui.view.user.UserInfoEditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

/** Changing the portrait: from the album on the me tab, and with the camera on the edit page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop draws the picture and the test decodes the upload, as on a device
public class PortraitTest {

    /** Whether the picture that the server keeps under the url has the picked picture's colour in its middle. */
    private static boolean uploadedIs(byte[] picked, String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            int a = middle(picked);
            int b = middle(in.readAllBytes());
            return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                    + Math.abs(Color.blue(a) - Color.blue(b)) < 48;
        }
    }

    private static int middle(byte[] jpeg) {
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void portraitFromTheAlbumAndFromTheCameraIsCroppedUploadedAndSaved() throws Exception {
        ReplacementServer s = AppHarness.server();
        JSONObject stored = ProfileRoutes.user(s, Profile.ALICE);
        BaseActivity main = Profile.startOnMeTab();
        HostMediaStore.install();
        byte[] red = Profile.jpeg();
        HostMediaStore.addImage(red);

        // Album: the grid shows the camera tile and the gallery's picture.
        AppHarness.tap(main.findViewById(R.id.user_portrait));
        AppHarness.tap(AppHarness.waitDialog(UserPortraitGetDialog.class).findViewById(R.id.txt_photoalbum));
        AppHarness.pickTile(1, 2);
        AppHarness.saveCrop();
        assertTrue(AppHarness.runUntil(() -> stored.optString("portrait").contains("/image/"), 8000));
        String first = stored.getString("portrait");
        assertTrue(uploadedIs(red, first));
        assertTrue(AppHarness.runUntil(() -> first.equals(AccountManager.getInstance().getCachedUser().portrait), 5000));

        // Camera, from the edit page: the capture's result comes back through onActivityResult.
        Profile.drainStarted();
        AppHarness.tap(main.findViewById(R.id.img_edit_or_more));
        Activity edit = AppHarness.followStartedActivity();
        AppHarness.tap(AppHarness.waitPage((BaseActivity) edit, UserInfoEditView.class).findViewById(R.id.portrait_edit));
        AppHarness.tap(AppHarness.waitDialog(UserPortraitGetDialog.class).findViewById(R.id.txt_take_photo));
        Intent capture = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        byte[] green = HostMediaStore.jpeg(0xff00ff00);
        HostMediaStore.capture((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), green);
        Shadows.shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        AppHarness.saveCrop();
        assertTrue(AppHarness.runUntil(() -> !first.equals(stored.optString("portrait")), 8000));
        assertTrue(AppHarness.runUntil(() -> stored.optString("portrait")
                .equals(AccountManager.getInstance().getCachedUser().portrait), 5000));
        assertTrue(uploadedIs(green, stored.getString("portrait")));
    }
}
