package com.garvolio.jni;

import com.quavatro.infrastructure.log.DLOG;

/**
 * Every accessor here is native and this class declares no fields, so each value lives on the
 * native side of the instance.
 */
public class DmConfig extends INativeClass {
	static {
		// loadClass runs once at class initialization, so it always precedes the first construct
		// call below.
		loadClass();
		DLOG.c();
	}

	/**
	 * Public constructor, unlike DmHttp, so configuration objects can be created directly from
	 * Java.
	 */
	public DmConfig() {
		DLOG.c();
		// construct runs in every constructor call, so any instance has been through it before its
		// native accessors are reached.
		construct();
	}

	private static native void loadClass();

	private native void construct();

	/**
	 * Get the application key.
	 * 
	 * @return the application key string.
	 */
	public native String getApplicationKey();

	/**
	 * Set the application key.
	 * 
	 * @param applicationKey
	 */
	public native void setApplicationKey(String applicationKey);

	/**
	 * Channel code and license code are plain strings with no Java-side checks, like every setter
	 * in this class.
	 */
	public native String getChannelCode();

	public native void setChannelCode(String channelCode);

	/**
	 * Get the application device imei.
	 * 
	 * @return the application device imei string.
	 */
	public native String getImei();

	/**
	 * Set the application device imei
	 * 
	 * @param imei
	 */
	public native void setImei(String imei);

	/**
	 * Get the application device iccid.
	 * 
	 * @return the application device iccid string.
	 */
	public native String getIccid();

	/**
	 * Set the application device iccid
	 * 
	 * @param iccid
	 */
	public native void setIccid(String iccid);

	/**
	 * Get the application device imsi.
	 * 
	 * @return the application device imsi string.
	 */
	public native String getImsi();

	/**
	 * Set the application device imsi
	 * 
	 * @param imsi
	 */
	public native void setImsi(String imsi);

	public native String getLicenseCode();

	public native void setLicenseCode(String licenseCode);

	/**
	 * Get the application device machine-code.
	 * 
	 * @return the application device machine-code string.
	 */
	public native String getMachineCode();

	/**
	 * Set the application device machine-code
	 * 
	 * @param machineCode
	 */
	public native void setMachineCode(String machineCode);

	/**
	 * Get the application device code.
	 * 
	 * @return the application device code string.
	 */
	public native String getDeviceCode();

	/**
	 * Set the application device code.
	 * 
	 * @param deviceCode
	 */
	public native void setDeviceCode(String deviceCode);

	/**
	 * Get the application device's cellphone number.
	 * 
	 * @return the application device cellphone number string.
	 */
	public native String getCellphoneNumber();

	/**
	 * Set the application device's cellphone number.
	 * 
	 * @param phoneNumber
	 */
	public native void setCellphoneNumber(String phoneNumber);

	/**
	 * Get the application default user id.
	 * 
	 * @return the application default user id.
	 */
	public native int getDefaultUid();

	/**
	 * Set the application default user id.
	 * 
	 * @param defaultUid
	 */
	public native void setDefaultUid(int defaultUid);

	/**
	 * Get the download location string.
	 * 
	 * @return download location string.
	 */
	public native String getDownloadLocation();

	/**
	 * Set the download location string.
	 * 
	 * @param downloadLocation
	 */
	public native void setDownloadLocation(String downloadLocation);

	/**
	 * Get the maximum number of simultaneous downloads allowed.
	 * 
	 * @return maximum number of simultaneous downloads.
	 */
	public native int getMaxDownloadings();

	/**
	 * Set the maximum number of simultaneous downloads allowed.
	 * 
	 * @param maxDownloadings
	 */
	public native void setMaxDownloadings(int maxDownloadings);

	/**
	 * Get the bitrate for audio downloads.
	 * 
	 * @return audio downloads bitrate
	 */
	public native int getAudioDownloadBitrate();

	/**
	 * Set the bitrate for audio downloads.
	 * 
	 * @param bitrate
	 *            audio downloads bitrate
	 */
	public native void setAudioDownloadBitrate(int bitrate);

	/**
	 * Get the bitrate for streaming audio.
	 * 
	 * @return steaming audio bitrate
	 */
	public native int getAudioStreamingBitrate();

	/**
	 * Set the bitrate for streaming audio.
	 * 
	 * @param bitrate
	 */
	public native void setAudioStreamingBitrate(int bitrate);

	/**
	 * Get the bitrate for synchronization audio.
	 * 
	 * @return synchronization audio bitrate
	 */
	public native int getAudioSyncBitrate();

	/**
	 * Set the bitrate for synchronization audio.
	 * 
	 * @param bitrate
	 */
	public native void setAudioSyncBitrate(int bitrate);

