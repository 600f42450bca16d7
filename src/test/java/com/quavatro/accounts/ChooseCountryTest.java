package com.quavatro.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.host.AppHarness;
import com.quavatro.ui.dialog.model.CountryInfo;
import com.quavatro.ui.view.login.regiseter.RegisterContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * Choose a country code on the phone sign-up page: the dialog lists the area codes of the assets' plist, the
 * search narrows it, a pick sets the code, and the next sign-up page starts with the saved code.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCountryTest {

    @Test
    public void pickedCountrySetsTheAreaCodeAndIsRemembered() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Activity main = AppHarness.launch();
        Activity login = Accounts.openLogin(main);
        AppHarness.tap(login.findViewById(R.id.register_account));
        View p = AppHarness.waitPage(login, RegisterContainerView.class);
        Dialog dialog = Accounts.openCountries(p);
        ListView list = (ListView) dialog.findViewById(R.id.tal_list_view);
        assertTrue(list.getAdapter().getCount() > 40);

        Accounts.type(dialog.findViewById(R.id.autotext_places), R.id.edit, "Jap");
        AppHarness.runUntil(() -> false, 300);
        ListAdapter found = list.getAdapter();
        assertEquals(1, found.getCount());
        assertEquals("Japan", ((CountryInfo) found.getItem(0)).name);
        list.performItemClick(found.getView(0, null, list), 0, 0);
        AppHarness.runUntil(() -> false, 300);
        assertTrue(!dialog.isShowing());
        assertEquals("+81", ((TextView) p.findViewById(R.id.txt_areacode)).getText().toString());
        assertEquals("Japan", ((TextView) p.findViewById(R.id.txt_country)).getText().toString());

        login.onBackPressed();
        AppHarness.runUntil(() -> false, 1000);
        Activity again = Accounts.openLogin(main);
        AppHarness.tap(again.findViewById(R.id.register_account));
        View next = AppHarness.waitPage(again, RegisterContainerView.class);
        assertEquals("+81", ((TextView) next.findViewById(R.id.txt_areacode)).getText().toString());
        assertEquals("Japan", ((TextView) next.findViewById(R.id.txt_country)).getText().toString());
    }
}
