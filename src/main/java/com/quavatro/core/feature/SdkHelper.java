/*
 * Builds and holds the one native SDK session for the app. init() fills a DmConfig from app, phone
 * and server settings, then creates the DmServiceInfo and DmSession and initializes the session.
 * It then wakes any callers blocked in the getters. getSession, getLog and getServiceInfo lock the
 * same instance and wait on its monitor until init sets the initialized flag, so a caller that
 * arrives before init runs blocks. A saved default uid is stored in two forms, an int and string
 * bytes, and is read back with a fallback between them.
 */
package com.quavatro.core.feature;

import android.net.Proxy;

import com.garvolio.jni.DmConfig;
import com.garvolio.jni.DmLog;
import com.garvolio.jni.DmServiceInfo;
import com.garvolio.jni.DmSession;
import com.quavatro.core.logic.ServiceInfoManager;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.config.Setting;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DeviceSdkUtil;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.connection.Network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class SdkHelper  {
    private DmSession session = null;
    private DmLog log = null;
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static SdkHelper instance = null;
    /**
     * init sets this to true after sessionInit returns and before notifyAll. The getters treat
     * false as not ready even when session is already non-null.
     */
    private boolean initialized = false;
    private DmServiceInfo serviceInfo = null;
    private DmConfig config;

	private SdkHelper() {
		
	}
	
	public final  DmSession getSession(){
		synchronized (this) {
			// Waits once for init's notifyAll and throws if woken while still uninitialized. On
			// interrupt it prints the trace, keeps the interrupt status set and returns the current
			// field, which may still be null.
			if(this.session == null || !initialized){
				try {
					DLOG.a();
					this.wait();
					DLOG.a();
					if(!this.initialized) throw new  RuntimeException("SDKHelper class is not initialized!");
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			} 
			return session;
		}
	}
	
	
	/**
	 * Waits the same way as getSession. init holds the monitor from creating the session until
	 * after notifyAll, and it creates the log inside that span. So a woken waiter never sees
	 * initialized as true while log is still null.
	 */
	public final DmLog getLog(){
		synchronized (this) {
			if(this.session == null || !initialized){
				try {
					this.wait();
					if(!this.initialized) throw new  RuntimeException("SDKHelper class is not initialized!");
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			} 
			return log;
		}
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls create only one instance.
	 */
	public synchronized static SdkHelper getInstance(){
		if(instance == null){
			instance = new SdkHelper();
		}
		return instance;
	}

	/**
	 * The null check on session runs inside the monitor, so only the first call does the setup and
	 * later calls do nothing. Cached server URLs are parsed into the static config before
	 * buildConfig reads ServerUrlConfig. Memory-file mode is switched on before the DmSession is
	 * constructed.
	 */
	public final void init(){
        DLOG.a();
        synchronized (this) {
            if(this.session == null){
                DeviceSdkUtil.init();
                JSONObject json = CacheStore.instance.getJson("ml_serverinfo_server");
                DLOG.a();
                // With no cached server-info JSON, the stored "_serviceinfo_md5" entry is removed.
                // Otherwise the cached URLs are parsed into the static config.
                if (json != null) {
                    ServiceInfoManager.parseServerUrls(json);
                } else {
                    PreferenceStore.getInstance().remove("_serviceinfo_md5");
                }
                DLOG.a();
                DLOG.a();
                config = buildConfig();
                DmServiceInfo info = new DmServiceInfo();
                info.setLogNotrealtime(ServerUrlConfig.nrtlog);
                info.setLogRealtime(ServerUrlConfig.rtlog);
                this.serviceInfo = info;
                if(AppInfoConfig.useMemoryDisk){
					DmSession.setMemFileMode();
				}
                this.session = new DmSession(config,this.serviceInfo);
                this.session.sessionInit();
                initialized = true;

                this.session.setNetworkOnlyWifi(Setting.NetworkOnlyWifi);

                //其他对象的生成
                this.log = new DmLog();
                String lastIMSI = PreferenceStore.getInstance().getString("lastimsi", "");
                // The IMSI counts as changed only when the current one is non-empty and differs
                // from the stored one. An empty current IMSI gives false; a current "A" against a
                // stored "" gives true.
                boolean isIMSIChanged = StringUtil.isEmpty(PhoneInfo.imsi) ? false : !PhoneInfo.imsi.equals(lastIMSI);
                PreferenceStore.getInstance().putString("lastimsi", PhoneInfo.imsi);
                PreferenceStore.getInstance().commit();
                session.setOnlineRequestLog(false);
                this.notifyAll();//让getSession等有限制返回的地方先返回

                DLOG.a();
                // This call to getSession does not wait: session is set, initialized is true, and
                // this thread already holds the monitor.
                SdkHelper.getInstance().getSession().getServiceInfo().update();
                new ServiceInfoManager(isIMSIChanged).loadServiceInfo();
                DLOG.a();
            }
        }
	}

    public static void prepare() {
    }

    /**
     * Copies static app, phone and server values into a fresh config. Those statics must be filled
     * before init calls this.
     */
    private static DmConfig buildConfig() {
        // Config
        DmConfig config = new DmConfig();

        config.setApiVersion(1);
        config.setApplicationKey("YOUR_APPLICATION_KEY");
        config.setMediaCacheLocation(RT.SdkMediaCacheLoction);
        config.setMediaCacheAutosize(true);
        config.setMediaCacheMaxSize(128);
        config.setDownloadLocation(RT.SdkDownloadLocation);
        DLOG.a();
        config.setMaxDownloadings(1);
        config.setAppDocumentsPath(RT.SdkAppDocumentsPath);
        config.setHttpCacheLocation(RT.SdkHttpCacheLocation);
        config.setLocalFileLocations(RT.mLocalExternalPath);
        // 歌词文件路径参数，用来告知SDK，会把自己缓存的歌词文件放到哪个目录
        config.setLocalLyricLocation(RT.defaultRootPath);
        config.setUserdataLocation(RT.SdkUserdataLocation);
        config.setLogLocation(RT.SdkLogLocation);
        config.setLicenseCode(AppInfoConfig.licenceid);
        config.setClientVersion(AppInfoConfig.clientVersion);
        config.setChannelCode(AppInfoConfig.channelCode);

        config.setUserAgent(PhoneInfo.userAgent);
        config.setCellphoneNumber(PhoneInfo.phoneNumber);
        config.setDeviceCode(PhoneInfo.devi);

        config.setImsi(PhoneInfo.imsi);

        config.setImei(PhoneInfo.imei);

        config.setIccid(PhoneInfo.iccid);
        config.setNetworkType(PhoneInfo.netType);
        DLOG.a();
        config.setStationLocation(PhoneInfo.cls);
        config.setGpsLocation(String.valueOf(PhoneInfo.gls));
        config.setMachineCode(PhoneInfo.mechineid);
        config.setProxyServerName(ServerUrlConfig.proxyServerTcp);
        DLOG.a();
        config.setWapServerName(ServerUrlConfig.proxyServerHttp);
        DLOG.a();
        config.setProxyServerTcpPort(ServerUrlConfig.proxyServerTcpPort);
        DLOG.a();
        config.setProxyServerHttpPort(ServerUrlConfig.proxyServerHttpPort);
        DLOG.a();
        config.setNetworkOnlyWifi(Setting.NetworkOnlyWifi);

        // If a login setter throws, the catch path applies the empty sid, the zero login uid and
        // the saved default uid again.
        try {
            config.setLoginSid("");
            config.setLoginUid(0);
            int preuid = loadPreuid();
            DLOG.a();
            config.setDefaultUid(preuid);
            DLOG.a();
        } catch (Throwable r) {
            int preuid = loadPreuid();
            DLOG.f();
            config.setLoginSid("");
            config.setLoginUid(0);
            config.setDefaultUid(preuid);
        }

        // A local proxy is set only when the network is available and Android reports a non-blank
        // default host with a positive port. Otherwise an empty host and port 0 are set.
        if (Network.isNetAvailable()) {
            String proxyhost = Proxy.getDefaultHost();
            int proxyport = Proxy.getDefaultPort();
            if (proxyhost != null && proxyhost.trim().length() > 0 && proxyport > 0) {
                DLOG.a();
                config.setLocalProxyIp(Proxy.getDefaultHost());
                config.setLocalProxyPort(Proxy.getDefaultPort());
            } else {
                config.setLocalProxyIp("");
                config.setLocalProxyPort(0);
            }
        } else {
            config.setLocalProxyIp("");
            config.setLocalProxyPort(0);
        }
        return config;
    }

    /**
     * Writes the id as an int and commits, then writes its decimal string bytes under the same
     * key. loadPreuid can read either form.
     */
    public static void savePreuid(int id) {
        DLOG.a();
        PreferenceStore.getInstance().putInt("sdkpreuid", id);
        PreferenceStore.getInstance().commit();
        PreferenceStore.getInstance().putBytes("sdkpreuid",String.valueOf(id).getBytes(), false);
    }

    /**
     * Returns 0 when nothing is stored. It tries the int form first. If that throws or gives 0, it
     * parses the trimmed string form, so " 42 " becomes 42. A parse failure prints its trace and
     * leaves 0.
     */
    public static int loadPreuid() {
        int id = 0;
        try {
            id = PreferenceStore.getInstance().getInt("sdkpreuid", 0);
        }catch (Throwable e) {
            // fall back to the string-stored value below
        }
        if (id == 0) {
            try {
                String idstr = PreferenceStore.getInstance().getString("sdkpreuid", false);
                if (idstr != null && idstr.length() > 0) {
                    id = Integer.parseInt(idstr.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

	public static void warmUp(){
    }
	
	/**
	 * Waits like getSession. On interrupt it only prints the trace and returns the current
	 * serviceInfo, which may still be null.
	 */
	public final DmServiceInfo getServiceInfo() {
		synchronized (this) {
			if(this.session == null || !initialized){
				try {
					this.wait();
					if(!this.initialized) throw new  RuntimeException("SDKHelper class is not initialized!");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
			return serviceInfo;
		}
	}
	
	/**
	 * Clears both backup lists before refilling them, so a repeat call replaces the entries
	 * instead of adding to them. Each list is filled only from a non-empty configured string; the
	 * flag is true for HTTP and false for TCP.
	 */
	public static void applyBackupServers(){
		ServiceInfoManager.backupTcpServers.clear();
		ServiceInfoManager.backupHttpServers.clear();
		if(!StringUtil.isEmpty(ServerUrlConfig.proxyserver_bak_http)){
			ServiceInfoManager.addBackupServers(ServerUrlConfig.proxyserver_bak_http, true);
			DLOG.a();
		}
		if(!StringUtil.isEmpty(ServerUrlConfig.proxyserver_bak_tcp)){
			ServiceInfoManager.addBackupServers(ServerUrlConfig.proxyserver_bak_tcp, false);
			DLOG.a();
		}
	}

    /**
     * Only the user agent is URL-encoded; if encoding fails, ua stays empty. The result starts
     * with "&", so it is appended to a URL that already has a query. Because it calls getSession,
     * it can block until init completes.
     */
    public final String buildQueryParams(){
        String ua = "";
        try {
            ua = URLEncoder.encode(PhoneInfo.userAgent, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "&mcv=".concat(AppInfoConfig.clientVersion).concat("&mchannel=").concat(AppInfoConfig.channelCode)
                .concat("&mlicense=").concat(AppInfoConfig.licenceid)
                .concat("&uid=")
                .concat(AccountManager.getInstance().currentUserId()).concat("&sid=")
                .concat(getSession().getUserSession()).concat("&ua=").concat(ua);
    }

}
