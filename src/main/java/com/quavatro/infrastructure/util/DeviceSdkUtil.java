package com.quavatro.infrastructure.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;

import java.io.File;

/**
 * Device facts: SDK level checks, free storage, and the phone identifiers kept in PhoneInfo.
 */
public final class DeviceSdkUtil {

    public static final class StorageInfo {
        public boolean externalMounted;
        public long externalAvailable;
        public long internalAvailable;
    }

    /**
     * Fills PhoneInfo from the telephony service and Build. A value the device refuses stays "".
     */
    public static void init() {
        Context context = RT.application;
        PhoneInfo.userAgent = Build.MODEL;
        PhoneInfo.devi = Build.DEVICE;
        if (context == null) {
            return;
        }
        try {
            PhoneInfo.mechineid = notNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            DLOG.a();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        try {
            PhoneInfo.imei = notNull(tm.getDeviceId());
        } catch (Exception e) {
            DLOG.a();
        }
        try {
            PhoneInfo.imsi = notNull(tm.getSubscriberId());
        } catch (Exception e) {
            DLOG.a();
        }
        try {
            PhoneInfo.iccid = notNull(tm.getSimSerialNumber());
        } catch (Exception e) {
            DLOG.a();
        }
        try {
            PhoneInfo.phoneNumber = notNull(tm.getLine1Number());
        } catch (Exception e) {
            DLOG.a();
        }
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    public static StorageInfo getStorageInfo() {
        StorageInfo info = new StorageInfo();
        info.externalMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (info.externalMounted) {
            info.externalAvailable = availableBytes(Environment.getExternalStorageDirectory());
        }
        info.internalAvailable = availableBytes(Environment.getDataDirectory());
        return info;
    }

    private static long availableBytes(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return stat.getAvailableBytes();
            }
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Old devices get at least a 5 MB image cache. */
    public static boolean forceMinimumCache() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHighSdk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isVolumeApiAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isAudioSessionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasAudioSessionSupport() {
        return isAudioSessionSupported();
    }

    public static boolean isSupported() {
        return isAudioSessionSupported();
    }

    public static boolean supportsLayerType() {
        return isHoneycombOrLater();
    }

    public static boolean needsSoftwareLayer() {
        return isHoneycombOrLater();
    }

    public static boolean hasHoneycomb() {
        return isHoneycombOrLater();
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean supportsHideNavigation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasStatusBarOffset() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isLauncher2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /** True when the device is a phone (has a telephony radio). */
    public static boolean isHandSetDevice() {
        if (RT.application == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) RT.application.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
}
