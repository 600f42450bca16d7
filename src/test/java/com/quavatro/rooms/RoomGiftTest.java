package com.quavatro.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.ChatMessageManager;
import com.quavatro.core.feature.FlowerCountdown;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.host.AppHarness;
import com.quavatro.host.RoomPeer;
import com.quavatro.ui.activity.DMChargeActivity;
import com.quavatro.ui.animation.AnimationSurfaceView;
import com.quavatro.ui.dialog.GiftDialog;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.dialog.cell.GiftCell;

import android.content.Context;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.IntStream;

/** Job 3: gifts to the singer from the gift dialog: the server's gifts, the balance, no money, VIP, the flower. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftTest {

    @Test
    public void giftsGoToTheSingerWhileTheGoldLastsAndVipGiftsAskForVip() throws Exception {
        int bob = AppHarness.server().addUser("bob", "secret2", "Bob").getInt("id");
        AppHarness.roomServer().sing(7001, bob, new JSONObject().put("id", 5001).put("ti", "Moon River").put("dur", 180));
        Activity main = RoomTests.launchSignedIn();
        AppHarness.server().setGold(Integer.parseInt(com.quavatro.core.feature.AccountManager.currentUserId()), 15);
        Activity room = RoomTests.enter(main, "Evening Songs");
        RoomPeer peer = new RoomPeer(AppHarness.server(), bob, 7001);
        assertTrue(AppHarness.runUntil(() -> RoomManager.getInstance().live != null
                && RoomManager.getInstance().live.publisher != null, 5000));
        assertEquals(bob, RoomManager.getInstance().live.publisher.id);

        View root = room.getWindow().getDecorView();
        AppHarness.tap(root.findViewById(R.id.gift));
        assertTrue(AppHarness.runUntil(() -> RoomTests.find(RoomTests.dialogRoot(), GiftCell.class, "Crown") != null, 10000));
        View dialog = RoomTests.dialogRoot();
        assertTrue(AppHarness.runUntil(() -> "15".contentEquals(((TextView) dialog.findViewById(R.id.gold_count)).getText()), 5000));
        RoomTests.dialog().dismiss();

        // A rose (10 gold) reaches the singer, and the room (this phone too) is shown it, animated.
        send(root, "Rose");
        assertTrue(AppHarness.runUntil(() -> peer.received("s.m").stream()
                .anyMatch(m -> m.toString().contains("\"c\":\"Rose\"")), 10000));
        ShadowWindowManagerImpl windows = Shadow.extract(room.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(AppHarness.runUntil(() -> windows.getViews().stream()
                .anyMatch(v -> v instanceof AnimationSurfaceView), 5000));

        // The balance is now 5: a cake (100) is refused for want of gold (-13), and the charge screen opens.
        send(root, "Cake");
        String noMoney = room.getString(R.string.gift_error_send_failed_nomoney);
        assertTrue(AppHarness.runUntil(() -> RoomTests.toastShown(room, noMoney), 5000));
        assertTrue(AppHarness.runUntil(() -> AppHarness.followStartedActivity() instanceof DMChargeActivity, 5000));

        // The crown needs VIP 1: the server's -16 offers VIP.
        send(root, "Crown");
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof TipDialog && RoomTests.dialog().isShowing(), 5000));
        RoomTests.dialog().dismiss();

        // The flower is free but counted: one less after it is given.
        int flowers = FlowerCountdown.getInstance().getFlowerCount();
        send(root, "Flower");
        assertTrue(AppHarness.runUntil(() -> FlowerCountdown.getInstance().getFlowerCount() == flowers - 1, 5000));
        assertTrue(AppHarness.runUntil(() -> peer.received("s.m").stream()
                .anyMatch(m -> m.toString().contains("\"c\":\"Flower\"")), 5000));

        // Bob gives 99 flowers, then 5 roses and 2 cakes while the flowers are still being listed one by one: the
        // chat holds each of his gifts numbered 1 to its count, once.
        AppHarness.server().setGold(bob, 250);
        String[] gifts = {"Flower", "Rose", "Cake"};
        int[] counts = {99, 5, 2};
        for (int g = 0; g < 3; g++) {
            peer.send("c.g", "g", g + 1, "n", counts[g], "uid", bob);
        }
        ChatMessageManager chat = ChatMessageManager.getInstance();
        assertTrue(AppHarness.runUntil(() -> IntStream.range(0, 3).allMatch(g -> IntStream.rangeClosed(1, counts[g])
                .boxed().toList().equals(IntStream.range(0, chat.getMessageCount()).mapToObj(chat::getMessageAt)
                        .filter(m -> m.type == 4 && m.fromUser.id == bob && gifts[g].equals(m.content))
                        .map(m -> m.num).toList())), 10000));
        peer.close();
    }

    /** Opens the gift dialog from the room's footer, picks a gift and sends one. */
    private static void send(View root, String gift) {
        AppHarness.tap(root.findViewById(R.id.gift));
        assertTrue(AppHarness.runUntil(() -> RoomTests.dialog() instanceof GiftDialog && RoomTests.dialog().isShowing()
                && RoomTests.find(RoomTests.dialogRoot(), GiftCell.class, gift) != null, 10000));
        View dialog = RoomTests.dialogRoot();
        AppHarness.tap(RoomTests.find(dialog, GiftCell.class, gift));
        AppHarness.tap(dialog.findViewById(R.id.send));
    }
}