	/**
	 * Get the user id.
	 * 
	 * @return user id
	 */
	public native int getLoginUid();

	/**
	 * Set the user id.
	 * 
	 * @param loginUid
	 */
	public native void setLoginUid(int loginUid);

	/**
	 * Get login session id.
	 * 
	 * @return login session id.
	 */
	public native String getLoginSid();

	/**
	 * Set login session id.
	 * 
	 * @param loginSid
	 */
	public native void setLoginSid(String loginSid);

	/**
	 * Get the API version.
	 * 
	 * @return API version
	 */
	public native int getApiVersion();

	/**
	 * Set the API version.
	 * 
	 * @param apiVersion
	 */
	public native void setApiVersion(int apiVersion);

	/**
	 * Get the host address for proxy server.
	 * 
	 * @return host address for proxy server.
	 */
	public native String getProxyServerName();

	/**
	 * Set the host address for proxy server.
	 * 
	 * @param proxyServerName
	 */
	public native void setProxyServerName(String proxyServerName);

	/**
	 * @return TCP port of proxy server.
	 */
	public native int getProxyServerTcpPort();

	/**
	 * Set the TCP port of proxy server.
	 * 
	 * @param proxyServerTcpPort
	 */
	public native void setProxyServerTcpPort(int proxyServerTcpPort);

	/**
	 * @return HTTP port of proxy server.
	 */
	public native int getProxyServerHttpPort();

	/**
	 * Set the HTTP port of proxy server
	 * 
	 * @param proxyServerHttpPort
	 */
	public native void setProxyServerHttpPort(int proxyServerHttpPort);

	public native void getWapServerName();

	/**
	 * Set the host address for wap server
	 * 
	 * @param wapServerName
	 */
	public native void setWapServerName(String wapServerName);

	/**
	 * Path and location values from here to the lyric location are strings passed straight to
	 * native code; no check on existence or format happens on the Java side.
	 */
	public native String getAppDocumentsPath();

	public native void setAppDocumentsPath(String appDocumentsPath);

	public native String getLogLocation();

	public native void setLogLocation(String logLocation);

	public native String getStationLocation();

	public native void setStationLocation(String stationLocation);

	public native String getUserdataLocation();

	public native void setUserdataLocation(String userdataLocation);

	public native String getMediaCacheLocation();

	public native void setMediaCacheLocation(String mediaCacheLocation);

	public native String getHttpCacheLocation();

	public native void setHttpCacheLocation(String httpCacheLocation);

	public native String getLocalFileLocations();

	public native void setLocalFileLocations(String localFileLocations);

	/**
	 * IP and port of the local proxy are separate values with separate setters; set both before
	 * relying on the pair.
	 */
	public native String getLocalProxyIp();

	public native int getLocalProxyPort();

	public native void setLocalProxyIp(String ip);

	public native void setLocalProxyPort(int port);

	public native String getLocalLyricLocation();

	public native void setLocalLyricLocation(String localLyricLocation);

	/**
	 * Client version and user agent are free-form strings with no Java-side processing.
	 */
	public native String getClientVersion();

	public native void setClientVersion(String clientVersion);

	public native String getUserAgent();

	public native void setUserAgent(String userAgent);

	/**
	 * The GPS location is a single String, not separate coordinates.
	 */
	public native String getGpsLocation();

	public native void setGpsLocation(String gpsLocation);

	public native boolean getDownloadOverMobile();

	public native void setDownloadOverMobile(boolean downloadOverMobile);

	public native boolean isSyncOverMobile();

	public native void setSyncOverMobile(boolean syncOverMobile);

	/**
	 * Autosize and the max size are separate settings; this class does not tie one to the other.
	 */
	public native boolean isMediaCacheAutosize();

	public native void setMediaCacheAutosize(boolean mediaCacheAutosize);

	/**
	 * Max cache size is a plain int with no unit or bound checked on the Java side.
	 */
	public native int getMediaCacheMaxSize();

	public native void setMediaCacheMaxSize(int mediaCacheMaxSize);

	/**
	 * Network type is an int code; the Java side neither validates nor maps it.
	 */
	public native int getNetworkType();

	public native void setNetworkType(int networkType);

	public native boolean isCacheWhenStreaming();

	public native void setCacheWhenStreaming(boolean cacheWhenStreaming);

	/**
	 * Network-only-Wi-Fi is stored apart from the download and sync over mobile flags; nothing
	 * here reconciles them.
	 */
	public native boolean isNetworkOnlyWifi();

	public native void setNetworkOnlyWifi(boolean networkOnlyWifi);

	/**
	 * @category 通知底层相关的config改变了
	 */
	public native void update();

}
