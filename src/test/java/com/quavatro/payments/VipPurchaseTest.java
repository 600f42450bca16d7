package com.quavatro.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.view.vip.VipMainView;
import com.quavatro.ui.view.vip.VipPayInfoCell;
import com.quavatro.ui.view.vip.VipPaymentView;
import com.quavatro.ui.widget.ColorStyleTabHost;
import com.quavatro.ui.widget.DMMainTabHost;
import com.quavatro.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** VIP purchase: member info and packages, the wealth-level gate, then each pay method ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    @Test
    public void memberInfoPackagesWealthGateAndPaymentsEndUnpaid() throws Exception {
        JSONObject vera = AppHarness.server().addUser("vera", "secret2", "Vera");
        vera.put("viplevel", 1).put("vip_expire", "2031-01-31").put("wealthlevel", 0);
        Activity main = AppHarness.launch();
        BaseActivity nav = (BaseActivity) main;
        SdkHelper.getInstance().getSession().Login("vera", "secret2", true);
        AppHarness.tap(((DMMainTabHost) main.findViewById(R.id.tab_host)).getChildAt(3));
        assertTrue(AppHarness.runUntil(() -> AccountManager.getInstance().getCachedUser() != null, 20000));

        // own home -> VIP: member info (9000) and one tab per package (9101, type 1)
        AppHarness.tap(main.findViewById(R.id.other_vip));
        AppHarness.runUntil(() -> nav.getNavigator().getCurrentView() instanceof VipMainView, 5000);
        View vip = nav.getNavigator().getCurrentView();
        assertTrue(AppHarness.texts(vip).toString(), AppHarness.runUntil(() -> AppHarness.texts(vip).containsAll(
                Arrays.asList("VIP1    1.5" + main.getString(R.string.vip_speed_suffix),
                        main.getString(R.string.vip_expire_time) + "2031-01-31", "VIP", "SVIP", "¥15.00", "¥40.00")),
                10000));

        // SVIP needs wealth level 5: its plans can't be chosen
        ColorStyleTabHost tabs = (ColorStyleTabHost) vip.findViewById(R.id.tabhost);
        AppHarness.tap(tabs.getChildAt(1));
        AppHarness.runUntil(() -> AppHarness.texts(vip).contains("¥30.00"), 3000);
        View[] cell = new View[1];
        AppHarness.runUntil(() -> (cell[0] = firstCellShowing(vip, "¥30.00")) != null, 3000);
        AppHarness.tap(cell[0]);
        assertTrue(ChargeTest.toastShown(main, main.getString(R.string.userhome_wealthlevel_not_enough)));
        assertTrue(nav.getNavigator().getCurrentView() instanceof VipMainView);

        // VIP, 3 months -> the payment page with its amount
        AppHarness.tap(tabs.getChildAt(0));
        AppHarness.runUntil(() -> firstCellShowing(vip, "¥40.00") != null, 3000);
        AppHarness.tap(firstCellShowing(vip, "¥40.00"));
        AppHarness.runUntil(() -> nav.getNavigator().getCurrentView() instanceof VipPaymentView, 3000);
        View pay = nav.getNavigator().getCurrentView();
        assertTrue(AppHarness.texts(pay).toString(), AppHarness.texts(pay).containsAll(Arrays.asList(
                main.getString(R.string.vip_account_to_open) + "Vera",
                main.getString(R.string.vip_amount_to_pay) + "¥40.00")));

        // Alipay: cancelled
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.alipay.android.app";
        Shadows.shadowOf(main.getPackageManager()).installPackage(alipay);
        AppHarness.tap(pay.findViewById(R.id.oper));
        String cancelled = main.getString(R.string.charge_alipay_pay_failure, main.getString(R.string.charge_user_cancel_pay));
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(cancelled), 10000));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(ChargeTest.unpaidOrder(12, 4000));

        // WeChat Pay: cancelled in WeChat
        GridView methods = (GridView) pay.findViewById(R.id.grid_paymethods);
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        AppHarness.tap(pay.findViewById(R.id.oper));
        Activity[] wx = new Activity[1];
        assertTrue(AppHarness.runUntil(() -> (wx[0] = AppHarness.followStartedActivity()) != null, 10000));
        assertEquals(WXPayEntryActivity.class, wx[0].getClass());
        assertTrue(ChargeTest.toastShown(main, main.getString(R.string.charge_failure_retry)));

        // unpaid: both orders are of the chosen plan (none of SVIP) and stay unpaid; the payment page stays
        assertEquals(2, AppHarness.server().orders().size());
        assertTrue(AppHarness.server().orders().stream().allMatch(o -> o.optInt("id") == 12
                && o.optInt("price") == 4000 && !o.optBoolean("paid")));
        assertTrue(nav.getNavigator().getCurrentView() == pay);
    }

    /** The tappable part of the shown plan cell whose price is this text. */
    private static View firstCellShowing(View root, String price) {
        if (root instanceof VipPayInfoCell && root.isShown() && AppHarness.texts(root).contains(price)) {
            return ((VipPayInfoCell) root).getSelectBg();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = firstCellShowing(g.getChildAt(i), price);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
