package com.quavatro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.host.ProfileRoutes;
import com.quavatro.host.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/** The me tab: the signed-in user's own profile with counts, levels, photo strip, gift strip and balance. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {

    @Test
    public void meTabShowsTheServersProfileOfTheSignedInUser() throws Exception {
        ReplacementServer s = AppHarness.server();
        int bob = s.addUser("bob", "pw", "Bob").getInt("id");
        int carol = s.addUser("carol", "pw", "Carol").getInt("id");
        ProfileRoutes.follow(s, bob, Profile.ALICE);
        ProfileRoutes.follow(s, carol, Profile.ALICE);
        ProfileRoutes.follow(s, Profile.ALICE, bob);
        String img = ProfileRoutes.storeImage(s, Profile.jpeg());
        ProfileRoutes.user(s, Profile.ALICE).put("portrait", img).put("viplevel", 1).put("explevel", 5)
                .put("wealthlevel", 12);
        ProfileRoutes.addPhoto(s, Profile.ALICE, img);
        ProfileRoutes.addPhoto(s, Profile.ALICE, img);
        s.addGiftRecord(bob, Profile.ALICE, 1, "Rose", 10, 3);
        s.setGold(Profile.ALICE, 345);

        BaseActivity act = Profile.startOnMeTab();
        View me = act.findViewById(R.id.user_container);
        assertTrue(Profile.showsText(me, "Wealth(345)"));
        assertTrue(Profile.showsText(me, "12"));
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(me)
                .containsAll(List.of("Alice", "ID:" + Profile.ALICE, "Fans 2", "Following 1", "05")), 8000));

        ImageView vip = (ImageView) me.findViewById(R.id.img_vip);
        assertEquals(View.VISIBLE, act.findViewById(R.id.other_vip).getVisibility());
        assertEquals(R.drawable.home_vip_open, Shadows.shadowOf(vip.getDrawable()).getCreatedFromResId());
        ImageView portrait = (ImageView) me.findViewById(R.id.user_portrait);
        assertTrue(AppHarness.runUntil(() -> portrait.getDrawable() instanceof BitmapDrawable, 5000));

        // Photo strip: two photos, then the add slot; gift strip: the one giver.
        View album = act.findViewById(R.id.user_photoalbum);
        ImageView p2 = (ImageView) album.findViewById(R.id.img2);
        assertTrue(AppHarness.runUntil(() -> p2.getDrawable() instanceof BitmapDrawable, 5000));
        assertEquals(R.drawable.home_addpic,
                Shadows.shadowOf(((ImageView) album.findViewById(R.id.img3)).getDrawable()).getCreatedFromResId());
        View gifts = act.findViewById(R.id.goto_mygifts);
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.img1).getVisibility());
        assertEquals(View.GONE, gifts.findViewById(R.id.img2).getVisibility());
    }
}
