package com.quavatro.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.activity.DMChargeActivity;
import com.quavatro.ui.widget.DMMainTabHost;
import com.quavatro.wxapi.WXPayEntryActivity;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

/** The recharge screen: packages, tasks and balance from the server; every way to pay ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    /** Signs in, opens the own home tab and taps "top up", as the user does; returns the recharge screen. */
    static Activity openCharge() {
        Activity main = AppHarness.launch();
        AppHarness.signIn();
        AppHarness.tap(((DMMainTabHost) main.findViewById(R.id.tab_host)).getChildAt(3));
        assertTrue(AppHarness.runUntil(() -> AccountManager.getInstance().getCachedUser() != null, 20000));
        AppHarness.server().setGold(Integer.parseInt(AccountManager.currentUserId()), 250);
        AppHarness.tap(main.findViewById(R.id.goto_charge));
        Activity[] charge = new Activity[1];
        AppHarness.runUntil(() -> (charge[0] = AppHarness.followStartedActivity()) != null, 5000);
        assertTrue(charge[0] instanceof DMChargeActivity);
        View root = charge[0].getWindow().getDecorView();
        assertTrue(AppHarness.texts(root).toString(), AppHarness.runUntil(() -> AppHarness.texts(root)
                .containsAll(Arrays.asList("60 gold", "¥6.00", "1280 gold", "¥128.00", "50 coins", "Share the app",
                        "Rate", "250")), 10000));
        return charge[0];
    }

    static boolean toastShown(Context context, String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return AppHarness.runUntil(() -> windows.getViews().stream()
                .anyMatch(v -> AppHarness.texts(v).contains(text)), 5000);
    }

    /** Whether the server holds an unpaid order of the package (its id) at the package's price (in fen). */
    static boolean unpaidOrder(int packageId, int price) {
        return AppHarness.server().orders().stream().anyMatch(o -> o.optInt("id") == packageId
                && o.optInt("price") == price && !o.optBoolean("paid"));
    }

    @Test
    public void packagesTasksAndBalanceShowAndAlipayAndWechatPayEndUnpaid() {
        Activity charge = openCharge();
        GridView packages = (GridView) charge.findViewById(R.id.grid_chargenums);

        // Alipay (chosen at first) on a device with Alipay: the order is made, Alipay answers cancelled
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        Shadows.shadowOf(charge.getPackageManager()).installPackage(alipay);
        packages.performItemClick(packages.getChildAt(0), 0, 0);
        String cancelled = charge.getString(R.string.charge_alipay_pay_failure,
                charge.getString(R.string.charge_user_cancel_pay));
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(cancelled), 10000));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(unpaidOrder(1, 600));

        // WeChat Pay: order, prepay id, then WeChat answers cancelled to the pay entry
        GridView methods = (GridView) charge.findViewById(R.id.grid_paymethods);
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        packages.performItemClick(packages.getChildAt(1), 1, 1);
        Activity[] wx = new Activity[1];
        assertTrue(AppHarness.runUntil(() -> (wx[0] = AppHarness.followStartedActivity()) != null, 10000));
        assertTrue(wx[0] instanceof WXPayEntryActivity);
        assertTrue(wx[0].isFinishing());
        assertTrue(toastShown(charge, charge.getString(R.string.charge_failure_retry)));

        // nothing was paid: the server's two orders stay unpaid, the screen stays and the balance is the same
        assertTrue(unpaidOrder(2, 3000) && unpaidOrder(1, 600));
        assertEquals(2, AppHarness.server().orders().size());
        assertFalse(charge.isFinishing());
        assertTrue(AppHarness.texts(charge.getWindow().getDecorView()).contains("250"));

        // the "rate" task opens the market and reports the event
        ListView tasks = (ListView) charge.findViewById(R.id.listview_tasks);
        AppHarness.tap(tasks.getChildAt(1).findViewById(R.id.bt_pay));
        Intent market = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + charge.getPackageName(), market.getDataString());
        assertTrue(toastShown(charge, charge.getString(R.string.global_oper_success)));
    }

    @Test
    public void payecoResultIsPostedToTheNotifySettingAndStaysUnpaid() {
        Activity charge = openCharge();
        // the payeco plugin as UnionPayManager starts it: it answers on the merchant broadcast
        Intent plugin = new Intent(charge, PayecoPluginLoadingActivity.class);
        plugin.putExtra("upPay.Req", "{}");
        plugin.putExtra("Broadcast", "com.merchant.demo.broadcast");
        plugin.putExtra("Environment", "00");
        Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).setup();
        // ChargeView's receiver posts the answer to Notify.do (the setting: this machine's server) and shows its RetMsg
        assertTrue(AppHarness.runUntil(() -> "The order is not paid".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(charge.isFinishing());
    }
}
