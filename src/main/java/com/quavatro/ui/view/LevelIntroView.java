/*
 * Page showing a fixed remote web page, with a loading dialog while it loads. onInit must run
 * first, since it finds the WebView and attaches PageClient; enter then reloads the page each time
 * the page is entered. PageClient turns page start into handler message 0 (show dialog) and finish
 * or error into message 1 (dismiss). handleBackPressed and destroyWebView are for the owner to
 * call on back presses and teardown.
 */
package com.quavatro.ui.view;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.ui.dialog.LoadingDialog;

/**
 * 等级说明页
 * 
 *
 */
public final class LevelIntroView extends NavPage {
	private ImageButton backButton;
	private TextView titleView;
	private WebView webView;
	/**
	 * Created lazily on the first page start and reused for every later load.
	 */
	LoadingDialog loadingDialog;

	public LevelIntroView(Context context) {
		super(context);
		
	}

	@Override
	public final void enter() {
		super.enter();
		this.webView.loadUrl("http://www.media-app.example/level-grade");
	}

	@Override
	public final void onInit() {
		super.onInit();

		this.inflateLayout(R.layout.level_intro);

		this.backButton = (ImageButton) this.findViewById(R.id.back);
		this.titleView = (TextView) this.findViewById(R.id.title);
		this.titleView.setText("等级说明");

		this.webView = (WebView) this.findViewById(R.id.webview);

		this.webView.clearView();
		this.webView.clearHistory();
		this.webView.removeAllViews();
		this.webView.setWebViewClient(new PageClient());
		this.webView.setVerticalScrollBarEnabled(true);
		this.webView.setHorizontalScrollBarEnabled(true);
		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
	}

	/**
	 * Returns true only when web history consumed the back press, so the caller should pop the
	 * page only on false.
	 */
	public final boolean handleBackPressed() {
		boolean handled = false;
		if (this.webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}
		return handled;
	}

	public final void destroyWebView() {
		if (this.webView != null) {
			this.webView.setWebViewClient(null);
			this.webView.clearView();
			this.webView.clearHistory();
			this.webView.removeAllViews();
			this.webView.destroy();
			// Nulling the field makes a second call do nothing.
			this.webView = null;
			// Drops a queued show request so the dialog cannot appear after teardown; a dialog
			// already showing is dismissed just below.
			handler.removeMessages(0);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	final class PageClient extends WebViewClient {
		@Override
		public final void onPageStarted(WebView view, String url,
				android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			handler.sendEmptyMessage(0);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			handler.sendEmptyMessage(1);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, java.lang.String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			handler.sendEmptyMessage(1);
		}

	}

	private Handler handler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (loadingDialog == null){
					loadingDialog = new LoadingDialog(getContext());
					loadingDialog.setSubtitle(RT.getString(R.string.dialog_loading));
				}
				loadingDialog.show();
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			}
		};
	};

}
