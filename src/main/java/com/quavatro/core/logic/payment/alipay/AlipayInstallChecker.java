/*
 * Checks whether either of two Alipay packages is installed and, if neither is, copies an APK
 * bundled in assets into the cache directory and prompts the user to install it.
 * ensureAlipayInstalled shows a loading dialog and starts a thread that reads the copied archive's
 * version, asks an update endpoint through getUpdateUrl, requestUpdateInfo and postUpdateRequest
 * whether a newer package exists, and downloads it over the same path if one does. The thread then
 * posts message 2 to the handler, which dismisses the loading dialog and shows the install tip.
 * The context must be an Activity whenever installation is needed, because the cancel listener
 * casts it.
 */
package com.quavatro.core.logic.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.TipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlipayInstallChecker {

	/**
	 * Set by ensureAlipayInstalled and cleared by the handler once the check thread reports back.
	 */
	private LoadingDialog dialog = null;
	Context context = null;
	/**
	 * Bound to the looper of the thread that constructs this checker, so the dialogs are touched
	 * only there and never on the check thread.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 2: {
					try {
						// The null check lets a repeated message 2 pass without dismissing an
						// already cleared dialog.
						if (dialog != null) {
							dialog.dismiss();
							dialog=null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String apkPath = (String) msg.obj;

					AlipayInstallChecker.this.showInstallTip(apkPath);
					break;
				}
				default:
					break;

				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	
	public AlipayInstallChecker(Context con)
	{
		this.context=con;
		
	}
	
	

	/**
	 * Returns true at once when either package is present; otherwise it returns false while the
	 * install flow carries on asynchronously, so false means a prompt is on its way.
	 */
	public final boolean ensureAlipayInstalled() {

		boolean isInstalled = false;
		if (isAlipayInstalled() || isAlipayGphoneInstalled()) {
			isInstalled = true;
		}

		if (isInstalled == false) {
			// hasK is always true, so the update check always runs.
			final boolean hasK = true;
			// Every call writes the same temp.apk. The copy result is ignored, so the check thread
			// runs even if copying failed.
			final String apkPath = this.context.getCacheDir().getAbsolutePath() + "/temp.apk";
			AlipayInstallChecker.copyAssetToFile(	this.context, 
													"alipay_msp-3.5.2-1000261.apk",
													apkPath);

			LoadingDialog dialog = new LoadingDialog(this.context);
			dialog.setTitle(null);
			dialog.setSubtitle("正在检测安全支付服务版本".toString());
			dialog.setCancelable(false);
			// This cast requires the context to be an Activity.
			dialog.setOnCancelListener(new AlipayHelper.CancelListener((Activity) this.context));
			dialog.show();

			this.dialog = dialog;
			Thread checker = new Thread(new Runnable() {
				public final void run() {
					if (hasK) {
						// If the archive could not be read, packInfo may be null; getUpdateUrl
						// catches the resulting exception and returns null, so no download
						// happens.
						PackageInfo packInfo = AlipayInstallChecker.this.context.getPackageManager().getPackageArchiveInfo(apkPath, 128);

						String urlPath = getUpdateUrl(packInfo);
						if (urlPath != null) {
							// The download overwrites the bundled copy at the same path, and its
							// result is ignored, so the tip installs whichever file is there last.
							downloadApk(urlPath, apkPath);
						}
					}
					// Sent whether or not an update was found, so the loading dialog is dismissed
					// in every outcome.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = apkPath;
					AlipayInstallChecker.this.handler.sendMessage(msg);
				}

			}, "detectMobile_sp");
			checker.start();

		}
		return isInstalled;
	}

	@SuppressWarnings("deprecation")
	private void showInstallTip(final String apkPath) {
		final TipDialog dialog = new TipDialog(this.context);
		dialog.setTitle("");
		dialog.setContent("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装(安装包已经内嵌，不需要下载)。");
		dialog.setConfirmText(RT.getString(R.string.confirm));
		dialog.setCancelText(RT.getString(R.string.global_cancel));
		dialog.setListener(new TipDialog.OnTipActionListener() {

			@Override
			public final void onConfirm(TipDialog source) {
				ClogReporter.getInstance().reportSdjAlipayInstall("yes", 1);
				String command = "chmod " + "644" + " " + apkPath;
				
				try {
					// A failed chmod is only logged; the installer is still launched.
					Runtime.getRuntime().exec(command);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(268435456);
				intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
				AlipayInstallChecker.this.context.startActivity(intent);
				
				dialog.dismiss();
			}

			@Override
			public final void onCancel(TipDialog source) {
				ClogReporter.getInstance().reportSdjAlipayInstall("", 0);
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	public final boolean isAlipayInstalled() {
		boolean isInstalled = false;

		isInstalled = AppHelper.isPackageInstalled(this.context, "com.alipay.android.app");
		return isInstalled;
	}

	public final boolean isAlipayGphoneInstalled() {
		boolean isInstalled = false;

		isInstalled = AppHelper.isPackageInstalled(this.context, "com.eg.android.AlipayGphone");
		return isInstalled;
	}

	/**
	 * Creates or truncates outFile and copies the asset in 1 KB chunks; returns true once both
	 * streams are closed and false on any IOException.
	 */
	private static boolean copyAssetToFile(Context context, String assetName, String outFile) {
		try {
			InputStream in = context.getAssets().open(assetName);
			File outputFile = new File(outFile);
			outputFile.createNewFile();
			FileOutputStream out = new FileOutputStream(outputFile);
			byte[] buffer = new byte[1024];

			while (true) {
				int len = in.read(buffer);
				if (len <= 0)
					break;
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns updateUrl only when needUpdate equals "true" ignoring case; any other value, a
	 * missing key, a null response or a null packInfo ends in null, since every exception is
	 * caught.
	 */
	public final String getUpdateUrl(PackageInfo packInfo) {
		String url = null;
		try {
			String version = packInfo.versionName;
			JSONObject resp = requestUpdateInfo(version);
			String needUpdate = resp.getString("needUpdate");
			if (needUpdate.equalsIgnoreCase("true")) {
				url = resp.getString("updateUrl");
				return url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Builds a body with action "update" and a data object holding platform, version and partner;
	 * returns null when the post fails or the body cannot be built.
	 */
	private JSONObject requestUpdateInfo(String version) {
		JSONObject resp = null;
		try {
			JSONObject requestData = new JSONObject();
			requestData.put("action", "update");
			JSONObject data = new JSONObject();
			data.put("platform", "android");
			data.put("version", version);
			data.put("partner", "");

			requestData.put("data", data);

			resp = postUpdateRequest(requestData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resp;
	}

	/**
	 * Parses the response text as JSON; any failure, including a null result from postForm, yields
	 * null.
	 */
	private JSONObject postUpdateRequest(String data) {
		String url = "";
		SimpleHttpClient httpClient = new SimpleHttpClient(this.context);
		JSONObject resp = null;
		try {
			synchronized (httpClient) {

				String result = httpClient.postForm(data, url);
				resp = new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * Returns downloadFile's result, or false if it throws an unchecked exception.
	 */
	public final boolean downloadApk(String url, String apkPath) {
		boolean ret = false;
		try {
			ret = new SimpleHttpClient(this.context).downloadFile(url, apkPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
