/*
 * Page that inflates a web-view layout on init and loads the active-level URL supplied by
 * AppHelper.
 */
package com.quavatro.ui.view.user;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.view.WebPageView;

public class UserLevelDetailView extends NavPage {
    private WebPageView webPage;

    public UserLevelDetailView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        inflateLayout(R.layout.user_level_detail_webpage);
        webPage = (WebPageView) findViewById(R.id.web_page);
        String message = "urlActiveLevel:" + AppHelper.activeLevelUrl();
        DLOG.trace();
        webPage.loadUrl(AppHelper.activeLevelUrl());
    }
}
