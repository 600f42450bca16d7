/*
 * Holds process-wide runtime state: the application context, a weak handle on the current
 * activity, storage paths, upgrade info and startup counters. The static initializer picks a
 * writable external-storage root, derives every directory path from it and builds two worker
 * threads. If the root cannot be written, it starts a thread that waits for it to become writable.
 * init() on the singleton registers a broadcast receiver and starts sInitThread once. That thread
 * creates the directories, loads the asset and preference data, starts the error-log uploader and
 * brings up the SDK session. application must be assigned before init(), because the receiver
 * registration and the asset read both use it.
 */
package com.quavatro.data.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.garvolio.jni.DmSession;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.ResourceManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.receiver.DMReceiver;
import com.quavatro.data.constant.SDJTag;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.Network;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DeviceSdkUtil;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class RT {
    public static final boolean DEBUG = false;
    public static final boolean PUBLISH = true;
    public static final String TAG = "QuavaTroRT";
    public static byte[] cacheServiceinfo = null;
    public static final int DEFAULT_PROXYSERVERHTTPPORT = 80;
    public static final String DEFAULT_PROXYSERVERHTTP = "203.0.113.91";
    public static final int DEFAULT_PROXYSERVERTCPPORT = 80;
    public static final String DEFAULT_PROXYSERVERTCP = "203.0.113.92";
    /**
     * Weak so the activity can still be collected; it is replaced and read only while holding the
     * monitor of self.
     */
    private static WeakReference<Activity> activity;
    public static Context application;
    public static volatile boolean doneServiceInfo;
    public static Intent externalIntent;
    public static String mLocalExternalPath;
    public static boolean updateby91SDK = false;
    public static boolean updateby360 = false;
    public static boolean union360 = false;
    public static int mainIndex = 0;
    /**
     * Created at most once, from the static initializer, and only when the storage root is not
     * writable.
     */
    private static ReloadThread reloadThread;
    public static int DIRECTION = -1;
    public static boolean SEND_PV_LOG;
    public static String ROOT;
    public static boolean isMainActShow;
    public static String defaultRootPath;
    public static String SdkMediaCacheLoction;
    public static String SdkDownloadLocation;
    public static String SdkAppDocumentsPath;
    public static String SdkHttpCacheLocation;
    public static String SdkUserdataLocation;
    public static String SdkLogLocation;
    public static String SdkFlowOrderLocation;
    public static String defaultLyric;
    public static String defaultDRC;
    public static String defaultCache;
    public static String defaultImage;
    public static String defaultError;
    public static String defaultLog;
    public static String defaultVoice;
    public static String defaultAccomp;
    public static String defaultSDJLyric;
    public static String defaultObjSerializePath;
    public static String defaultApkPath;
    public static Thread CheckInitThread;
    private static Thread checkErrorThread;
    private DMReceiver mReceiver;
    private IntentFilter mFilter;
    public static boolean lockStartService;
    /**
     * Monitor taken by checkErrorThread before it reads lockStartService.
     */
    public static Object lockService = new Object();
    /**
     * Singleton created lazily by ins(); setActivity and getActivity lock on it, so ins() must
     * have run before either is called.
     */
    public static RT self;
    /**
     * Guards init(): sInitThread is a single Thread object and may be started only once, so a
     * second start must never happen.
     */
    public static boolean mIsInit = false;
    public static boolean UseQualcomm = false;
    boolean dmServiceRunning = false;
    public static boolean networkRegister = true;
    static long lastExcuteTime = 0;

    public interface Direction {
	public static final int DEFAULT_DIRECTION = -1;
	public static final int FILE_RELATIVE = 2;
	public static final int API_EXTENAL = 1;
	public static final int DIRECTION3 = 3;
    };

    public static class ChannelFunc {

	public static boolean isQualcomm() {
	    return UseQualcomm;
	}
    };

    /**
     * Synchronized on the class, so concurrent first calls still produce a single instance.
     */
    public static synchronized RT ins() {
	if (self == null)
	    self = new RT();
	return self;
    }

    private RT() {

    }

    /**
     * Registration and thread start happen under the instance lock, and mIsInit is set only after
     * both, so repeated calls do nothing.
     */
    public void init() {
	synchronized (this) {
	    if (!mIsInit) {
		RegReceivers();

		sInitThread.setPriority(Thread.MAX_PRIORITY);
		sInitThread.start();
		mIsInit = true;
	    }
	}
    }

    /**
     * Detects the current network type, refreshes the proxy and Network state, then hands the type
     * to the SDK session; the session must already exist, which sInitThread ensures by calling
     * this after SdkHelper init.
     */
    public static void setNetTypeToSDK() {
	int type = Network.detectNetType(application);
	Network.updateLocalProxy();
	Network.reset();
	DLOG.debug();
	SdkHelper.getInstance().getSession().setnetworktype(type);

	boolean wifi = "wifi".equals(Network.getNetTypeName(type));
    }

    static {
	mLocalExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	try {
	    DLOG.debug();
	    // When external storage is not mounted or not writable, the first entry from
	    // AppHelper.getStoragePaths replaces the path; an empty or null list keeps the original.
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
		    || !new File(mLocalExternalPath).canWrite()) {
		List<File> l = AppHelper.getStoragePaths();
		if (l != null && l.size() > 0)
		    mLocalExternalPath = l.get(0).getAbsolutePath();
	    }
	    // Still unwritable after the fallback: ReloadThread polls until it becomes writable and
	    // then reloads the session.
	    if (!new File(mLocalExternalPath).canWrite()) {
		if (reloadThread == null) {
		    reloadThread = new ReloadThread("reloadThread");
		    reloadThread.start();
		}
	    }
	    DLOG.debug();
	} catch (Throwable e) {
	    e.printStackTrace();
	}

	SEND_PV_LOG = false;

	ROOT = "QUAVATRO";
	isMainActShow = false;

	// Every SDK and default path below is built from defaultRootPath, so it must be final before
	// those assignments. With "/sdcard" it gives "/sdcard/QUAVATRO/music/cache/".
	defaultRootPath = mLocalExternalPath + "/" + ROOT;

	try {
	    // Appends a slash only when one is missing, so "x" and "x/" name the same directory.
	    File rootDir = new File(defaultRootPath + (defaultRootPath.endsWith("/") ? "" : "/"));
	    if (!rootDir.exists()) {

		String oldstr = mLocalExternalPath + "/" + "QUAVATRO";
		File f2 = new File(oldstr);

		// An existing directory at the old-style path is renamed onto rootDir; if the rename
		// fails, that old path is kept as the root.
		if (f2.exists()) {
		    if (!f2.renameTo(rootDir))
			defaultRootPath = oldstr;

		} else {
		    // Reached only when nothing exists yet; when mkdirs fails although storage reports
		    // writable, ROOT and defaultRootPath are reset from mLocalExternalPath.
		    if (!rootDir.mkdirs() && AppHelper.canWriteExternal()) {
			ROOT = "QUAVATRO";
			defaultRootPath = mLocalExternalPath + "/" + ROOT;
		    }
		}

	    }
	} catch (Throwable e) {
	    e.printStackTrace();
	}

	// Sdk* paths end in "/" so a file name can be appended directly, as in SdkAppDocumentsPath +
	// "exception.txt"; the default* paths have no trailing slash, except defaultAccomp.
	SdkMediaCacheLoction = defaultRootPath + "/music/cache/";
	SdkDownloadLocation = defaultRootPath + "/down/";
	SdkAppDocumentsPath = defaultRootPath + "/docpath/";
	SdkHttpCacheLocation = defaultRootPath + "/http/cache/";
	SdkUserdataLocation = defaultRootPath + "/user/";
	SdkLogLocation = defaultRootPath + "/log/";
	// Left empty rather than under the root, and mkdirs() does not create it.
	SdkFlowOrderLocation = "";
	defaultLyric = defaultRootPath + "/lyric";
	defaultDRC = defaultRootPath + "/Drc";
	defaultCache = defaultRootPath + "/cache";
	defaultImage = defaultRootPath + "/image";
	defaultError = defaultRootPath + "/error";
	defaultLog = defaultRootPath + "/log";
	defaultVoice = defaultRootPath + "/voice";
	defaultAccomp = defaultRootPath + "/" + "accomp/";
	defaultSDJLyric = defaultRootPath + "/accomplyric";
	defaultObjSerializePath = defaultRootPath + "/obj_serialize";
	defaultApkPath = defaultRootPath + "/apk";

	// Only built here; it runs solely when LogCheckInit starts it.
	CheckInitThread = new Thread() {
	    @Override
	    public void run() {
		if (SdkHelper.getInstance().getSession() != null) {
		    if (Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
		    } else {
		    }
		}
	    }
	};

	// Started once by sInitThread, after mkdirs(), initTDInfo() and Setting.loadSetting() have
	// run.
	checkErrorThread = new Thread(new Runnable() {

	    @Override
	    public void run() {
		// Network checks apply only once a session exists: with no network, or with wifi-only set
		// and a non-wifi connection, nothing is uploaded. With no session, the thread goes on.
		if (SdkHelper.getInstance().getSession() != null) {
		    if (Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK) // 没有Network
			return;
		    if (Setting.NetworkOnlyWifi) // 上传必须wifi
			if (Network.detectNetType(application) != SDJTag.NetworkType.WIFI) // 不是wifi
			    return;
		}

		File errorPath = new File(defaultError);

		File errorRandomFile = new File(SdkAppDocumentsPath + "exception.txt");
		Vector<String> idFiles = AppHelper.listFilesFiltered(SdkAppDocumentsPath, ".dmp");

		// Stores channel code plus client version; when the stored value differs, .dmp files and
		// exception.txt are deleted before any upload, and the new value is saved.
		String verandchan = PreferenceStore.getInstance().getString("verandchan", null);
		String v = "" + AppInfoConfig.channelCode + AppInfoConfig.clientVersion;

		if (StringUtil.isEmpty(verandchan)) {
		    PreferenceStore.getInstance().putString("verandchan", v);
		    PreferenceStore.getInstance().commit();
		} else {
		    if (!verandchan.equals(v)) {
			// 版本变化 删除.dmp 和 errorRandomFile
			try {
			    if (idFiles != null && idFiles.size() > 0) {
				for (int i = 0, l = idFiles.size(); i < l; i++) {
				    File f = new File(idFiles.get(i));
				    if (f.isFile()) {
					f.delete();
				    }
				}
			    }

			} catch (Throwable e) {
			    e.printStackTrace();
			}

			try {
			    if (errorRandomFile.exists() && errorRandomFile.isFile()) {
				errorRandomFile.delete();
				// Nulled so the exception.txt upload block further down is skipped.
				errorRandomFile = null;
			    }
			} catch (Throwable e) {
			    e.printStackTrace();
			}

			PreferenceStore.getInstance().putString("verandchan", v);
			PreferenceStore.getInstance().commit();

		    }
		}

		// Throttle: the upload part runs only if at least thirty minutes have passed either way.
		// Example: lasttime 1,000,000 and now 2,000,000 give live 1,000,000 ms, below 1,800,000,
		// so the thread returns.
		long lasttime = PreferenceStore.getInstance().getLong("errorloglasttime", 0L);
		long live = System.currentTimeMillis() - lasttime;
		live = Math.abs(live);
		if (!(live < 0 || live > 30L * 60L * 1000L)) {
		    return;
		}
		// The timestamp is saved before uploading, so a failed upload still waits the full
		// interval.
		PreferenceStore.getInstance().putLong("errorloglasttime", System.currentTimeMillis());
		PreferenceStore.getInstance().commit();

		File[] errors = errorPath.listFiles();
		if (errors != null && errors.length > 0) {
		    StringBuffer sb = new StringBuffer();
		    // j counts handled files. The first five have their name and lines concatenated, with
		    // line breaks dropped, and are then deleted. Later files are deleted unread. A read
		    // failure skips j++ through continue, so it does not use up one of the five.
		    for (int i = 0, j = 0, l = errors.length; i < l; i++) {
			File file = errors[i];
			if (j < 5) {
			    try {
				sb.append(file.getName());

				BufferedReader rdr = new BufferedReader(new FileReader(file));
				try {
				    String line = rdr.readLine();
				    while (line != null) {
					sb.append(line);
					line = rdr.readLine();
				    }
				} finally {
				    rdr.close();
				}
				file.delete();
			    } catch (Exception e) {
				e.printStackTrace();
				continue;
			    }
			} else {
			    try {
				file.delete();
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			}

			j++;
		    }

		    // All collected error files go up in one call with the flag false; exception.txt below
		    // uses true.
		    ClogReporter.getInstance().uploadErrorLog(sb.toString(), false);
		}

		if (errorRandomFile != null && errorRandomFile.exists() && errorRandomFile.isFile()) {
		    StringBuffer sb = new StringBuffer();
		    try {
			// A file of 2 MB or more is deleted without reading, leaving sb empty, so nothing is
			// uploaded for it.
			if (errorRandomFile.length() < 2 * 1024 * 1024) {
			    BufferedReader rdr = new BufferedReader(new FileReader(errorRandomFile));
			    try {
				String line = rdr.readLine();
				while (line != null) {
				    sb.append(line);
				    line = rdr.readLine();
				}
			    } finally {
				rdr.close();
			    }
			}

			errorRandomFile.delete();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    if (sb.length() > 0) {
			ClogReporter.getInstance().uploadErrorLog(sb.toString(), true);
		    }

		    if (SdkHelper.getInstance().getSession() != null) {
			synchronized (lockService) {
			    if (!lockStartService) {
			    }
			}
		    }

		}

	    }
	}, "checkErrorThread");
    }

    /**
     * Exceptions are swallowed and the mkdirs result is ignored, so failures here are silent.
     */
    private static void makeDir(String path) {
	try {
	    File dir = new File(path);
	    if (!dir.exists()) {
		dir.mkdirs();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Creates the root and every derived directory; callers cannot tell whether creation
     * succeeded.
     */
    public static void mkdirs() {
	DLOG.debug();
	try {
	    File rootDir = new File(defaultRootPath);
	    if (!rootDir.exists()) {
		rootDir.mkdirs();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	makeDir(SdkMediaCacheLoction);
	makeDir(SdkDownloadLocation);
	makeDir(SdkAppDocumentsPath);
	makeDir(SdkHttpCacheLocation);
	makeDir(SdkUserdataLocation);
	makeDir(SdkLogLocation);
	makeDir(defaultLyric);
	makeDir(defaultDRC);
	makeDir(defaultCache);
	makeDir(defaultImage);
	makeDir(defaultError);
	makeDir(defaultLog);
	makeDir(defaultVoice);
	makeDir(defaultAccomp);
	makeDir(defaultSDJLyric);
	makeDir(defaultObjSerializePath);

	try {
	    File noMedia = new File(defaultLyric);
	    if (!noMedia.exists())
		noMedia.mkdirs();

	    noMedia = new File(defaultCache);
	    if (!noMedia.exists())
		noMedia.mkdirs();

	    noMedia = new File(defaultDRC);
	    if (!noMedia.exists())
		noMedia.mkdirs();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    File noMedia = new File(SdkMediaCacheLoction);
	    boolean result = false;
	    if (!noMedia.exists()) {
		result = noMedia.mkdirs();
		if (!result) {
		    // For ".../music/cache/", the grandparent is defaultRootPath, so the root is created
		    // before the second attempt.
		    noMedia.getParentFile().getParentFile().mkdirs();
		    result = noMedia.mkdirs();
		}
	    } else
		result = true;

	    DLOG.info();

	    // A .nomedia file tells the Android media scanner to skip this directory.
	    noMedia = new File(SdkMediaCacheLoction + ".nomedia");
	    if (!noMedia.exists()) {
		noMedia.createNewFile();
	    }

	    noMedia = new File(SdkMediaCacheLoction + ".dmcache");
	    if (!noMedia.exists()) {
		noMedia.createNewFile();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    File errorPath = new File(SdkAppDocumentsPath);
	    if (!errorPath.exists())
		errorPath.mkdirs();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    File path = new File(defaultCache);
	    if (!path.exists())
		path.mkdirs();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    File path = new File(defaultImage);
	    if (!path.exists())
		path.mkdirs();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    File path = new File(defaultAccomp);
	    if (!path.exists())
		path.mkdirs();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    File path = new File(defaultSDJLyric);
	    if (!path.exists())
		path.mkdirs();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    File path = new File(defaultApkPath);
	    if (!path.exists())
		path.mkdirs();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected static void loadHandSet() {
	PhoneInfo.isInHandSet = DeviceSdkUtil.isHandSetDevice();
    }

    /**
     * Static synchronization plus the lock on self; the previous reference is cleared before being
     * replaced.
     */
    public static synchronized void setActivity(Activity a) {
	synchronized (self) {
	    if (activity != null)
		activity.clear();
	    activity = new WeakReference<Activity>(a);
	}
    }

    public static class UpgradeInfo {
	public static int UpgradeMode = -1;
	public static String UpgradeUrl = "";
	public static String UpgradeDes = "";
	public static String UpgradeVer = "";

	/**
	 * org.json opt methods return "" or 0 for missing keys, so a missing "mode" sets UpgradeMode
	 * to 0, not -1.
	 */
	public static void init(JSONObject o) {
	    if (o != null)
		try {
		    UpgradeDes = o.optString("des");
		    UpgradeMode = o.optInt("mode");
		    UpgradeUrl = o.optString("url");
		    UpgradeVer = o.optString("version");

		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Writes the four fields under their own names; loadDMUpdate reads the same keys, with
	 * defaults equal to the field initializers.
	 */
	public static void saveDMUpdate() {
	    {
		PreferenceStore.getInstance().putInt("UpgradeMode", UpgradeMode);
		PreferenceStore.getInstance().putString("UpgradeUrl", UpgradeUrl);
		PreferenceStore.getInstance().putString("UpgradeDes", UpgradeDes);
		PreferenceStore.getInstance().putString("UpgradeVer", UpgradeVer);
		PreferenceStore.getInstance().commit();
	    }
	}

	public static void loadDMUpdate() {
	    UpgradeMode = PreferenceStore.getInstance().getInt("UpgradeMode", -1);
	    UpgradeUrl = PreferenceStore.getInstance().getString("UpgradeUrl", "");
	    UpgradeDes = PreferenceStore.getInstance().getString("UpgradeDes", "");
	    UpgradeVer = PreferenceStore.getInstance().getString("UpgradeVer", "");

	    // These three flags are only read here; saveDMUpdate does not write them.
	    updateby91SDK = PreferenceStore.getInstance().getBoolean("updateby91SDK", false);
	    updateby360 = PreferenceStore.getInstance().getBoolean("updateby360", false);
	    union360 = PreferenceStore.getInstance().getBoolean("union360", false);

	}

    }

    public static class QuavatroUpdateCheckInfo {
	public static final int FORCE_UPDATE = 1;
	public static final int UN_FORCE_UPDATE = 0;
	public static int mode = UN_FORCE_UPDATE;
	public static String version = "";
	public static String url = "";
	public static String desc = "";
    }

    /**
     * On first run or after a version-code change, and only when external storage is writable,
     * reports the install with the new and previous versions, which may be empty, and stores the
     * new one.
     */
    protected static void checkVersion() {
	String oldVersion = PreferenceStore.getInstance().getString("garvolio5version", false);
	String newversion = AppHelper.getVersionCode(RT.application);
	if ((StringUtil.isEmpty(oldVersion) || !oldVersion.equals(newversion)) && AppHelper.canWriteExternal()) {
	    ClogReporter.getInstance().reportSoftwareInstall(newversion, oldVersion);
	    PreferenceStore.getInstance().putBytes("garvolio5version", newversion.getBytes(), false);
	}
    }

    public static Activity getActivity() {
	synchronized (self) {

	    return activity != null ? activity.get() : null;
	}

    }

    /**
     * Returns "" instead of throwing when application has not been set.
     */
    public static String getString(int resId, Object... args) {
	return application != null ? application.getString(resId, args) : "";
    }

    /**
     * Increments the persisted launch count once per init, so the first launch stores 1.
     */
    private static void loadStartNum() {
	int startNum = PreferenceStore.getInstance().getInt("startTime", 0);
	++startNum;
	PreferenceStore.getInstance().putInt("startTime", startNum);
	PreferenceStore.getInstance().commit();

	AppInfoConfig.startTime = startNum;

	String message = "startTime = " + AppInfoConfig.startTime;
	DLOG.debug();
    }

    /**
     * A stored 0 means unset: the current time is saved once and reused on every later launch.
     */
    private static void loadInstallTime() {
	long time = PreferenceStore.getInstance().getLong("installTime", 0);
	if (time == 0) {
	    long now = System.currentTimeMillis();
	    PreferenceStore.getInstance().putLong("installTime", now);
	    PreferenceStore.getInstance().commit();

	    AppInfoConfig.installTime = now;
	} else {
	    AppInfoConfig.installTime = time;
	}
    }

    /**
     * Step order matters: directories exist before the uploader reads them, channelCode is loaded
     * before the uploader builds its channel-version string, and the SDK is initialized before
     * setNetTypeToSDK uses its session. Any Throwable ends in fatalExceptionExit.
     */
    private static Thread sInitThread = new Thread(new Runnable() {

	// Runs on a new thread with its own Looper because a Toast needs a looper thread;
	// Looper.loop() blocks, keeping the thread alive while the toast shows.
	private void fatalExceptionExit() {
	    new Thread("crashHandler") {
		public void run() {
		    try {
			Looper.prepare();

			Toast toast = Toast.makeText(application, "库文件加载出错，即将退出", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			try {
			    CommonUtil.release();
			} catch (Throwable e) {
			    e.printStackTrace();
			}

			Looper.loop();
		    } catch (Exception e) {

			e.printStackTrace();
		    } catch (Error e) {
			e.printStackTrace();
		    }
		}
	    }.start();
	}

	@Override
	public void run() {
	    try {
		mkdirs();
		initTDInfo();
		Setting.loadSetting();

		UpgradeInfo.loadDMUpdate();
		loadStartNum();
		loadInstallTime();
		checkErrorThread.start();
		SdkHelper.getInstance();
		SdkHelper.prepare();
		SdkHelper.getInstance().init();
		DmSession.setupUninstaller();

		setNetTypeToSDK(); // 设置网络类型
		ConnectionManager.getInstance().useDefaultState();
		checkVersion(); // 版本号检测
		loadHandSet(); // 电话类型

		ResourceManager.getInstance().loadResources();

	    } catch (Throwable e) {
		e.printStackTrace();
		fatalExceptionExit();
	    }
	}
    }, "sInitThread");

    /**
     * Nulling the field means the thread is started at most once; a second start would throw, and
     * any error here is swallowed.
     */
    public static void LogCheckInit() {
	try {

	    if (CheckInitThread != null) {
		CheckInitThread.start();
		CheckInitThread = null;
	    }
	} catch (Throwable e) {

	}

    }

    /**
     * Every 30 seconds it checks, skipping while the session is null. Once the path is writable it
     * reloads the session, posts message 1001 and exits. An interrupt also ends it.
     */
    private static class ReloadThread extends Thread {
	public ReloadThread(String threadName) {
	    super(threadName);

	}

	public void run() {
	    while (true) {
		try {
		    Thread.sleep(30 * 1000);
		    if (SdkHelper.getInstance().getSession() == null)
			continue;

		    if (new File(mLocalExternalPath).canWrite()) {
			SdkHelper.getInstance().getSession().sdkReload();
			MessageDispatcher.getInstance().post(1001, 0, 0, null);
			break;
		    }
		} catch (InterruptedException e) {
		    e.printStackTrace();
		    break;
		}
	    }

	}
    }

    /**
     * Parses the asset "td" as key=value lines. split("=") keeps only the first two parts, so
     * "a=b=c" stores a→b. Lines without '=' are ignored, and a later duplicate key overwrites an
     * earlier one.
     */
    private static void initTDInfo() {
	BufferedReader in = null;
	InputStream fis = null;
	InputStreamReader fr = null;
	Map<String, String> map = new HashMap<String, String>();
	try {
	    fis = application.getAssets().open("td");
	    fr = new InputStreamReader(fis);
	    in = new BufferedReader(fr);
	    String line = null;
	    while ((line = in.readLine()) != null) {
		String[] tmps = line.trim().split("=");
		if (tmps != null && tmps.length > 1) {
		    map.put(tmps[0], tmps[1]);
		}
	    }
	    String channelCode = map.get("channelcode");
	    // Empty or missing values leave the AppInfoConfig defaults unchanged.
	    if (!TextUtils.isEmpty(channelCode)) {
		AppInfoConfig.channelCode = channelCode;
	    }

	    String licenceid = map.get("lc");
	    if (!TextUtils.isEmpty(licenceid)) {
		AppInfoConfig.licenceid = licenceid;
	    }

	    String adcode = map.get("adtrackingcode");
	    if (!TextUtils.isEmpty(adcode)) {
		AppInfoConfig.adtrackingcode = adcode;
	    }

	    Log.d(TAG, "channelCode:" + channelCode + "adtrackingcode:" + adcode);
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (in != null) {
		    in.close();
		}
		if (fr != null) {
		    fr.close();
		}
		if (fis != null) {
		    fis.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Unregisters the receiver that init() registered.
     */
    public void destroy() {
	UnRegReceivers();
    }

    private void UnRegReceivers() {
	if (mReceiver != null) {
	    application.unregisterReceiver(mReceiver);
	}
    }

    /**
     * Registers at most once per instance, at the highest filter priority.
     */
    private void RegReceivers() {
	networkRegister = true;
	if (mReceiver == null) {
	    mFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);// 拔出电话
	    mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络
	    mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    mFilter.addAction("com.tencent.auth.BROWSER");
	    mFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);// 耳机拔出
	    mFilter.addAction(Intent.ACTION_SHUTDOWN);// 关机
	    mFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);// 来电
	    mFilter.addAction("com.tencent.auth.BROWSER");// weixin第三方身份认证后回调
	    mFilter.addAction("android.intent.action.HEADSET_PLUG");

	    mFilter.setPriority(Integer.MAX_VALUE);
	    mReceiver = new DMReceiver();
	    application.registerReceiver(mReceiver, mFilter);
	}
    }

    public void stopDMService() {

    }

    public static String getIPXUrl() {
	return ServerUrlConfig.imageProxy;
    }

    public static String getImagePrefix() {
	return ServerUrlConfig.ImageProfix;
    }

    public static String getLyricPrefix() {
	return ServerUrlConfig.lyric;
    }

    /**
     * application must be set, or this throws.
     */
    public static Drawable getDrawable(int id) {
	return application.getResources().getDrawable(id);
    }

    /**
     * Bounds are set to the drawable's intrinsic size, so callers can draw it without sizing it
     * first.
     */
    public static Drawable getBoundDrawable(int id) {
	Drawable drawable = application.getResources().getDrawable(id);
	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	return drawable;
    }

}
