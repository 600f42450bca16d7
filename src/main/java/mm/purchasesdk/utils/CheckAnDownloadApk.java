/*
 * Checks whether a package is installed and, if it is missing, asks the user whether to download
 * it. On confirmation it shows a horizontal progress dialog and streams an APK over HTTP on a
 * worker thread into external storage, then hands the file to the system installer. The worker
 * thread never touches views: it posts what codes 0 (start), 1 (progress), 2 (done) and -1 (error)
 * to a main-looper handler, which updates the dialog. contex, mpDialog, fileSize and
 * downLoadFileSize are shared across these steps, so DownloadApk must run first to set the context
 * before any dialog is built.
 */
package mm.purchasesdk.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckAnDownloadApk {
	private ProgressDialog mpDialog;
	AlertDialog.Builder builder;
	Context contex;
	/**
	 * Resolved once, when the object is constructed, from the external storage root; the APK path
	 * is built by appending the file name directly to this string.
	 */
	String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/download_cache";
	/**
	 * Set from the response's content length; downLoadFileSize is accumulated by the worker thread
	 * and read on the main thread to compute the percentage.
	 */
	int fileSize ;
	int downLoadFileSize ;
	
	/**
	 * Stores the context for the later dialogs and the install intent, then offers the download
	 * only when the lookup reports the package missing; nothing is shown when it is installed.
	 */
	public void DownloadApk(Context contex){
		this.contex = contex;
		//验证内置计费服务是否安装
		if(!ChackApk(contex)){
			//弹出提示框
			dialog();			
		}
		
	}
	
	/**
	 * 验证应用程序是否安装
	 * @param context
	 * @return
	 */
	public boolean ChackApk(Context context) {
		PackageInfo pi = null;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, so pi stays null
			// and the method returns false; with flags 0, any installed version counts as present.
			pi = context.getPackageManager().getPackageInfo("com.hy.minifetion",0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi!=null;
	}
	
	/**
	 *更新下载状态
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			Log.i("handler", "55555555555555555555" + downLoadFileSize);
			String string;

			if (!Thread.currentThread().isInterrupted()) {
				Log.i("msg what", String.valueOf(msg.what));
				switch (msg.what) {
				//开始下载
				case 0:
					mpDialog.setMax(100);
					break;
				//下载中
				case 1:
					// Multiplies before dividing so the percentage does not truncate to 0, e.g.
					// 512000 of 1024000 bytes gives 512000*100/1024000 = 50.
					int progress = (downLoadFileSize * 100/fileSize);
					mpDialog.setProgress(progress);
					break;
				//下载完毕,开始安装
				case 2:
					// Closes the progress dialog before launching the installer; installApk
					// returns silently if the file is absent.
					mpDialog.dismiss();
					installApk();
					break;
				case -1:
					// Shows the worker's exception text in place of the progress message; the
					// dialog stays open.
					string = msg.getData().getString("error");
					mpDialog.setMessage(string);
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 发送msg
	 * @param what
	 */
	private void sendMsg(int what) {
		Log.e("haha", "dsfsdfdsfd");
		// Messages carry only the what code; the handler reads progress from the shared fields,
		// not from the message.
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	/**
	 * 安装程序
	 */
	private void installApk() {
		File apkfile = new File(downloadPath+"MiniFetion-2.8.4.apk");
        if (!apkfile.exists()) {
            return;
        }
        // The package-archive MIME type on a file URI routes the intent to the system installer;
        // this runs on the main thread via the handler.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())),
        "application/vnd.android.package-archive");
        contex.startActivity(i);
	}
	
	/**
	 * 弹出是否下载的对话框
	 */
	protected void dialog() {
		builder = new AlertDialog.Builder(contex);
		builder.setMessage("应用内计费服务未安装,是否下载");
		builder.setTitle("提示");
		builder.setPositiveButton("下载",new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Shows the progress dialog, which itself starts the download thread.
						ProgressDialog();
						dialog.dismiss();
					}
		});
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
		builder.create().show();
	}
	/**
	 * 弹出下载进度条对话框
	 */
	protected void ProgressDialog() {
		mpDialog = new ProgressDialog(contex);
		// 设置进度条风格，风格为长形，有刻度的
		mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 标题
		mpDialog.setTitle("提示");
		// 设置ProgressDialog 提示信息
		mpDialog.setMessage("正在下载中，请稍后");
		// 设置ProgressDialog 的进度条是否不明确
		mpDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		mpDialog.setCancelable(true);
		// 设置ProgressDialog 的当前进度
		mpDialog.setProgress(0);
		// 让ProgressDialog显示
		mpDialog.incrementProgressBy(1);
		mpDialog.show();
		// Starts the worker only after mpDialog exists, because every handler case dereferences
		// it.
		StartDownload();
	}

	/**
	 * 开启线程，下载应用程序
 	 */
	protected void StartDownload() {
		Log.e("downloadPath", downloadPath);
		new Thread() {
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					String urlstr = "http://droidapps.googlecode.com/files/MiniFetion-2.8.4.apk";
					URL url = new URL(urlstr);
					// 如果文件夹不存在则创建文件夹
					File file = new File(downloadPath);
					if (!file.exists()) {
						// mkdir creates only the last directory level and its result is not
						// checked, so a failure surfaces as an exception when the output stream is
						// opened.
						file.mkdir();
					}
					// 打开链接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// 获得网络数据的输入流
					is = conn.getInputStream();
					// Read after getInputStream, so the connection is already established when the
					// header is taken.
					fileSize = conn.getContentLength();
					File file1 = new File(downloadPath+"MiniFetion-2.8.4.apk");
					fos = new FileOutputStream(file1);
					// 创建指定大小的字节数组缓存
					byte[] buffer = new byte[1024];
					int num = -1;
					downLoadFileSize = 0;

					// Code 0 sets the bar's maximum to 100 before any progress is reported.
					sendMsg(0);
					while ((num = is.read(buffer)) != -1) {
						// 把buffer字节数组中的数据输出到指定的文件输出流中
						fos.write(buffer, 0, num);
						downLoadFileSize += num;
						// One message per read of at most 1024 bytes, so the main thread
						// recomputes the percentage for every chunk.
						sendMsg(1);
					}
					is.close();
					fos.close();
					// Sent only after both streams are closed, so the installer sees the complete
					// file.
					sendMsg(2);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a bad URL, an I/O error or unavailable storage, is
					// reported as code -1 with the exception text in the message bundle.
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", e.toString());
					handler.sendMessage(msg);
				} finally {
					// Closes streams left open when the try block failed part-way; an exception
					// from a repeated close after the normal path is caught and ignored.
					try { if (is != null) is.close(); } catch (Exception e) { }
					try { if (fos != null) fos.close(); } catch (Exception e) { }
				}
			};
		}.start();
	}
}
