/*
 * Shows a web page whose URL comes from the launching intent, inside a screen with a title bar, a
 * progress bar, an optional share button and handoff of downloads to a download service. onCreate
 * configures the WebView, attaches three inner clients and loads the URL. DMWebViewClient routes
 * links with the quavatro scheme to FunctionController, other non-web schemes to external
 * activities, and .apk links to downloadApk on a worker thread. Callbacks and that thread reach
 * the UI through the handler: message 1 shows the progress bar, 2 hides it, and 4 closes the
 * screen once when closeWapAuto was requested. shareUrl follows the loaded page and is combined
 * with the share fields from the intent when the share button is tapped.
 */
package com.quavatro.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.open.FunctionController;
import com.quavatro.core.open.NotSupportFunctionException;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class DMWebActivity extends FragmentActivity implements View.OnClickListener {
	private View titleBar;
	private TextView titleText;
	private ImageButton backButton;
	private Button shareButton;
	/**
	 * Taken from the "downfilename" extra and passed to the download service as "filename"; it
	 * stays null when the extra is absent.
	 */
	private String downloadFilename;
	private Handler handler;
	ProgressBar progressBar;
	public WebView webView;
	private Activity activity;
	/**
	 * Forwarded unchanged to the download service by both download paths.
	 */
	private boolean downCancelAllow = false;
	private String appCachePath;
	/**
	 * One-shot flag: message 4 finishes the activity only while it is true, then clears it.
	 */
	boolean closeWapAuto = false;
	private FileChooser fileChooser;
	/**
	 * Only the value 4, which is also the default when the extra is missing, lets
	 * onProgressChanged show the progress bar.
	 */
	private int type = 0;
	public boolean isApk = false; // 是否是apk
	private String currentUrl;

	public String shareUrl;
	public String shareTitle;
	public String shareDesc;
	public String shareImg;

	private boolean titleFromPage = false; // 未传入标题时使用页面标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setProgressBarVisibility(false);
		setContentView(R.layout.webview);
		activity = this;

		Window window = activity.getWindow();
		if (window != null) {
			View dorView = window.getDecorView();
			if (dorView != null) {
				dorView.setKeepScreenOn(true);
			}
		}
		progressBar = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
		// The maximum is 10000 because onProgressChanged multiplies the WebView's 0–100 progress
		// by 100.
		progressBar.setMax(10000);
		titleBar = findViewById(R.id.title_bar);
		titleBar.setBackgroundResource(R.color.global_titlebar_background);
		titleText = (TextView) findViewById(R.id.title);
		String title = getIntent().getExtras().getString("name");
		// An empty "name" extra leaves the title to be filled from the page in onReceivedTitle.
		if (StringUtil.isEmpty(title)) {
			titleFromPage = true;
		} else {
			titleText.setText(title);
		}
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.rbtn);
		shareButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webView.clearView();
		webView.clearHistory();
		webView.removeAllViews();
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setMapTrackballToArrowKeys(false);
		webView.setWebViewClient(new DMWebViewClient());
		webView.setWebChromeClient(new DMWebChromeClient());
		webView.setDownloadListener(new DMDownloadListener());

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);

		// User-Agent
		String orgUserAgent = webSettings.getUserAgentString();
		orgUserAgent = orgUserAgent == null ? "" : orgUserAgent;
		// Pages see the default agent string with this prefix; a null default becomes the bare
		// prefix.
		webSettings.setUserAgentString("garvolio-" + orgUserAgent);
		// Setting zoom controls
		PackageManager manager = this.activity.getPackageManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			boolean isSupportZoom = manager
					.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
					|| manager
							.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
			// On-screen zoom buttons appear only on devices without either multitouch feature; a
			// device reporting distinct fake multitouch hides them and relies on pinch.
			boolean zoomControls = isSupportZoom == false;
			webSettings.setDisplayZoomControls(zoomControls);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(true);
		}
		// Other Settings.
		webSettings.setDefaultFontSize(16);
		webSettings.setDefaultFixedFontSize(13);
		webSettings.setNeedInitialFocus(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setEnableSmoothTransition(true);
			webSettings.setAllowContentAccess(false);
		}
		// Enabling DOM Storage APIs
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// Enabling HTML5 offline apps

		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(50 * 1024 * 1024); // 50M

		// appCachePath is always null on the first call, so the private "appcache" directory is
		// created or looked up here.
		if (appCachePath == null) {
			File appCacheDir = activity.getDir("appcache",
					Context.MODE_PRIVATE);
			appCachePath = appCacheDir.getPath();
		}

		webSettings.setAppCachePath(appCachePath);

		File dbDir = activity.getDir("databases",
				Context.MODE_PRIVATE);
		webSettings.setDatabasePath(dbDir.getPath());

		File locationDir = activity.getDir("geolocation",
				Context.MODE_PRIVATE);
		webSettings.setGeolocationDatabasePath(locationDir.getPath());
		// Chromium flags
		boolean enablePlatformNotif = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			enablePlatformNotif = true;
		}
		if (enablePlatformNotif) {
			try {
				// The method is looked up by name at run time; getMethod throws when it does not
				// exist, and that or any failure while invoking it is logged and ignored.
				Method iconDatabaseEnabled = webSettings.getClass()
						.getMethod("enablePlatformNotifications");
				if (iconDatabaseEnabled != null) {
					iconDatabaseEnabled.invoke(webSettings);
				}
			} catch (Exception e) {
				DLOG.error();
			}
		}
		DLOG.info();
		long currentTime = System.currentTimeMillis();
		// The cutoff is one hour before now, so files in the cache directory unchanged for over an
		// hour are deleted.
		long maxTime = currentTime - cacheExpireMillis;
		clearExpiredFiles(getCacheDir(), maxTime);
		// Created on the main thread in onCreate, so handleMessage runs there even when
		// downloadApk sends from a worker thread.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					break;
				case 4:
					if (closeWapAuto) {
						runOnUiThread(new UiThread() {
							@Override
							public void execute() {
								finish();
							}
						});
						// Cleared so a later message 4 does not finish again.
						closeWapAuto = false;
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		Intent _intent = getIntent();// 获取接连传过来的网址

		downCancelAllow = _intent.getBooleanExtra("downCancelAllow", false);
		String url = _intent.getStringExtra("url");
		DLOG.debug();
		if (_intent.hasExtra("downfilename")) {
			downloadFilename = _intent.getStringExtra("downfilename");
		}
		closeWapAuto = _intent.getBooleanExtra("closeWapAuto", false);
		type = _intent.getIntExtra("type", 4);

		// Set only when the URL itself ends with ".apk".
		if (url != null && url.endsWith(".apk")) {
			isApk = true;
		} else {
			isApk = false;
		}

		shareImg = _intent.getStringExtra("share_img");
		shareTitle = _intent.getStringExtra("share_title");
		shareDesc = _intent.getStringExtra("share_desc");
		// The share button appears only when image, title and description are all non-empty;
		// otherwise it keeps its layout visibility.
		if (!StringUtil.isEmpty(shareImg) && !StringUtil.isEmpty(shareTitle)
				&& !StringUtil.isEmpty(shareDesc)) {
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setText("分享");
		}
		webView.loadUrl(url);
		currentUrl = url;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request code 4 is the file-chooser result and is delivered to fileChooser when one
		// exists.
		if (requestCode == 4) {
			if (fileChooser != null) {
				fileChooser.handleFileResult(resultCode, intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// 返回键
	@Override
	public void onBackPressed() {
		DLOG.info();
	
		// Back first walks the WebView history and only closes the screen when no earlier page is
		// left.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed(); // 关闭当前页面
		}

	}

	/**
	 * 60 × 60 × 1000 = 3,600,000 ms.
	 */
	private static long cacheExpireMillis = 60 * 60 * 1000; // 1 hr

	/**
	 * Deletes, depth first, every file and directory under directory older than lastSystemTime and
	 * returns how many were removed. The do/while runs once so that break can skip work for a null
	 * or non-directory argument. Subdirectories are emptied before their own age is tested;
	 * File.delete succeeds on a directory only when it is empty. Example: an old directory holding
	 * one old file counts 1 for the file, then 1 more for the now-empty directory, giving 2.
	 */
	private int clearExpiredFiles(final File directory,
			final long lastSystemTime) {
		int deletedFiles = 0;
		do {

			if (directory == null || !directory.isDirectory()) {
				break;
			}

			try {
				final File[] children = directory.listFiles();

				for (final File child : children) {
					if (child.isDirectory()) {
						deletedFiles += clearExpiredFiles(child, lastSystemTime);
					}
					// Runs after the recursion, so a directory whose children were all removed can
					// be deleted in the same pass.
					if (child.lastModified() < lastSystemTime) {
						if (child.delete()) {
							deletedFiles += 1;
						}
					}
				}

			} catch (Exception ex) {
				DLOG.error();
			}

		} while (0 > 1);

		return deletedFiles;
	}

	/**
	 * Runs on a worker thread started by shouldOverrideUrlLoading. It sends a GET with a 30 s
	 * connect timeout; on HTTP 200 it passes the URL, content type and length (-1 when the server
	 * gives none) to the download service, then sends message 4 so the screen may close. Any
	 * exception is logged, and the connection is disconnected in finally in every case.
	 */
	public final void downloadApk(String urlstr) {
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept",
					"application/octet-stream,application/vnd.android.package-archive");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", urlstr);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent", PhoneInfo.userAgent);
			conn.setRequestProperty("Connection", "Keep-Alive");

			conn.connect();
			int stateCode = conn.getResponseCode();
			if (stateCode == HttpURLConnection.HTTP_OK) {
				long contentLength = conn.getContentLength();
				String mimetype = conn.getContentType();
				Bundle bData = new Bundle();
				bData.putString("url", urlstr);
				bData.putString("mimetype", mimetype);
				bData.putLong("contentLength", contentLength);
				bData.putBoolean("downCancelAllow", downCancelAllow);
				Intent intent = new Intent();
				intent.setAction("com.garvolio.apps.ad.AppDownloadService");
				intent.putExtras(bData);
				try {
					RT.application.startService(intent);
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					DLOG.error();
				}
			} else {
				// A non-200 reply also sends message 4; the exception thrown next is caught by the
				// outer catch and only logged.
				handler.sendEmptyMessage(4);
				throw new RuntimeException("server no response ");
			}
		} catch (Exception e1) {
			DLOG.error();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so it follows the same history-first rule as onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			DLOG.info();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Delivers the result of a file-picker or camera activity to the page's upload callback.
	 */
	final class FileChooser {

		private DMWebActivity.ActivityRef activityRef;

		private ValueCallback<Uri> uploadMessage;

		private boolean resultDelivered;

		private boolean cancelled;

		private String filePath;

		public final void handleFileResult(int resultCode, Intent intent) {
			// A cancel while cancelled is set is swallowed once, and the callback is not called.
			if (resultCode == RESULT_CANCELED && this.cancelled) {
				this.cancelled = false;
				return;
			}
			// A URI is read from the returned intent only when the result is RESULT_OK.
			Uri result = (intent == null || resultCode != RESULT_OK) ? null
					: intent.getData();

			// RESULT_OK with no intent means a camera capture written to filePath; if that file
			// exists its file URI is used and a media scan is broadcast for it.
			if (result == null && intent == null && resultCode == RESULT_OK) {
				File cameraFile = new File(this.filePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					this.activityRef.activity
							.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									result));
				}
			}
			// The callback receives null on cancel or failure, which ends the page's pending
			// upload without a file.
			this.uploadMessage.onReceiveValue(result);
			this.resultDelivered = true;
			this.cancelled = false;
		}

	}

	final class ActivityRef {

		DMWebActivity activity;

		ActivityRef() {
		}

	}

	/**
	 * Routes navigations and drives the progress bar through the handler.
	 */
	final class DMWebViewClient extends WebViewClient {
		public DMWebViewClient() {
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view,
				final String url) {
			DLOG.info();
			Uri uri = Uri.parse(url);
			boolean consumed = true;
			String scheme = uri.getScheme();
			if ("quavatro".equals(scheme)) {
				Intent schemeIntent = new Intent();
				schemeIntent.setData(uri);
				try {
					FunctionController.getInstance().dispatch(activity,
							schemeIntent);
				} catch (NotSupportFunctionException e) {
					// An unsupported function is only logged; the link still counts as handled.
					DLOG.error();
				}
			} else if (uri.getPath() == null || !uri.getPath().endsWith(".apk")) { // 判断是不是apk，如果是apk，直接使用下载
				if (scheme.equals("http") || scheme.equals("https")) { // http,https
					// The default WebViewClient returns false, so the WebView loads the page
					// itself.
					consumed = super.shouldOverrideUrlLoading(view, url);

				} else {
					// Schemes such as tel: or market: go to whichever app handles them; if none
					// does, the link is silently dropped and still counts as handled.
					Intent schemeIntent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(schemeIntent);
					} catch (ActivityNotFoundException anfe) {

					}
				}
			} else {
				// The probe request runs on its own thread because Android forbids network calls
				// on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						downloadApk(url);
					}
				}).start();
			}
			return consumed;
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			String logInfo = "onPageStarted>>url>>" + url;
			DLOG.info();
			logInfo = "onPageStarted>>shareurl>>" + shareUrl;
			DLOG.info();
			// Message 1 shows the progress bar.
			handler.sendEmptyMessage(1);
			if (url.startsWith("file://")) {
				url.equals(currentUrl);
			}
			// The share button uses the URL of the page being loaded.
			shareUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			DLOG.info();
			super.onPageFinished(view, url);
			shareUrl = url;
			// Message 2 hides the progress bar once the page has finished.
			handler.sendEmptyMessage(2);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			DLOG.info();
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error hides the progress bar as well, so it does not stay on screen.
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onStart() {
		DLOG.info();
		super.onStart();
	}

	// 释放WebView占用的资源
	@Override
	protected void onDestroy() {
		DLOG.info();
		super.onDestroy();
		// super.onDestroy runs first; the WebView is then pointed at about:blank, its cache,
		// history and form data are cleared, and it is destroyed.
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.clearAnimation();
			webView.clearCache(true);
			webView.clearChildFocus(webView);
			webView.clearDisappearingChildren();
			webView.clearFocus();
			webView.clearFormData();
			webView.clearHistory();
			webView.clearMatches();
			webView.clearSslPreferences();
			webView.clearView();
			webView.destroy();
		}
	}

	final class DMWebChromeClient extends WebChromeClient {

		public DMWebChromeClient() {
		}

		@Override
		public final void onProgressChanged(WebView view, final int progress) {
			// Progress callbacks are posted to the main-thread handler. Example: progress 45 sets
			// 4500 of 10000; progress 100 gives 10000, equal to the maximum, so the bar is hidden
			// and no log line is written.
			handler.post(new Runnable() {
				@Override
				public void run() { // 在运行在UI线程当中，更新界面
					if (type == 4) {
						if (progress * 100 == progressBar.getMax()) {
							progressBar.setVisibility(View.GONE);// 如果加载完成，则让进度条消失
							return;
						} else {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(progress * 100);
						}
					} else {
						// Screens opened with any other type never show the bar.
						progressBar.setVisibility(View.GONE);

					}
					Log.e("DMWebActivity", "onProgressChanged......."
							+ progress);
				}
			});
		}

		@Override
		public final void onReceivedTouchIconUrl(WebView view, String url,
				boolean precomposed) {
			Log.e("DMWebActivity", "onReceivedTouchIconUrl......." + url + ","
					+ precomposed);
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			// The page title is used only when no name came with the intent, and an empty page
			// title is ignored.
			if (titleFromPage && !StringUtil.isEmpty(title)) {
				titleText.setText(title);
			}
		}

		@Override
		public final void onCloseWindow(WebView window) {
			// A window.close() from the page closes this activity.
			runOnUiThread(new UiThread() {
				@Override
				public void execute() {
					finish();
				}
			});
			super.onCloseWindow(window);
		}

		@Override
		public final boolean onJsAlert(WebView view, String url,
				String message, final JsResult result) {
			// Returning true tells the WebView the alert is handled; the page stays blocked until
			// the user confirms the dialog.
			DialogHelper.showOneButtonTipWithListener(activity, message,
					new TipDialogOneButton.OnConfirmListener() {

						@Override
						public void onConfirm(Dialog dialog) {
							result.confirm();
							dialog.dismiss();
						}

					});
			return true;
		}

		@Override
		public final boolean onJsConfirm(WebView view, String url,
				String message, final JsResult result) {
			String title = RT.getString(R.string.global_tip);
			// The page receives true from confirm() when the user confirms and false when they
			// cancel.
			DialogHelper.showTipDialog(activity, title, message,
					new TipDialog.OnTipActionListener() {

						@Override
						public void onConfirm(final TipDialog dialog) {
							result.confirm();
							dialog.dismiss();
						}

						@Override
						public void onCancel(final TipDialog dialog) {
							result.cancel();
							dialog.dismiss();
						}

					});
			return true;
		}
	}

	/**
	 * Hands every WebView-reported download to the download service and then finishes the
	 * activity, whether or not the service started.
	 */
	private final class DMDownloadListener implements DownloadListener {
		private DMDownloadListener() {
		}

		@Override
		public final void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			DLOG.info();
			Bundle bData = new Bundle();
			bData.putString("url", url);
			// The filename comes from the launching intent, not from contentDisposition.
			bData.putString("filename", downloadFilename);
			bData.putString("mimetype", mimetype);
			bData.putLong("contentLength", contentLength);
			bData.putBoolean("downCancelAllow", downCancelAllow);
			Intent intent = new Intent();
			intent.setAction("com.garvolio.apps.ad.AppDownloadService");
			intent.putExtras(bData);
			try {
				RT.application.startService(intent);
			} catch (Exception e) {
				DLOG.error();
			}
			runOnUiThread(new UiThread() {
				@Override
				public void execute() {
					finish();
				}
			});
		}
	}

	@Override
	public void onClick(View arg0) {
		// Back behaves like the back key; the share button sends a share request through
		// FunctionController.
		switch (arg0.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.rbtn: {
			Intent intent = new Intent();
			StringBuilder action = new StringBuilder();
			// Each shared value is URI-encoded, so spaces and '&' in titles cannot break the
			// query.
			action.append("share=7");
			action.append("&url=").append(Uri.encode(shareUrl));
			action.append("&title=").append(Uri.encode(shareTitle));
			action.append("&content=").append(Uri.encode(shareDesc));
			action.append("&image=").append(Uri.encode(shareImg));
			action.append("&source=").append("dmwebkit");

			String uri = "garvolio://" + action.toString();
			intent.setData(Uri.parse(uri));
			try {
				FunctionController.getInstance().dispatch(this, intent);
			} catch (NotSupportFunctionException e) {
				DLOG.error();
				// When sharing is not supported the button is hidden, so it cannot be tapped
				// again.
				shareButton.setVisibility(View.GONE);
			}
		}
			break;
		default:
			break;
		}
	}
}
