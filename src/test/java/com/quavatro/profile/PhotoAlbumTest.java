package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HostMediaStore;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;
import com.quavatro.ui.activity.UserPhotoActivity;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.view.PhotoBrowser;
import com.quavatro.ui.view.user.UserPhotoPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The photo album: list, add with the camera, browse and delete, and the server's album limit. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

    private static void tap(GridView grid, int position) {
        AppHarness.runUntil(() -> grid.getChildCount() > position, 3000);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    @Test
    public void albumListsAddsWithTheCameraBrowsesDeletesAndStopsWhenFull() throws Exception {
        ReplacementServer s = AppHarness.server();
        String img = ProfileRoutes.storeImage(s, Profile.jpeg());
        for (int i = 0; i < 9; i++) {
            ProfileRoutes.addPhoto(s, Profile.ALICE, img);
        }
        BaseActivity main = Profile.startOnMeTab();
        HostMediaStore.install();
        HostMediaStore.addImage(HostMediaStore.jpeg(0xff0000ff));

        Profile.drainStarted();
        AppHarness.tap(main.findViewById(R.id.user_photoalbum));
        Activity a = AppHarness.followStartedActivity();
        assertEquals(UserPhotoActivity.class, a.getClass());
        BaseActivity act = (BaseActivity) a;
        UserPhotoPage page = AppHarness.waitPage(act, UserPhotoPage.class);
        GridView grid = (GridView) page.findViewById(R.id.gridview_photos);
        assertTrue(AppHarness.runUntil(() -> grid.getCount() == 10, 5000));

        // Add with the camera: the tile, the capture's result, the crop, the upload and 2201, then the album
        // reloads. The app's one-second request guard (HttpClient2.getLongconn) refuses that reload sooner.
        Thread.sleep(1100);
        tap(grid, 9);
        AppHarness.pickTile(0, 2);
        Intent capture = Shadows.shadowOf(act).getNextStartedActivityForResult().intent;
        HostMediaStore.capture((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Profile.jpeg());
        Shadows.shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
        AppHarness.saveCrop();
        assertTrue(AppHarness.runUntil(() -> ProfileRoutes.photos(s, Profile.ALICE).size() == 10, 8000));
        // The placeholder gives way to the reloaded album.
        assertTrue(AppHarness.runUntil(() -> grid.getCount() == 11
                && !"-1".equals(((UserPhotoModel) grid.getItemAtPosition(9)).id), 15000));

        // Browse from the first photo and delete it.
        tap(grid, 0);
        PhotoBrowser browser = AppHarness.waitPage(act, PhotoBrowser.class);
        TextView title = (TextView) browser.findViewById(R.id.title);
        assertEquals("1/10", title.getText().toString());
        AppHarness.tap(browser.findViewById(R.id.remove));
        assertTrue(AppHarness.runUntil(() -> "1/9".equals(title.getText().toString()), 5000));
        assertEquals(9, ProfileRoutes.photos(s, Profile.ALICE).size());
        act.onBackPressed();
        AppHarness.waitPage(act, UserPhotoPage.class);
        assertEquals(10, grid.getCount());

        // Another device fills the album meanwhile: the server refuses (1302) and the page says it is full.
        for (int i = 0; i < 3; i++) {
            ProfileRoutes.addPhoto(s, Profile.ALICE, img);
        }
        tap(grid, 9);
        // The gallery now holds the camera's shot too.
        AppHarness.pickTile(1, 3);
        AppHarness.saveCrop();
        TipDialogOneButton full = AppHarness.waitDialog(TipDialogOneButton.class);
        assertTrue(AppHarness.texts(full.getWindow().getDecorView()).contains(act.getString(R.string.global_photoalbum_full_tip)));
        assertEquals(12, ProfileRoutes.photos(s, Profile.ALICE).size());
    }
}
