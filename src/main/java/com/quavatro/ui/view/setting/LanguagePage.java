/*
 * Lists the LocaleManager's supported locales in a ListView, using a ReflectCellAdapter that
 * renders each locale with LanguageCell. Tapping a row makes that locale current and posts message
 * 2076 through MessageDispatcher. It then closes the page by clicking the back button in code.
 * Back goes through the hosting BaseActivity's onBackPressed.
 */
package com.quavatro.ui.view.setting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.user.cell.LanguageCell;

import java.util.List;
import java.util.Locale;

public class LanguagePage extends SwipeNavPage implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton backButton;

    private TextView titleView;

    private ReflectCellAdapter<Locale> adapter;

    private ListView listView;

    private List<Locale> locales;

    public LanguagePage(Context context) {
        super(context);
    }

    @Override
    public final void onInit() {
        super.onInit();

        inflateLayout(R.layout.user_setting_multi_language);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.usersetting_multi_language));

        listView = (ListView) findViewById(R.id.listview);
        // Dividers between rows use the global_black color at global_line_height thickness.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.global_black)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.global_line_height));
        listView.setOnItemClickListener(this);

        adapter = new ReflectCellAdapter<Locale>(LanguageCell.class);
        listView.setAdapter(adapter);

        LocaleManager localeMgr = LocaleManager.getInstance();
        // The field holds the manager's own list object, not a copy.
        locales = localeMgr.supportedLocales;
        adapter.setItems(locales);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                BaseActivity activity = (BaseActivity) getContext();
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocaleManager manager = LocaleManager.getInstance();
        // The tapped position indexes the adapter's items, so row order matches supportedLocales.
        manager.setLocale(adapter.getItem(position));
        MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
        // Posted after setLocale, so receivers see the new locale already applied.
        messageDispatcher.post(2076, 0, 0, "");
        // performClick runs onClick's back branch, so the page closes through the same
        // onBackPressed path as a manual tap.
        backButton.performClick();
    }
}
