package com.quavatro.data.config;

/**
 * Server addresses. ServiceInfoManager overwrites them from the serviceinfo reply; until then the
 * proxies are RT's defaults and the other addresses are empty.
 */
public final class ServerUrlConfig {
    public static String proxyServerHttp = RT.DEFAULT_PROXYSERVERHTTP;
    public static int proxyServerHttpPort = RT.DEFAULT_PROXYSERVERHTTPPORT;
    public static String proxyServerTcp = RT.DEFAULT_PROXYSERVERTCP;
    public static int proxyServerTcpPort = RT.DEFAULT_PROXYSERVERTCPPORT;
    public static String proxyserver_bak_http = "";
    public static String proxyserver_bak_tcp = "";
    public static String nrtlog = "";
    public static String rtlog = "";
    public static String ImageUploadUrl = "";
    public static String voiceUploadUrl = "";
    public static String voicePrefix = "";
    public static String ImageProfix = "";
    public static String imageProxy = "";
    public static String lyric = "";
    public static String lrcdownload = "";
    public static String drcdownload = "";
    public static String sdj_bzmediaurl = "";
    public static String streamshare = "";
    public static String giftinfo = "";
    public static String giftcount = "";
    public static String gift_resourceinfo = "";
    public static String rank_resourceinfo = "";
    public static String apiActiveUrl = "";
    public static String apiActivebookUrl = "";
    public static String homePage = "";
    public static String discovery = "";
    /** Room pre-join info; serviceinfo does not carry it. */
    public static String bjinfo = "http://app.example/api/sdj/room/bjinfo";
    /** payeco result notify (form POST); serviceinfo does not carry it. */
    public static String payecoNotifyUrl = "http://203.0.113.66:81/Notify.do";
}
