/*
 * Linear layout holding a WebView and a progress bar that swap visibility while a page loads, and
 * that measures to its full content height. initViews finds the children and attaches PageClient;
 * the client posts handler message 0 on page start (spinner visible, web view gone) and 1 on
 * finish or error (the reverse). Detaching clears the client and pending messages before dropping
 * the WebView.
 */
package com.quavatro.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quavatro.R;
import com.quavatro.ui.widget.CustomBaseViewLinear;

/**
 * <>网页View</>
 * 
 */
public class WebPageShowAllView extends CustomBaseViewLinear {
	private WebView webView;
	private ProgressBar progressBar;

	public WebPageShowAllView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replacing the height spec with AT_MOST and a huge size lets the children take their
		// whole height, e.g. inside a scroll view; the value is shifted right by 2 because
		// MeasureSpec keeps the mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.web_page;
	}

	@Override
	protected final void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		webView.clearView();
		webView.clearHistory();
		webView.removeAllViews();
		webView.setWebViewClient(new PageClient());
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (webView != null) {
			webView.setWebViewClient(null);
			// Pending messages are removed first because the handler uses webView without a null
			// check and the field is nulled just below.
			handler.removeCallbacksAndMessages(null);
			webView.clearView();
			webView.clearHistory();
			webView.removeAllViews();
			webView = null;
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
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				break;
			case 1:
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

}
