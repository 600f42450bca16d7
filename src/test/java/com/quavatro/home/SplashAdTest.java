package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.core.feature.CacheStore;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HomeRoutes;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.DMLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** A later launch of the same version shows the server's splash ad (1000) and keeps a copy of it. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void aLaterLaunchShowsTheSplashAdAndCachesIt() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HomeRoutes.addSplashAd(AppHarness.server(), png.toByteArray(), "http://127.0.0.1:1/ad");
        // This version has launched before.
        PreferenceStore.getInstance().putBoolean(AppHelper.getAppVersionName(RuntimeEnvironment.getApplication()), true);
        PreferenceStore.getInstance().commit();

        AppHarness.server();
        DMLauncher launcher = Robolectric.buildActivity(DMLauncher.class).setup().get();
        final ImageView photo = (ImageView) launcher.findViewById(R.id.photo_show);
        assertTrue(AppHarness.runUntil(() -> photo.getDrawable() instanceof BitmapDrawable, 10000));
        JSONObject cached = CacheStore.instance.getJson("splash_ad");
        assertNotNull(cached);
        assertEquals(AppHarness.server().url("/image/splash0.png"),
                cached.getJSONArray("resources").getJSONObject(0).getString("image"));
    }
}
