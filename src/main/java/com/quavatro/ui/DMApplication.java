/*
 * Sets up the app once per start, but only in the process named after the package. Secondary
 * processes return before any state is set. The main process tunes the Dalvik heap by reflection,
 * installs the crash handler as the default uncaught-exception handler, initializes RT and an idle
 * thread, then configures the global image loader. The disk cache for the image loader lives under
 * RT.defaultImage, and its memory cache is sized from the heap limit.
 */
package com.quavatro.ui;

import android.app.Application;
import android.content.Context;

import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.crash.CrashHandler;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DeviceSdkUtil;
import com.quavatro.infrastructure.util.image.NetworkImageDownloader;
import com.nostra13.universalimageloader.a.a.a.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.reflect.Method;

public class DMApplication extends Application {

	public static Context appContext;
	@Override
	public void onCreate() {
		super.onCreate();
		String processesName = AppHelper.getProcessName(this, android.os.Process.myPid());
		// onCreate runs in every process of the app, and only the one whose name matches the
		// package continues.
		if (!getApplicationContext().getPackageName().equals(processesName)) {
			String message = "onCreate>>" + android.os.Process.myPid() + " " + processesName + " "
					+ getApplicationContext().getPackageName();
			DLOG.debug();
			return;
		}

		appContext = this;
		// RT.application is set before initImageLoader, which receives it as its context.
		RT.application = this;
		bulidLimitHeap();
		initCrashHandler();
		RT.ins().init();
		CommonUtil.startIdleThread();
		initImageLoader(RT.application);
	}

	/**
	 * Looks up VMRuntime by reflection, sets target heap use to 0.75 and the minimum heap to 6 MiB
	 * (6,291,456 bytes). Any failure, including a missing class, is caught and printed.
	 */
	private void bulidLimitHeap() {
		// 修改dalvik堆大小
		try {
			Class<?> cls = Class.forName("dalvik.system.VMRuntime");
			Method getRt = cls.getMethod("getRuntime");
			Object runtime = getRt.invoke(cls);
			if (runtime != null) {
				Method setTH = cls.getMethod("setTargetHeapUtilization", float.class);
				float heapUtilization = 3.0f / 4;

				setTH.invoke(runtime, heapUtilization);
				Method setMH = cls.getMethod("setMinimumHeapSize", long.class);
				setMH.invoke(runtime, 6 * 1024 * 1024);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initCrashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// The crash handler receives uncaught exceptions from any thread that has no handler of
		// its own.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	private void initImageLoader(Context context) {

		long availableSize = 0;
		DeviceSdkUtil.StorageInfo deviceInfo = DeviceSdkUtil.getStorageInfo();

		// The size is half the free external space when mounted, otherwise one fifteenth of the
		// internal space. For example, 150 MB internal gives 10 MB.
		if (deviceInfo.externalMounted) {
			availableSize = deviceInfo.externalAvailable / 2;
		} else {
			availableSize = deviceInfo.internalAvailable / 15;
		}
		// A non-positive size falls back to 5 MiB. The device-specific rule below raises small
		// sizes to 5 MiB, and 900 KiB is the floor for all devices.
		if (availableSize <= 0) {
			availableSize = 5 * 1024 * 1024;
		}
		int availableSize1 = 0;
		if (availableSize > 0) {
			if (DeviceSdkUtil.forceMinimumCache()) {
				if (availableSize < 5 * 1024 * 1024) {
					availableSize = 5 * 1024 * 1024;
				}
			}
			if (availableSize < 900 * 1024) {
				availableSize = 900 * 1024;
			}
			availableSize1 = (int) availableSize;
		} else {
			availableSize1 = 5 * 1024 * 1024;
		}

		File cacheDir = new File(RT.defaultImage);
		// The memory cache gets one eighth of the maximum heap, so a 256 MB limit gives 32 MB.
		// Tasks are queued in FIFO order.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context).a().b()
				.tasksProcessingOrder(QueueProcessingType.FIFO).c()
				.memoryCache(new com.nostra13.universalimageloader.a.b.a.b(
						(int) (Runtime.getRuntime().maxMemory() / 8)))
				.a(new b(cacheDir)).imageDownloader(new NetworkImageDownloader(context))
				.imageDecoder(new com.nostra13.universalimageloader.core.a.a(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
		DLOG.info();

		ImageLoaderConfiguration config = builder.build();
		// Configures the process-wide ImageLoader singleton, which the image loading code uses
		// afterward.
		ImageLoader.getInstance().init(config);
	}
}
