/*
 * Holds application identity and timing settings as mutable static fields with built-in defaults.
 * installTime and updateTime are set when the class loads, with installTime 100000000 ms (about
 * 27.8 hours) earlier than that moment.
 */
package com.quavatro.data.config;

/**
 * The AppConfig provide application information
 **/
public class AppInfoConfig {
    public static String licenceid = "0000000000000004";
    public static String clientVersion = "ME1.3.10_Android";
    public static String productCode = "quavatro";
    public static String adtrackingcode = "Sjqq_1";
    public static String channelCode = "TG36000";
    public static String serviceInfoAddress = "http://serviceinfo.example/serviceinfo/get?";
    public static int heartTime = 100;
    /**
     * jetLag has no initializer, so it starts at 0.
     */
    public static int jetLag;
	/** 安装时间(离1970年) **/
	public static long installTime = System.currentTimeMillis() - 100000000;
	/** 更新时间(离1970年) **/
	public static long updateTime = System.currentTimeMillis();
	public static int startTime = 10;
	public static boolean useMemoryDisk = false;
}
