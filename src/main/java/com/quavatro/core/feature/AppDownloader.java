/*
 * Downloads a recommended app's APK over HTTP in the background and then passes the saved file to
 * the installer, posting status notifications along the way. download starts an AsyncTask in three
 * steps. onPreExecute shows the start notice, prepares the directory and picks a unique file name.
 * doInBackground streams the response body into that file. onPostExecute shows the finish notice
 * and installs only when the background step returned true. Notifications for one app share the
 * app id, so each new status replaces the previous one.
 */
package com.quavatro.core.feature;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.discovery.RecommendAppModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.http.HttpClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 应用下载、安装类
 * 
 */
public final class AppDownloader
{
    private static AppDownloader instance;

    private AppDownloader()
    {
    }

    /**
     * 获取实例 单例
     */
    public static AppDownloader getInstance()
    {
        if (instance == null)
            instance = new AppDownloader();

        return instance;
    }

    private static void onAppDownloadStart(Context context, RecommendAppModel model)
    {
        AppDownloader.getInstance();
        DLOG.log();
        showNotification(context, model, R.string.userhome_app_download_start);
    }

    private static void onAppDownloadFinish(Context context, RecommendAppModel model)
    {
        AppDownloader.getInstance();
        DLOG.log();
        showNotification(context, model, R.string.userhome_app_download_finish);
    }

    private static void onAppDownloadError(Context context, RecommendAppModel model)
    {
        AppDownloader.getInstance();
        DLOG.log();
        showNotification(context, model, R.string.userhome_app_download_error);
    }

    /**
     * 显示下载状态通知，通知 id 为应用 id
     */
    private static void showNotification(Context context, RecommendAppModel model, int textRes)
    {
        // The app id is the notification id, so start, finish and error notices for one app
        // overwrite each other while other apps keep their own entries. Ticker, title and body all
        // use the same formatted string with the app name filled in.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.quavatro_push_icon;
        notification.tickerText = RT.getString(textRes, model.name);
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        // The request code is the current time cast to int, so each call normally gets its own
        // PendingIntent around an empty Intent. FLAG_AUTO_CANCEL dismisses the notice when tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, RT.getString(textRes, model.name),
                RT.getString(textRes, model.name), pendingIntent);
        notificationManager.notify(model.app_id, notification);
    }

    /**
     * 下载应用，完成后安装
     */
    public final void download(final Context appContext, final RecommendAppModel model)
    {
        new AsyncTask<Void, Void, Boolean>()
        {

            // Empty until onPreExecute fills it. The framework runs onPreExecute before
            // doInBackground, so the background step sees the final path.
            String filePath = "";
            long down_length = 0l;

            @Override
            protected final Boolean doInBackground(Void... arg0)
            {
                // Any leftover file at the path is removed and a fresh empty one is created. If
                // creation throws, the task returns false and nothing is installed.
                File f = new File(filePath);
                String existsMessage = "f.exists():" + f.exists();
                DLOG.log();
                if (f.exists())
                {
                    String deleteMessage = "delete:" + f.delete();
                    DLOG.log();
                }
                try
                {
                    f.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return false;
                }

                HttpResponse response = null;
                HttpEntity entity = null;
                // Get the file output stream to write to
                FileOutputStream output = null;
                InputStream inputStream = null;

                try
                {
                    // If the output stream cannot be opened, the error notice is posted and the
                    // task returns false.
                    output = new FileOutputStream(f);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    onAppDownloadError(appContext, model);
                    return false;
                }

                try
                {
                    HttpGet httpGet = new HttpGet(model.link);
                    response = HttpClientFactory.createClient().execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Only a 200 response supplies the entity whose body is copied below; any
                    // other status aborts the request.
                    if (statusCode != HttpStatus.SC_OK)
                    {
                        httpGet.abort();
                    }
                    else
                    {
                        entity = response.getEntity();
                    }
                    // Read InputStream
                    inputStream = entity.getContent();
                    long length = entity.getContentLength();
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = inputStream.read(data)) != -1)
                    {
                        output.write(data, 0, count);
                        down_length += count;

                        // The content length is -1 when the server does not report it. Then
                        // percent is negative and never exceeds total, so no progress is logged.
                        if (length != 0)
                        {
                            // Whole percent reached, e.g. 512000 of 2048000 bytes gives 25. total
                            // keeps the last logged value, so logging happens once per new
                            // percent, not once per chunk.
                            long percent = (long) ((float) (down_length * 100) / length);
                            if (percent > total)
                            {
                                String progressMessage = "onProgressUpdate:model.name:" + model.name + "down_length:" + down_length + "length:" + length;
                                DLOG.log();
                                total = percent;
                            }
                        }
                    }

                }
                catch (Exception e)
                {
                    // Any failure during the request or the copy, including runtime exceptions,
                    // posts the error notice and returns false; the partial file stays on disk.
                    onAppDownloadError(appContext, model);
                    e.printStackTrace();
                    return false;
                }
                finally
                {
                    // A failed input close is only printed. A failed output close returns false
                    // from finally, which replaces a normal true result, so the file is not
                    // installed.
                    try
                    {
                        if (inputStream != null)
                            inputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        output.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        return false;
                    }
                }

                return true;
            }

            @Override
            protected final void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);

                if (result != null && result)
                {
                    onAppDownloadFinish(appContext, model);
                    AppHelper.installApk(appContext, filePath);
                }
            }

            @Override
            protected final void onPreExecute()
            {
                super.onPreExecute();

                onAppDownloadStart(appContext, model);
                // 处理存储卡
                String downApkPath = RT.defaultApkPath;
                // The download directory is created if it is missing. If a plain file occupies
                // that path, the file is deleted and a directory is made in its place.
                File appHelperDir = new File(downApkPath);
                if (!appHelperDir.exists())
                    appHelperDir.mkdirs();
                else if (!appHelperDir.isDirectory())
                {
                    appHelperDir.delete();
                    appHelperDir.mkdirs();
                }
                // Joins app name, app id and current milliseconds, e.g. name Foo, id 42 at time
                // 123456 gives Foo42123456.apk, so repeated downloads of one app do not collide.
                filePath = downApkPath + File.separator + model.name + model.app_id + System.currentTimeMillis() + ".apk";
                DLOG.log();
            }

        }.execute();
    }
}
