/*
 * Shows the settings "about" page. onInit inflates the layout, fills the title and app version,
 * and points every actionable view's clicks at onClick. onClick dispatches by view id to going
 * back, an update check, sharing, the feedback page, or web pages for the privacy policy and terms
 * of service. The hosting context is cast to BaseActivity for back and feedback, and to Activity
 * for sharing. Any other context type throws ClassCastException on those taps.
 */
package com.quavatro.ui.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;

public class AboutPage extends SwipeNavPage implements View.OnClickListener {

    // Views
    private ImageButton backButton;
    private TextView titleView;
    private View updateCheckView;
    private View recToFriendsView;
    private View feedbackView;
    private TextView versionView;
    private View clauseView;
    private View serviceView;

    public AboutPage(Context context) {
        super(context);
    }

    @Override
    public final void onInit() {
        super.onInit();


        // Must precede every findViewById below, because the views only exist once the layout is
        // inflated.
        inflateLayout(R.layout.user_setting_aboutmeelive);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.usersetting_about_quavatro));
        updateCheckView = findViewById(R.id.update_check);
        updateCheckView.setOnClickListener(this);
        recToFriendsView = findViewById(R.id.rec_to_friends);
        recToFriendsView.setOnClickListener(this);
        feedbackView = findViewById(R.id.feedback);
        feedbackView.setOnClickListener(this);
        versionView = (TextView) findViewById(R.id.txt_version);
        // If the package lookup fails, the trace is printed and the version label keeps its layout
        // default text.
        try {
            versionView.setText(AppHelper.getAppVersionName(getContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        clauseView = findViewById(R.id.btn_quavatro_clause);
        clauseView.setOnClickListener(this);
        serviceView = findViewById(R.id.btn_service);
        serviceView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.back:
                // Back goes through the activity's own back handling rather than closing this page
                // directly.
                BaseActivity activity = (BaseActivity) getContext();
                activity.onBackPressed();
                break;
            case R.id.update_check:
                AppHelper.checkAppUpdate(getContext());
                break;
            case R.id.rec_to_friends:
                DLOG.a();
                DialogHelper.shareRoadIds((Activity) getContext(), "");
                break;
            case R.id.feedback:
                DLOG.a();
                // 这里打开反馈界面
                Navigator.openFeedback((BaseActivity) getContext());
                break;
            case R.id.btn_quavatro_clause:
                // The URL comes from a string resource and passes through
                // AppHelper.buildExpLevelUrl before opening, with the matching localized title.
                Navigator.openWebPage(getContext(), RT.getString(R.string.usersetting_privacy_policy), AppHelper.buildExpLevelUrl(RT.getString(R.string.url_privacy_policy)));
                break;
            case R.id.btn_service:
                Navigator.openWebPage(getContext(), RT.getString(R.string.usersetting_terms_of_service), AppHelper.buildExpLevelUrl(RT.getString(R.string.url_terms_of_service)));
                break;
        }
    }

}
