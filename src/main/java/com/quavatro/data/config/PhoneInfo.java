/*
 * Keeps device and network state for the whole process in public static fields. The strings start
 * empty rather than null, and the counters start at zero.
 */
package com.quavatro.data.config;

import com.quavatro.data.constant.SDJTag;

/**
 * The PhoneInfo record the phone information
 **/
public final class PhoneInfo {
    public static String phoneNumber = "";
    public static String devi = "";
    public static String imei = "";
    public static String imsi = "";
    public static String userAgent = "";
    public static String mechineid = "";
    public static String cls = "";
    public static String gls = "";
    /**
     * volatile, so a network type stored from the UiThread handler after a connectivity change is
     * visible to threads that read it later. It holds WIFI until the first detection.
     */
    public volatile static int netType = SDJTag.NetworkType.WIFI;
    public static boolean isDoubleSimcard = false;
    public static boolean isInHandSet = false;
    public static long ReadWifiImageBytes = 0;
    public static long ReadMobileImageBytes = 0;
    public static String iccid = "";

    public static boolean isScreenOFF = false;
}
