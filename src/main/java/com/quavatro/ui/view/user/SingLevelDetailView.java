/*
 * Shows one web page: onInit runs the parent's init, inflates the level-detail web layout and
 * loads the url from AppHelper.expLevelUrl() into its WebPageView.
 */
package com.quavatro.ui.view.user;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.view.WebPageView;

public class SingLevelDetailView extends NavPage {
  private WebPageView webPage;
  
  public SingLevelDetailView(Context context) {
    super(context);
  }

  @Override
  public final void onInit() {
    super.onInit();
    inflateLayout(R.layout.user_level_detail_webpage);
    // The lookup must follow inflateLayout, since that layout supplies the web_page id.
    this.webPage = ((WebPageView)findViewById(R.id.web_page));
    String message = "urlSingLevel:" + AppHelper.expLevelUrl();
    DLOG.d();
    this.webPage.loadUrl(AppHelper.expLevelUrl());
  }
}
