/*
 * Static helpers for an Android app that read, write and delete files, find writable storage,
 * query packages and processes, start camera captures, style follow and VIP views, load level
 * badge images, build locale-tagged request URLs and keep a short browse history in preferences.
 * Storage discovery runs in tiers. getStoragePaths first asks StorageManager for volume paths by
 * reflection, then parses df output through readDfOutput and parseMountPaths, then lists writable
 * directories under the root with listWritableSubdirs, and finally drops paths with no free space.
 * Most URL builders go through appendAuthParam, which opens the query string, so their added
 * parameters begin with an ampersand. The public statics currentPath and positionStack are shared
 * mutable state, and every listWritableSubdirs call overwrites currentPath. Methods that do I/O or
 * reflection mostly catch their own exceptions and return an empty string, null, -1, false or an
 * empty list instead of throwing.
 */
package com.quavatro.infrastructure.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.CacheStore;
import com.quavatro.core.feature.LevelTable;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.resource.ExpLevel;
import com.quavatro.data.model.resource.WealthLevel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.DMApplication;
import com.quavatro.ui.activity.UserInfoEditActivity;
import com.quavatro.ui.activity.UserPhotoActivity;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Miscellaneous app helper methods.
 */
public final class AppHelper {

    /**
     * Walks the running app processes and returns the name of the first one whose pid matches. The
     * result is an empty string when no process matches, and also when any exception is raised
     * while querying, such as a null process list.
     */
    public static String getProcessName(Context context, int pid) {
        String processName = "";
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = i.next();
                if (info.pid == pid) {
                    processName = info.processName;
                    return processName;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns true only when PhoneInfo.imsi is non-empty and begins with one of three fixed
     * five-digit prefixes. An empty value, as judged by StringUtil.isEmpty, returns false before
     * any prefix test.
     */
    public static boolean isChinaMobile() {
        if (StringUtil.isEmpty(PhoneInfo.imsi)) {
            return false;
        }
        return PhoneInfo.imsi.startsWith("46000")
                || PhoneInfo.imsi.startsWith("46002")
                || PhoneInfo.imsi.startsWith("46007");
    }


    /**
     * Returns null when the file does not exist or any read fails, and otherwise returns the full
     * contents. The file is read in 4096-byte chunks into a growing buffer. For example, a
     * 10000-byte file takes reads of 4096, 4096 and 1808 bytes before read returns -1. Both
     * streams are closed in the finally block whether or not the read succeeded.
     */
    public static byte[] readFileBytes(File f) {
        byte[] rbytes = null;
        if (f.exists()) {
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            try {
                fis = new FileInputStream(f);
                byte[] bytes = new byte[4096];
                int c = -1;
                baos = new ByteArrayOutputStream();
                while ((c = fis.read(bytes)) != -1) {
                    baos.write(bytes, 0, c);
                    baos.flush();
                }
                rbytes = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return rbytes;
    }

    /**
     * Both saveBytes and writeBytes are static synchronized, so they lock on the AppHelper class
     * and callers on different threads write one at a time. The inner call reenters the same
     * monitor, which Java allows.
     */
    public static synchronized boolean saveBytes(final File target, final byte[] data) throws IOException {
        return writeBytes(target, data);
    }

    /**
     * Returns false without touching the file when data is null. Failures inside the try, such as
     * createNewFile failing because the parent directory is missing, are printed and reported as
     * false instead of being thrown.
     */
    private synchronized static boolean writeBytes(final File target, final byte[] data) throws IOException {
        boolean ret = false;
        if (data != null) {
            FileOutputStream fos = null;
            try {
                if (!target.exists()) {
                    target.createNewFile();
                }
                // Opening with append set to false truncates the file, so earlier content is
                // replaced rather than extended.
                fos = new FileOutputStream(target, false);
                fos.write(data);
                fos.flush();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }


    /**
     * Prefix of the file name that createImageUri builds for each camera capture, followed by the
     * current time in milliseconds and ".jpg".
     */
    private final static String CAPTURE_FILEPREFIX = "tmp_img_";

    /**
     * Records the last directory passed to listWritableSubdirs, or the external path it
     * substitutes for an empty argument. It is set before the directory is checked, so it can hold
     * a path that does not exist.
     */
    public static String currentPath = "";
    public static Stack<Integer> positionStack = new Stack<Integer>();

    /**
     * Returns the visible, writable subdirectories of a path, sorted by name, and never returns
     * null. An empty path falls back to RT.mLocalExternalPath. A path that is not a directory, or
     * one whose listing fails, yields an empty list.
     */
    private static List<File> listWritableSubdirs(String path) {
        List<File> subdirs = null;
        if (StringUtil.isEmpty(path)) {
            path = RT.mLocalExternalPath;
        }
        AppHelper.currentPath = path;
        File target = new File(path);
        subdirs = new ArrayList<File>();
        if (target.isDirectory()) {
            File files[] = target.listFiles();
            if (files != null) {
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isDirectory()) {
                            // Names starting with a dot are skipped, so hidden directories never
                            // appear, and read-only directories are left out as well.
                            if (!file.getName().startsWith(".") && file.canWrite()) {
                                subdirs.add(file);
                            }
                        }
                    }
                }
            }
        }
        // For the root path only, a non-empty volume list from StorageManager replaces the
        // directory listing entirely. These volume entries are not checked for writability.
        // getVolumePaths is reached by reflection, and any failure is printed and leaves the root
        // listing in place.
        if (DeviceSdkUtil.isVolumeApiAvailable() && "/".equals(path)) {
            StorageManager sm = (StorageManager) DMApplication.appContext.getSystemService(Context.STORAGE_SERVICE);
            try {
                Method method = sm.getClass().getMethod("getVolumePaths");
                String[] volumePaths = (String[]) method.invoke(sm);
                if (volumePaths != null) {
                    if (volumePaths.length > 0) {
                        subdirs.clear();
                        for (int i = 0; i < volumePaths.length; i++) {
                            File file = new File(volumePaths[i]);
                            subdirs.add(file);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Uses a raw Comparator over File names with a Chinese-locale Collator, so names are
        // ordered by that locale's collation rules rather than by character code. A null element
        // compares equal to everything. A new Collator is fetched on every comparison.
        Collections.sort(subdirs, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int result = 0;
                if (lhs != null && rhs != null) {
                    File f1 = (File) lhs;
                    File f2 = (File) rhs;
                    Comparator<Object> com = Collator.getInstance(Locale.CHINESE);
                    result = com.compare(f1.getName(), f2.getName());
                }
                return result;
            }
        });
        return subdirs;
    }


    /**
     * Unlike getVersionCode, this method passes NameNotFoundException on to the caller instead of
     * returning an empty string.
     */
    public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        pi = pm.getPackageInfo(context.getPackageName(), 0);
        versionName = pi.versionName;
        return versionName;
    }

    /**
     * Returns -1 when the external path is not writable, or when StatFs throws for that path.
     * Catching Throwable also covers runtime exceptions such as an invalid path.
     */
    public static long getAvailableExternalSize() {
        long available = -1L;
        if (canWriteExternal()) {
            try {
                available = getAvailableSpace(RT.mLocalExternalPath);
            } catch (Throwable e) {
            }
        }
        return available;
    }

    /**
     * Free bytes equal available blocks times block size. Both are held as long before multiplying
     * so large volumes do not overflow int. For example, 1,000,000 blocks of 4096 bytes gives
     * 4,096,000,000, which is larger than the int maximum.
     */
    private static long getAvailableSpace(String path) {
        final StatFs stat = new StatFs(path);
        final long blockSize = stat.getBlockSize();
        final long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Builds the list of writable storage roots in tiers and stops at the first tier that yields
     * anything. Volume paths come first, then paths parsed from df output, then writable
     * directories under the root. Every tier keeps only paths that exist and can be written. The
     * final pass removes any path whose free space is zero or less, so the returned list may be
     * empty but is never null.
     */
    public static List<File> getStoragePaths() {
        List<File> pathList = new ArrayList<File>();
        if (DeviceSdkUtil.isVolumeApiAvailable()) {
            StorageManager sm = (StorageManager) DMApplication.appContext.getSystemService(Context.STORAGE_SERVICE);
            try {
                Method method = sm.getClass().getMethod("getVolumePaths");
                String[] volumePaths = (String[]) method.invoke(sm);
                if (volumePaths != null) {
                    if (volumePaths.length > 0) {
                        for (int i = 0; i < volumePaths.length; i++) {
                            File file = new File(volumePaths[i]);
                            if (file.exists()) {
                                if (file.canWrite()) {
                                    pathList.add(file);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pathList.size() == 0) {
            // parseMountPaths consults StorageManager too. When volumes were found but none was
            // writable, its result may again be those volume paths, and the exists and canWrite
            // checks below filter them a second time.
            String[] dfInfos = parseMountPaths(readDfOutput());
            if (dfInfos == null || dfInfos.length == 0) {
                // This last fallback runs only when df gave nothing usable. It lists the root
                // directory, and on some devices that list is replaced by volume paths. If
                // getCanonicalPath fails for an entry, its array slot is left null.
                List<File> files = listWritableSubdirs("/");
                if (files != null) {
                    dfInfos = new String[files.size()];
                    for (int i = 0; i < dfInfos.length; i++) {
                        try {
                            dfInfos[i] = files.get(i).getCanonicalPath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (dfInfos != null) {
                if (dfInfos.length > 0) {
                    for (int i = 0; i < dfInfos.length; i++) {
                        File file = new File(dfInfos[i]);
                        if (file.exists()) {
                            if (file.canWrite()) {
                                pathList.add(file);
                            }
                        }
                    }
                }
            }

        }

        // Removal goes through the Iterator because removing from the list directly inside the
        // loop would throw ConcurrentModificationException.
        if (pathList.size() > 0) {
            Iterator<File> it = pathList.iterator();
            while (it.hasNext()) {
                File file = it.next();
                long availableSize = AppHelper.getAvailableSpace(file.getAbsolutePath());
                if (availableSize <= 0) {
                    it.remove();
                }
            }
        }

        return pathList;
    }


    /**
     * Runs the df command and returns its standard output as one string. Each 1024-byte chunk is
     * decoded with the default charset. On any failure the text read so far is returned, which may
     * be empty. The finally block destroys the process in every case.
     */
    private static String readDfOutput() {
        StringBuilder builder = new StringBuilder();
        InputStream in = null;
        Process proc = null;
        try {
            String[] args = new String[]{"/system/bin/df"};
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            proc = processBuilder.start();
            in = proc.getInputStream();
            byte[] re = new byte[1024];
            int read;
            while ((read = in.read(re)) != -1) {
                builder.append(new String(re, 0, read));
            }
            in.close();
        } catch (Throwable e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        return builder.toString();
    }

    /**
     * Pulls one candidate path out of each line of df output and returns the unique ones that
     * exist and are writable, or null when the content is empty or no line qualifies. A path runs
     * from the first slash to the first colon, or to the first space when the line has no colon.
     * For example, "/mnt/sdcard: 3G" gives "/mnt/sdcard". A line such as "tmpfs /dev 100M" is
     * skipped, because its first space at index 5 comes before its slash at index 6.
     */
    private static String[] parseMountPaths(String content) {
        String[] mountPaths = null;
        if (!StringUtil.isEmpty(content)) {
            String[] lines = content.split("\n");
            if (lines != null) {
                if (lines.length > 0) {
                    List<String> paths = new ArrayList<String>();
                    for (int i = 0; i < lines.length; i++) {
                        String line = lines[i].trim();
                        int start = line.indexOf("/");
                        int end = line.indexOf(":");
                        if (end == -1) {
                            end = line.indexOf(" ");
                        }
                        // Requiring start >= 0 drops lines with no slash, such as a header row.
                        // Requiring end > start drops lines whose separator comes before the slash
                        // or that have no separator at all.
                        if (end > start && start >= 0) {
                            String path = line.substring(start, end);
                            File file = new File(path);
                            if (!paths.contains(path)) {
                                if (file.exists() && file.canWrite()) {
                                    paths.add(path);
                                }
                            }
                        }

                    }
                    if (paths.size() > 0) {
                        mountPaths = new String[paths.size()];
                        paths.toArray(mountPaths);
                    }
                }
            }
            // Volume paths from StorageManager take precedence over the parsed df output
            if (DeviceSdkUtil.isVolumeApiAvailable()) {
                StorageManager sm = (StorageManager) DMApplication.appContext.getSystemService(Context.STORAGE_SERVICE);
                try {
                    Method method = sm.getClass().getMethod("getVolumePaths");
                    String[] volumePaths = (String[]) method.invoke(sm);
                    if (volumePaths != null) {
                        if (volumePaths.length > 0) {
                            // The volume list replaces the parsed paths without any exists or
                            // canWrite check here, so callers must filter the returned entries
                            // themselves.
                            mountPaths = volumePaths;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mountPaths;
    }

    /**
     * Lists the names in a directory that the FileNameFilter built from type accepts, and returns
     * each one as a full path. A null or empty path, or a directory that cannot be listed, gives
     * an empty Vector.
     */
    public static Vector<String> listFilesFiltered(final String path, final String type) {
        Vector<String> allFiles = new Vector<String>();
        if (path != null) {
            if (path.length() > 0) {
                String tmpPath = path;
                // One trailing slash is removed so the join below does not double it. For example,
                // "/music/" with entry "a.mp3" gives "/music/a.mp3".
                if (path.endsWith("/")) {
                    tmpPath = path.substring(0, path.length() - 1);
                }
                File file = new File(tmpPath);
                String[] files = file.list(new FileNameFilter(type));
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        allFiles.add(tmpPath.concat("/").concat(files[i]));
                    }
                }
            }
        }
        return allFiles;
    }

    /**
     * Measures display width in full-width units. A character whose default-charset encoding is
     * one byte counts as half a unit, any other character counts as one, and half units are
     * rounded up. For example, "ab" plus one CJK character gives 1 + (2 + 1) / 2 = 2, and "abc"
     * gives (3 + 1) / 2 = 2. A character outside the BMP is stored as two chars and counts as two
     * full units.
     */
    public static int getStringWidth(String str) {
        if (StringUtil.isEmpty(str)) {
            return 0;
        }
        int EngCount = 0;
        int ChnCount = 0;
        for (int j = 0; j < str.length(); j++) {
            if (String.valueOf(str.charAt(j)).getBytes().length < 2) {
                EngCount++;
            } else {
                ChnCount++;
            }
        }
        return ChnCount + (EngCount + 1) / 2;
    }

    /**
     * Writability of RT.mLocalExternalPath is the only condition checked. getAvailableExternalSize
     * uses it to decide whether to query free space.
     */
    public static boolean canWriteExternal() {
        File file = new File(RT.mLocalExternalPath);
        return file.canWrite();
    }

    /**
     * Returns the age in whole years for a yyyy-MM-dd birthday, or 0.
     */
    public static int getAgeFromBirthday(String date) {
        // A birthday that equals the default-time resource string is treated as unset, just like
        // an empty one.
        if (StringUtil.isEmpty(date))
            return 0;
        if (date.equals(RT.getString(R.string.global_default_time)))
            return 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date birthday = null;
        try {
            birthday = format.parse(date);
            int age = 0;
            Calendar cal = Calendar.getInstance();
            // Date.getYear counts from 1900, hence the added 1900. Date.getMonth and
            // Calendar.MONTH are both zero-based, so they can be compared directly. If the birth
            // month or day has not yet come round this year, one year is taken off. For example,
            // someone born in June has an age one lower in March than in July of the same year.
            age = cal.get(Calendar.YEAR) - (birthday.getYear() + 1900);

            if (birthday.getMonth() > cal.get(Calendar.MONTH)) {
                age--;
            } else if (birthday.getMonth() == cal.get(Calendar.MONTH) && birthday.getDate() > cal.get(Calendar.DATE)) {
                age--;
            }
            // A birthday in the future would give a negative age, so the result is clamped to 0.
            // Text that cannot be parsed also gives 0, through the catch below.
            if (age < 0) {
                age = 0;
            }
            return age;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the integer versionCode as a decimal string, or an empty string when the package
     * lookup fails.
     */
    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Presence is decided only by whether getPackageInfo throws NameNotFoundException. An empty
     * package name returns false without a lookup.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        if (!StringUtil.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            try {
                packInfo = packageManager.getPackageInfo(packageName, 0);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return isInstalled;
    }

    /**
     * Returns true only when the manufacturer matches a fixed name, ignoring case, and both
     * Build.DEVICE and Build.PRODUCT start with fixed lowercase prefixes. All three tests must
     * pass.
     */
    public static boolean isMeizuMx() {
        String debug = "version:" + Build.VERSION.SDK_INT + ";Build.MANUFACTURER:" + Build.MANUFACTURER + ";Build.MODEL:" + Build.MODEL + ";Build.DEVICE:" + Build.DEVICE + ";Build.PRODUCT:" + Build.PRODUCT;
        DLOG.print();
        return Build.MANUFACTURER.equalsIgnoreCase("Meizu") && Build.DEVICE.startsWith("mx") && Build.PRODUCT.startsWith("meizu_mx");
    }

    /**
     * Maps server error codes to localized string resources. Codes 19 to 33 inclusive all share
     * the network error message. Any other unlisted code returns an empty string, so callers
     * should check for empty before showing it. For example, 25 gives the network message, 18
     * gives the disk-full message, and 34 gives "".
     */
    public static String getErrorMessage(int error) {
        String errorMsg = "";
        switch (error) {
            case 41:
                errorMsg = RT.getString(R.string.request_service_canceled);
                break;
            case 1401:
                errorMsg = RT.getString(R.string.login_nick_name_exist);
                break;
            case 601:
                errorMsg = RT.getString(R.string.login_name_exist);
                break;
            case 602:
                errorMsg = RT.getString(R.string.login_name_no_exist);
                break;
            case 603:
                errorMsg = RT.getString(R.string.account_user_pass_error);
                break;
            case 900:
                errorMsg = RT.getString(R.string.account_email_need_activation);
                break;
            case 902:
                errorMsg = RT.getString(R.string.account_email_activated);
                break;
            case 903:
                errorMsg = RT.getString(R.string.account_mobile_need_activation);
                break;
            case 904:
                errorMsg = RT.getString(R.string.account_need_activation);
                break;
            case 905:
                errorMsg = RT.getString(R.string.account_mobile_activated);
                break;
            case 906:
                errorMsg = RT.getString(R.string.account_mobile_used);
                break;
            case 907:
                errorMsg = RT.getString(R.string.account_captcha_invalid);
                break;
            case 908:
                errorMsg = RT.getString(R.string.account_eeail_used);
                break;
            case 909:
                errorMsg = RT.getString(R.string.account_smscode_request_toomuch);
                break;
            case 1302:
                errorMsg = RT.getString(R.string.account_photo_over_max);
                break;
            case 18:
                errorMsg = RT.getString(R.string.play_fail_disk_full);
                break;
            default:
                if ((error >= 19) && (error <= 33)) {
                    errorMsg = RT.getString(R.string.network_connect_server_error);
                }
                break;
        }
        return errorMsg;
    }

    /**
     * Looks at the single most recent task and reports background when that task's top activity
     * belongs to another package. An empty task list returns false, which means foreground.
     */
    public static boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) RT.application.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = RT.application.getPackageName();
        List<ActivityManager.RunningTaskInfo> tasklist = activityManager.getRunningTasks(1);
        boolean isAppInBack = false;
        if (!tasklist.isEmpty()) {
            ActivityManager.RunningTaskInfo info = tasklist.get(0);
            if (!info.topActivity.getPackageName().equals(packageName)) {
                isAppInBack = true;
            }
        }
        return isAppInBack;
    }

    /** The value boxed, as a MessageDispatcher message object. */
    public static Object toMessageObject(int value) {
        return Integer.valueOf(value);
    }

    /**
     * The "id" key is added only for a non-empty id, while "ev" is always written. A JSONException
     * is printed and the partly filled object is still returned.
     */
    public static JSONObject buildEventJson(String id, String value) {
        JSONObject eventJson = new JSONObject();
        try {
            if (!StringUtil.isEmpty(id)) {
                eventJson.put("id", id);
            }
            eventJson.put("ev", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventJson;
    }

    /**
     * Ignores a null dialog, so callers can pass a field that may never have been created.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The camera writes its image to the Uri given in EXTRA_OUTPUT, so the Uri is created before
     * launch and stored both in UserInfoEditActivity.photoUri and through
     * BaseActivity.setPendingUri. The result handler can then find the file afterwards. If
     * createImageUri returns null, null is what gets stored and passed.
     */
    public static void startCaptureForUserInfo(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        UserInfoEditActivity.photoUri = createImageUri();
        BaseActivity.setPendingUri(UserInfoEditActivity.photoUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UserInfoEditActivity.photoUri);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same flow as startCaptureForUserInfo, except that the Uri is kept in
     * UserPhotoActivity.photoUri.
     */
    public static void startCaptureForUserPhoto(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        UserPhotoActivity.photoUri = createImageUri();
        BaseActivity.setPendingUri(UserPhotoActivity.photoUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UserPhotoActivity.photoUri);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Same capture flow, but the Uri is kept only through BaseActivity.setPendingUri and in no
     * activity field.
     */
    public static void startCapture(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Uri photoUri = createImageUri();
        BaseActivity.setPendingUri(photoUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Inserts a new MediaStore image row and returns its content Uri, or whatever insert returns
     * when the insert fails. The path built from the external directory, the capture prefix and
     * the current milliseconds is stored only as the TITLE column, for example "<external
     * dir>/tmp_img_<millis>.jpg". The camera writes to the location that MediaStore assigns to the
     * row.
     */
    private static Uri createImageUri() {
        Uri photoUri = null;
        String photoPath = "";
        if (RT.mLocalExternalPath.endsWith("/")) {
            photoPath = RT.mLocalExternalPath;
        } else {
            photoPath = RT.mLocalExternalPath.concat("/");
        }
        photoPath += CAPTURE_FILEPREFIX + String.valueOf(System.currentTimeMillis()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, photoPath);
        photoUri = RT.application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return photoUri;
    }

    /**
     * Width of one cell in a four-column row, after three 4dp gaps are taken off the screen width.
     * For example, at density 2.0 and 1080 pixels wide, the gaps total 24 pixels and each cell is
     * (1080 - 24) / 4 = 264 pixels.
     */
    public static int getScreenItemWidth(Context context) {
        int paddingPx = (int) (context.getResources().getDisplayMetrics().density * 4 * 3);
        return (context.getResources().getDisplayMetrics().widthPixels - paddingPx) / 4;

    }

    /**
     * Resolves a picked image's content Uri to a file path through the DATA column, then opens the
     * crop dialog for that file. loadInBackground runs the query on the calling thread. An empty
     * cursor returns silently, while an empty or missing path shows a toast instead. The finally
     * block closes the cursor on every exit, including the early returns.
     */
    public static void loadImageFromUri(final Activity activity, Uri uri, Handler handler, final int requestCode) {
        Cursor cursor = null;
        try {
            final String[] filePathColumn = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(activity,
                    uri, filePathColumn, null, null, null);
            cursor = loader.loadInBackground();
            if (cursor.getCount() <= 0) {
                return;
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            final String filename = cursor.getString(columnIndex);
            if (StringUtil.isEmpty(filename) || !new File(filename).exists()) {
                DelayedToast.showToastDelayed(RT.getString(R.string.global_pic_noexsists));
                return;
            }
            final File file = new File(filename);
            // The crop dialog is posted on the supplied handler with a 100 ms delay, so it opens
            // on that handler's thread after the current call returns. The file is captured as a
            // final local for use in the Runnable.
            handler.postDelayed(new UiThread() {
                @Override
                public void doRun() {
                    DialogHelper.showCropDialog(activity, file, requestCode);
                }
            }, 100);
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void openMarket(Context context) {
        // Opens this app's page in the app store
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. Starting an
            // activity from such a context without it throws, and that exception would be caught
            // and only printed here.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Compares the installed versionName with RT.QuavatroUpdateCheckInfo.version as exact strings.
     * A missing remote version or URL, or an equal version, shows a no-update toast. Anything else
     * opens a one-button dialog with the remote description. If the local version name cannot be
     * read it stays empty, so any non-empty remote version counts as an update.
     */
    public static void checkAppUpdate(final Context context) {
        String appversionName = "";
        try {
            appversionName = AppHelper.getAppVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String debug = "updateApp:desc:" + RT.QuavatroUpdateCheckInfo.desc;
        DLOG.print();
        debug = "updateApp:mode:" + RT.QuavatroUpdateCheckInfo.mode;
        DLOG.print();
        debug = "updateApp:url:" + RT.QuavatroUpdateCheckInfo.url;
        DLOG.print();
        debug = "updateApp:version:" + RT.QuavatroUpdateCheckInfo.version;
        DLOG.print();
        if (StringUtil.isEmpty(RT.QuavatroUpdateCheckInfo.version)
                || StringUtil.isEmpty(RT.QuavatroUpdateCheckInfo.url)
                || appversionName.equals(RT.QuavatroUpdateCheckInfo.version)
                ) {
            DelayedToast.showToastDelayed(RT.getString(R.string.setting_no_update_tip));
            return;
        }
        boolean cancelable = false;
        // Mode 0 lets the dialog be dismissed by the back key or an outside touch. Any other mode
        // disables both, so the confirm button is the only way to close it.
        if (RT.QuavatroUpdateCheckInfo.mode == 0) {
            cancelable = true;
        } else {
            cancelable = false;
        }
        String title = RT.getString(R.string.setting_update_tip);
        String msg = RT.QuavatroUpdateCheckInfo.desc;
        // Confirm tries to open the update URL in a viewer and dismisses the dialog even when
        // starting the activity throws.
        TipDialogOneButton.OnConfirmListener okListener = new TipDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // Opens the update URL
                try {
                    Uri uri = Uri.parse(RT.QuavatroUpdateCheckInfo.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        };
        TipDialogOneButton dialog = new TipDialogOneButton(context);
        dialog.setTitle(title);
        dialog.setContent(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setListener(okListener);
        dialog.show();
    }

    /**
     * Runs the cache call off the UI thread while a loading dialog is shown.
     */
    public static void clearCacheAsync(final Context context) {
        // The LoadingDialog is built when the task object is created, on the calling thread, and
        // it is shown in onPreExecute before the background work starts. This method should
        // therefore be called on the UI thread. CacheStore.instance.restoreSession runs in
        // doInBackground, and the dialog is dismissed in onPostExecute once it returns.
        new AsyncTask<Void, Void, Void>() {
            LoadingDialog dialog = new LoadingDialog(context);

            @Override
            protected Void doInBackground(Void... params) {
                CacheStore.instance.restoreSession();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                CommonUtil.dismissDialog(dialog);
            }
        }.execute();

    }

    /**
     * Deletes the path and, for a directory, everything inside it. A path that does not exist is
     * ignored. The boolean results of delete are not checked.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    /**
     * Children are deleted before their directory because File.delete does not remove a directory
     * that still has entries.
     */
    private static void deleteRecursively(File file) {
        if (file != null) {
            if (!file.isDirectory()) {
                file.delete();
            } else {
                File[] lists = file.listFiles();
                for (File child : lists) {
                    deleteRecursively(child);
                }
                file.delete();
            }
        }
    }

    /**
     * Sets the follow label's text and colour from the server's relation string. "following" and
     * "mutual" use the followed colour, while "befollow" and the literal text "null" show the
     * add-follow text in the red resource. "self" hides the view. An empty state leaves the view
     * untouched. An unknown non-empty state makes the view visible but keeps its previous text and
     * colour.
     */
    public static void setFollowState(TextView follow_state, String loginUserFollowState) {
        if (!TextUtils.isEmpty(loginUserFollowState)) {
            follow_state.setVisibility(View.VISIBLE);
            if (loginUserFollowState.equals("following")) {
                follow_state.setText(RT.getString(R.string.userhome_already_followed));
                applyFollowColor(follow_state.getContext(), follow_state, true);

            } else if (loginUserFollowState.equals("befollow")) {
                follow_state.setText(RT.getString(R.string.userhome_add_attention));
                applyFollowColor(follow_state.getContext(), follow_state, false);

            } else if (loginUserFollowState.equals("mutual")) {
                follow_state.setText(RT.getString(R.string.userhome_mutual));
                applyFollowColor(follow_state.getContext(), follow_state, true);

            } else if (loginUserFollowState.equals("null")) {
                follow_state.setText(RT.getString(R.string.userhome_add_attention));
                applyFollowColor(follow_state.getContext(), follow_state, false);

            } else if (loginUserFollowState.equals("self")) {
                follow_state.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Picks between two colour resources: one for a followed relation and the red one for a
     * relation not yet followed.
     */
    private static void applyFollowColor(Context context, TextView follow_state, boolean following) {
        if (following) {
            follow_state.setTextColor(context.getResources().getColor(R.color.userinfo_cell_righttext));
        } else {
            follow_state.setTextColor(context.getResources().getColor(R.color.global_dmred));
        }
    }

    /**
     * Applies a follow or unfollow action to the current relation and returns the new relation
     * string. Examples: "befollow" with following true becomes "mutual", "mutual" with following
     * false becomes "befollow", and "null" with true becomes "following". The colour is set from
     * the flag before the state is checked, so an unknown state leaves the view visible and
     * recoloured and returns "". An empty state returns "" without touching the view.
     */
    public static String updateFollowButton(TextView follow_state, String loginUserFollowState, boolean following) {
        String result = "";
        if (TextUtils.isEmpty(loginUserFollowState)) {
            result = "";
        } else {
            applyFollowColor(follow_state.getContext(), follow_state, following);

            follow_state.setVisibility(View.VISIBLE);
            if (loginUserFollowState.equals("following")) {
                if (following) {
                    follow_state.setText(RT.getString(R.string.userhome_already_followed));
                    result = "following";
                } else {
                    follow_state.setText(RT.getString(R.string.userhome_add_attention));
                    result = "null";
                }
            } else if (loginUserFollowState.equals("befollow")) {
                if (following) {
                    follow_state.setText(RT.getString(R.string.userhome_mutual));
                    result = "mutual";
                } else {
                    follow_state.setText(RT.getString(R.string.userhome_add_attention));
                    result = "befollow";
                }
            } else if (loginUserFollowState.equals("mutual")) {
                if (following) {
                    follow_state.setText(RT.getString(R.string.userhome_mutual));
                    result = "mutual";

                } else {
                    follow_state.setText(RT.getString(R.string.userhome_add_attention));
                    result = "befollow";
                }
            } else if (loginUserFollowState.equals("null")) {
                if (following) {
                    follow_state.setText(RT.getString(R.string.userhome_already_followed));
                    result = "following";

                } else {
                    follow_state.setText(RT.getString(R.string.userhome_add_attention));
                    result = "null";
                }
            } else if (loginUserFollowState.equals("self")) {
                follow_state.setVisibility(View.GONE);
                result = "self";

            }
        }
        return result;
    }

    /**
     * Returns true only for "following" and "mutual". Any other value returns false. The argument
     * must not be null, because equals is called on it.
     */
    public static boolean isFollowing(String loginUserFollowState) {
        boolean result = false;
        if (loginUserFollowState.equals("following")) {
            result = true;

        } else if (loginUserFollowState.equals("befollow")) {
            result = false;

        } else if (loginUserFollowState.equals("mutual")) {
            result = true;

        } else if (loginUserFollowState.equals("null")) {
            result = false;

        } else if (loginUserFollowState.equals("self")) {
            result = false;
        }
        return result;
    }

    /**
     * Adds the auth parameter and then the exp type and locale. For example, base "B" becomes
     * "B?<atom>&type=exp&lang=<code>". The base is expected to carry no query string of its own,
     * since a question mark is always added.
     */
    public static String buildExpLevelUrl(String url) {
        StringBuilder sb = new StringBuilder();
        url = appendAuthParam(url);
        url = sb.append(url).append("&type=exp&lang=").append(getLocaleCode()).toString();
        return url;
    }

    /**
     * Appends a question mark followed by the session's getAtom text, exactly as returned. Every
     * builder that calls this one adds later parameters with an ampersand.
     */
    public static String appendAuthParam(String url) {
        StringBuilder sb = new StringBuilder();
        url = sb.append(url).append("?").append(SdkHelper.getInstance().getSession().getAtom()).toString();
        return url;
    }

    /**
     * Fixed level endpoint with the exp type. The wealth and active variants below differ only in
     * the type value.
     */
    public static String expLevelUrl() {
        StringBuilder sb = new StringBuilder();
        String url = appendAuthParam("https://www.streamapp.example/api-level");
        url = sb.append(url).append("&type=exp&lang=").append(getLocaleCode()).toString();
        return url;
    }

    public static String wealthLevelUrl() {
        StringBuilder sb = new StringBuilder();
        String url = appendAuthParam("https://www.streamapp.example/api-level");
        url = sb.append(url).append("&type=wealth&lang=").append(getLocaleCode()).toString();
        return url;
    }

    public static String activeLevelUrl() {
        StringBuilder sb = new StringBuilder();
        String url = appendAuthParam("https://www.streamapp.example/api-level");
        url = sb.append(url).append("&type=active&lang=").append(getLocaleCode()).toString();
        return url;
    }

    /**
     * Reads the base address from a string resource and adds the locale under the parameter name
     * "lange", with no auth parameter.
     */
    public static String vipDescriptionUrl() {
        return RT.getString(R.string.url_vip_description) + "?lange=" + getLocaleCode();
    }

    /**
     * Share address from a string resource, with the auth parameter and then the locale added.
     */
    public static String shareAppUrl() {
        String shareAppUrl = RT.getString(R.string.share_app_url);
        shareAppUrl = appendAuthParam(shareAppUrl);
        shareAppUrl = shareAppUrl + "&lang=" + getLocaleCode();
        return shareAppUrl;
    }

    /**
     * Adds the auth parameter and locale to any caller-supplied base, which should have no
     * existing query string.
     */
    public static String getDiscoveryUrl(String url) {
        url = appendAuthParam(url) + "&lang=" + getLocaleCode();
        DLOG.print();
        return url;
    }

    /**
     * The pay-area resource decides the language. "us" selects English, while "cn" or any other
     * value selects simplified Chinese. LocaleManager.toLocaleCode then turns that locale into the
     * code placed in URLs.
     */
    private static String getLocaleCode() {
        String countryCode = RT.getString(R.string.global_pay_area);
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if ("us".equals(countryCode)) {
            locale = Locale.ENGLISH;
        } else if ("cn".equals(countryCode)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }

        return LocaleManager.toLocaleCode(locale);
    }

    /**
     * Help page address with only the locale parameter and no auth parameter.
     */
    public static String expansionHelpUrl() {
        return "http://www.streamapp.example/help-expansion?lang=" + getLocaleCode();
    }

    /**
     * Values 1, 2 and 3 each show their own badge drawable. Zero and any other value hide the
     * view.
     */
    public static void setVipIcon(ImageView iv_vip_type, int vip) {
        if (vip == 0) {
            iv_vip_type.setVisibility(View.GONE);
        } else {
            switch (vip) {
                case 1:
                    iv_vip_type.setVisibility(View.VISIBLE);
                    iv_vip_type.setImageResource(R.drawable.global_v_person);
                    break;
                case 2:
                    iv_vip_type.setVisibility(View.VISIBLE);
                    iv_vip_type.setImageResource(R.drawable.global_v_singer);
                    break;
                case 3:
                    iv_vip_type.setVisibility(View.VISIBLE);
                    iv_vip_type.setImageResource(R.drawable.global_v_company);
                    break;
                default:
                    iv_vip_type.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * Values 1 to 3 show their badge as in setVipIcon. Any other value, zero included, depends on
     * showDefaultVip: 0 hides the view, and anything else shows the generic VIP drawable.
     */
    public static void setVipIconWithDefault(ImageView imageView, int vip, int showDefaultVip) {
        switch (vip) {
            case 1:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.global_v_person);
                break;
            case 2:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.global_v_singer);
                break;
            case 3:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.global_v_company);
                break;
            default:
                if (0 == showDefaultVip) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.me_vip);
                }
                break;
        }
    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 for Date. It is formatted in the
     * default time zone and locale, so the same value can print as a different day on devices in
     * different zones.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * Copies the image into the system gallery, using the file name as both title and description,
     * then broadcasts a media scan request for the file. If the copy fails with
     * FileNotFoundException, the error is printed and the scan broadcast is still sent.
     */
    public static void insertImageToGallery(Context context, String path) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, new File(path).getName(), new File(path).getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Alpha runs from 0 (transparent) to 255 (opaque). The first branch fades only the image
     * through setImageAlpha, and the second uses setAlpha(int). The last branch fades the
     * background drawable, so that path needs a view with a non-null background.
     */
    public static void setImageAlphaCompat(ImageView targetView, int alphaValue) {
        if (DeviceSdkUtil.isJellyBeanOrLater()) {
            targetView.setImageAlpha(alphaValue);
        } else if (DeviceSdkUtil.isHoneycombOrLater()) {
            targetView.setAlpha(alphaValue);
        } else {
            Drawable drawable = targetView.getBackground();
            drawable.setAlpha(alphaValue);
        }
    }

    /**
     * Level 0 is shown as level 1. A positive value from LevelTable.getExpThreshold is decoded
     * through BitmapUtils.decodeRawResource and takes precedence over the level's download link.
     * The network image is fetched only when a level entry exists and that value is not positive.
     * Images are scaled to 1.7 times the height in width, so height 20 gives 34 by 20.
     */
    public static void setSingLevelImage(final ImageView view, int level, final int height) {
        if (level == 0) {
            level = 1;
        }
        ExpLevel expLevel = LevelTable.getExpLevel(level);
        final int defaultExp = LevelTable.getExpThreshold(level);
        DLOG.print();

        if (expLevel != null) {

            if (defaultExp > 0) {
                Bitmap map = BitmapUtils.decodeRawResource(view.getContext(), defaultExp);
                map = BitmapUtils.scaleBitmap(map, (int) (height * 1.7), height);
                view.setImageBitmap(map);
            } else {
                ImageRequest request = new ImageRequest(expLevel.link, 10, 1, false);
                request.setCallback(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap, int sample) {
                        DLOG.print();
                        if (bitmap == null || bitmap.isRecycled()) {

                        } else {
                            bitmap = BitmapUtils.scaleBitmap(bitmap, (int) (height * 1.7), height);
                            view.setImageBitmap(bitmap);
                        }
                    }
                });

                ImageHelper.loadRequest(request);
            }
        } else {
            if (defaultExp > 0) {
                Bitmap map = BitmapUtils.decodeRawResource(view.getContext(), defaultExp);
                map = BitmapUtils.scaleBitmap(map, (int) (height * 1.7), height);
                view.setImageBitmap(map);
            } else {
                // With neither a level entry nor a positive value, the image is cleared rather
                // than left showing an earlier badge.
                view.setImageBitmap(null);
            }
        }
    }

    /**
     * Same flow as setSingLevelImage, but the value from LevelTable.getThreshold depends on both
     * level and sex, and badges are scaled 3.7 times as wide as tall. For example, height 20 gives
     * 74 by 20.
     */
    public static void setWealthLevelImage(final ImageView view, int level, int sex, final int height) {
        if (level == 0) {
            level = 1;
        }
        WealthLevel wealthLevel = LevelTable.getWealthLevel(level);
        final int defaultW = LevelTable.getThreshold(level, sex);
        DLOG.print();

        if (wealthLevel != null) {

            // Sex 1 selects the male link, and any other value, 0 included, selects the female
            // link.
            String imageUrl = sex == 1 ? wealthLevel.maleLink : wealthLevel.femaleLink;
            if (defaultW > 0) {
                Bitmap map = BitmapUtils.decodeRawResource(view.getContext(), defaultW);
                map = BitmapUtils.scaleBitmap(map, (int) (height * 3.7), height);
                view.setImageBitmap(map);
            } else {
                ImageRequest request = new ImageRequest(imageUrl, 10, 1, false);
                request.setCallback(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap, int sample) {
                        DLOG.print();
                        if (bitmap == null || bitmap.isRecycled()) {

                        } else {
                            bitmap = BitmapUtils.scaleBitmap(bitmap, (int) (height * 3.7), height);
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
                ImageHelper.loadRequest(request);
            }
        } else {
            if (defaultW > 0) {
                Bitmap map = BitmapUtils.decodeRawResource(view.getContext(), defaultW);
                map = BitmapUtils.scaleBitmap(map, (int) (height * 3.7), height);
                view.setImageBitmap(map);
            } else {
                view.setImageBitmap(null);
            }
        }
    }

    /**
     * Replaces the window background with the app's background colour resource.
     */
    public static void setDefaultBackground(Activity activity) {
        Resources resources = activity.getResources();
        ColorDrawable colorDrawable = new ColorDrawable(resources.getColor(R.color.global_background));
        activity.getWindow().setBackgroundDrawable(colorDrawable);
    }

    public static void setTransparentBackground(Activity activity) {
        Resources resources = activity.getResources();
        ColorDrawable colorDrawable = new ColorDrawable(resources.getColor(R.color.transparent_color));
        activity.getWindow().setBackgroundDrawable(colorDrawable);
    }

    /**
     * Expected national number length for a dialling code. Codes not in the table default to 8.
     * For example, "+86" gives 11, "+61" gives 9, and "+44" gives 8.
     */
    public static int getPhoneNumberLength(String countryCode) {
        int phonenumberLength = 10;
        if ("+86".equals(countryCode)) {
            phonenumberLength = 11;
        } else if ("+81".equals(countryCode)) {
            phonenumberLength = 10;
        } else if ("+1".equals(countryCode)) {
            phonenumberLength = 10;
        } else if ("+61".equals(countryCode)) {
            phonenumberLength = 9;
        } else if ("+852".equals(countryCode)) {
            phonenumberLength = 8;
        } else if ("+886".equals(countryCode)) {
            phonenumberLength = 10;
        } else {
            phonenumberLength = 8;
        }
        return phonenumberLength;
    }

    /**
     * Defaults to 11, which covers "+86" as well as any code not listed. This differs from
     * getPhoneNumberLength, so "+44" gives 11 here but 8 there.
     */
    public static int getPhoneNumberMinLength(String countryCode) {
        int minLength = 11;//default length
        if (!"+86".equals(countryCode)) {
            if ("+81".equals(countryCode)) {
                minLength = 10;
            } else if ("+1".equals(countryCode)) {
                minLength = 10;
            } else if ("+61".equals(countryCode)) {
                minLength = 9;
            } else if ("+852".equals(countryCode)) {
                minLength = 8;
            } else if ("+886".equals(countryCode)) {
                minLength = 10;
            }
        }

        return minLength;
    }

    /**
     * Returns true only for area code "+86" with a number of at least 11 characters. Every other
     * area code returns false. Only the character count is checked, not whether the characters are
     * digits.
     */
    public static boolean isValidPhoneNumber(String areaCode, String phonenum) {
        DLOG.print();
        boolean result = false;
        if (!TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phonenum)) {
            if (areaCode.equals("+86") && phonenum.length() >= 11) {
                result = true;
            }
        }


        return result;
    }

    /**
     * Values below 10 get a leading zero: 7 gives "07" and 12 gives "12". Negative values also get
     * the prefix, so -3 gives "0-3".
     */
    public static String padTwoDigits(int num) {
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    /**
     * Returns true when the saved locale's country is "CN" or the default time zone id is
     * "Asia/Shanghai". Either condition alone is enough.
     */
    public static boolean isChineseLocale(Context context) {
        boolean isTimeZoneChina = false;
        LocaleManager manager = LocaleManager.getInstance();
        Locale locale = manager.readSavedLocale();
        boolean isSimplifiedChinese = (String.valueOf(locale.getCountry()).equals("CN"));
        String debug = "locale.getCountry():" + context.getResources().getConfiguration().locale.getCountry();
        DLOG.print();
        debug = "locale:" + context.getResources().getConfiguration().locale;
        DLOG.print();
        debug = "isSimplifiedChinese:" + isSimplifiedChinese;
        DLOG.print();
        String curTimeZoneId = TimeZone.getDefault().getID().trim();
        if (curTimeZoneId.equals("Asia/Shanghai")) {
            isTimeZoneChina = true;
        }

        debug = "isTimeZoneChina:" + isTimeZoneChina;
        DLOG.print();
        debug = "curTimeZoneId:" + curTimeZoneId;
        DLOG.print();
        return isSimplifiedChinese || isTimeZoneChina;
    }

    /**
     * An empty nickname is replaced by the default-name resource followed by the uid, for example
     * the resource text plus "42" for uid 42.
     */
    public static String getNickNameOrDefault(String nickname, int uid) {
        if (TextUtils.isEmpty(nickname)) {
            nickname = RT.getString(R.string.default_nick_name) + String.valueOf(uid);
        }
        return nickname;
    }

    /**
     * Only an empty or null string is mapped to 0. Text that is not a valid int still throws
     * NumberFormatException.
     */
    public static int parseIntSafe(String transferRate) {
        return TextUtils.isEmpty(transferRate) ? 0 : Integer.parseInt(transferRate);
    }

    /**
     * Returns false when uid is 0 or id is empty. Otherwise the id is compared as text with the
     * decimal uid, so "042" does not match 42.
     */
    public static boolean isIdEqual(String id, int uid) {
        boolean result = false;
        if (uid == 0 || TextUtils.isEmpty(id)) {

        } else {
            result = id.equals(String.valueOf(uid));
        }
        return result;
    }

    /**
     * Converts cents to a two-decimal amount: 12345 gives "123.45" and 5 gives "0.05". The value
     * passes through float before DecimalFormat rounds it.
     */
    public static String formatMoney(int money) {
        float current_money = money / 100.0F;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数  ;
        String contentString = decimalFormat.format(current_money);
        return String.valueOf(contentString);
    }

    /**
     * Any non-zero vip value uses the VIP colour, and 0 uses the caller's colour resource.
     */
    public static void setTextColorByVip(Context context, TextView textView, int vip, int defaultColorId) {
        if (vip == 0) {//普通用户
            textView.setTextColor(context.getResources().getColor(defaultColorId));
        } else {
            //vip
            textView.setTextColor(context.getResources().getColor(R.color.global_vip_red));
        }

    }

    /**
     * Null and a list with no elements both count as empty.
     */
    public static boolean isEmptyList(List<?> list) {
        return list == null || list.size() <= 0;
    }
    public static boolean isNotEmptyList(List<?> list) {
        return !isEmptyList(list);
    }

    /**
     * Splits the stored comma-joined preference and returns at most 10 entries, because the loop
     * breaks after adding the tenth. The trailing comma written by saveRecentBrowseHistory leaves
     * no empty last entry, since String.split drops trailing empty strings.
     */
    public static ArrayList<String> getRecentBrowseHistory() {
        ArrayList<String> history = new ArrayList<>();
        String value = PreferenceStore.getInstance().getString("room_recent_browse_history", "");
        if (value.length() > 0) {
            String[] arrays = value.split(",");
            int count = 0;
            for (String s : arrays) {
                history.add(s);
                if (++count > 9) {
                    break;
                }
            }
        }
        return history;
    }

    /**
     * Writes up to the first 10 entries, each followed by a comma, so ["a","b"] is stored as
     * "a,b,". An empty or null list stores an empty string. An entry that itself contains a comma
     * would be split into two entries on reading.
     */
    public static void saveRecentBrowseHistory(ArrayList<String> history) {
        if (isEmptyList(history)) {
            PreferenceStore.getInstance().putString("room_recent_browse_history", "");
            PreferenceStore.getInstance().commit();
        } else {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (String str : history) {
                sb.append(str).append(",");
                if (++count > 9) {
                    break;
                }
            }
            PreferenceStore.getInstance().putString("room_recent_browse_history", sb.toString());
            PreferenceStore.getInstance().commit();

        }
    }

    /**
     * Makes the file world-readable with chmod 644 so the package installer, which runs in another
     * process, can open it. A failed chmod is printed and the install screen is still launched.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
     */
    public static void installApk(Context context, String filepath) {
        String[] commandSetPermission = new String[]{"chmod", "644", filepath};
        try {
            Runtime.getRuntime().exec(commandSetPermission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


}
