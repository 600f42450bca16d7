/*
 * Linear layout wrapping a WebView and a progress bar, with loadUrl for callers and optional auto
 * height. PageClient maps page start to handler message 0 and finish or error to message 1;
 * message 1 restores the WebView and, when enableAutoHeight was called, resizes this view to the
 * loaded content 200 ms later. initViews must have run before loadUrl or enableAutoHeight, because
 * both use the webView it finds.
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
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.widget.CustomBaseViewLinear;

/**
 * <>网页View</>
 * 
 */
public class WebPageView extends CustomBaseViewLinear {
	public WebView webView;

	private ProgressBar progressBar;

	/**
	 * Set only by enableAutoHeight and never cleared, so every later page finish resizes the view.
	 */
	private boolean resizeOnLoad=false;
	
	public WebPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
	
	public final void loadUrl(String url){
		webView.loadUrl(url);
	}
	
	
	public final void enableAutoHeight(){
		resizeOnLoad=true;
		webView.setFocusable(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (webView != null) {
			webView.setWebViewClient(null);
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
			DLOG.log();
			handler.sendEmptyMessage(0);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DLOG.log();
			handler.sendEmptyMessage(1);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, java.lang.String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DLOG.log();
			handler.sendEmptyMessage(1);
		}

	}

	private Handler handler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.VISIBLE);
				if(webView!=null){
					webView.setVisibility(View.GONE);
				}
				break;
			case 1:
				
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
				
				// webView may already be null when a message arrives after detach, so each use is
				// checked.
				if(webView!=null){
					webView.setVisibility(View.VISIBLE);
				}
				
				if(resizeOnLoad){
					WebPageView.this.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Checked again inside the delayed task, since detach can null webView
							// during the 200 ms wait.
							if(webView!=null){
								// Requires a LinearLayout parent; other LayoutParams types fail
								// this cast.
								android.widget.LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) getLayoutParams();
								// Content height is in CSS pixels, so it is multiplied by the
								// scale: 800 at scale 1.5 gives a height of 1200 pixels.
								params.height=(int) (webView.getContentHeight()*webView.getScale());
								String log="height:"+params.height;
								DLOG.log();
								setLayoutParams(params);
							}
						}
					}, 200);
				}
				
				break;
			}
		};
	};
}
