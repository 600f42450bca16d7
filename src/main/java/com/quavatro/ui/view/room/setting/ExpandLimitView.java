/*
 * Shows a room's member limit beside a help web page and a VIP label. The constructor inflates the
 * layout and loads the help URL into the web page. It sizes that page once after its first layout
 * pass. For a logged-in user it also requests VIP member info, and the callback rewrites the label
 * text. enter later reads the RoomModel passed as the view parameter and shows its limitNum, and
 * tapping the label goes through the login check before opening the VIP panel.
 */
package com.quavatro.ui.view.room.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.relation.VipLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.vip.parse.VipMemberParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.vip.VipMemberModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.ui.view.WebPageView;
import com.quavatro.ui.widget.TitleBar;

public class ExpandLimitView extends SwipeNavPage implements View.OnClickListener {

	private final String viewTag = "ExpandLimitView";

	private TitleBar titleBar;
	private WebPageView webPage;

	private TextView numLimitText;

	private TextView openVipText;

	public ExpandLimitView(Context context) {
		super(context);
		inflateLayout(R.layout.room_setting_expand_limit);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		webPage = (WebPageView) findViewById(R.id.web_page);
		numLimitText = (TextView) findViewById(R.id.num_limit);
		openVipText = (TextView) findViewById(R.id.open_vip);

		// Read once here so the layout listener can compute how much height remains below the web
		// page.
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		titleBar.setTitle(RT.getString(R.string.view_title_room_setting_expand_limit));
		ViewTreeObserver vto = webPage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// The listener is never removed, so this flag is what limits the resize to the first
			// layout pass; later passes do nothing.
			boolean laidOut = false;

			@Override
			public final void onGlobalLayout() {
				// On the first layout only, stretch the web page down to the bottom of the screen
				if (!laidOut) {
					DLOG.log();
					// The cast requires the web page's parent to be a LinearLayout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webPage.getLayoutParams();
					// getTop is measured from the parent's top; with a 1920-pixel screen and a top
					// of 300 the page becomes 1620 pixels tall.
					params.height = screenHeight - webPage.getTop();
					webPage.setLayoutParams(params);
					laidOut = true;
				}
			}
		});
		webPage.enableAutoHeight();
		webPage.loadUrl(AppHelper.expansionHelpUrl());
		openVipText.setOnClickListener(this);

		if (AccountManager.getInstance().isLoggedIn()) {
			// A non-numeric user id parses to 0. When no user is logged in no request is made and
			// the label keeps the layout's text.
			VipLogic.getVipMemberInfo(NumberUtils.parseIntOrDefault(AccountManager.getInstance().currentUserId(), 0), vipMemberCallback);
		}
	}

	@Override
	public final void enter() {
		// The view parameter's data must be a RoomModel; with null the label keeps its previous
		// text.
		RoomModel room = (RoomModel) getViewParam().data;
		if (room != null) {
			numLimitText.setText(String.valueOf(room.limitNum));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.open_vip:
				if (AccountManager.getInstance().requireLogin(getContext())) {
					// The VIP panel opens only when requireLogin returns true.
					Navigator.openVipPanel((BaseActivity) getContext());
				}
				break;
		}
	}

	/**
	 * Parses the response with VipMemberParser; a null model or any error leaves the label
	 * unchanged.
	 */
	private ParsedCallback<VipMemberModel> vipMemberCallback = new ParsedCallback<VipMemberModel>(new VipMemberParser()) {

		@Override
		public final void onStart() {

		}

		@Override
		public final void onSuccess(VipMemberModel model, int code) {
			String message = "onGenericsResponse:model:" + model;
			DLOG.log();
			if (model != null) {
				int level = model.level;
				float speed = model.speed;
				// Level 0 shows the open-VIP prompt; otherwise, for example with level 3 and speed
				// 1.5, the label reads "VIP3    1.5" followed by the speed suffix string.
				if (level == 0)
					openVipText.setText(RT.getString(R.string.room_setting_open_vip));
				else openVipText.setText("VIP" + level + "    " + speed + RT.getString(R.string.vip_speed_suffix));
			}

		}

		@Override
		public final void onError(int errcode, String errmsg, int errtype) {
			String message = "vipMemberInfoListener:onError:errcode:" + errcode + "errmsg:" + errmsg;
			DLOG.log();

		}

	};
}
