/*
 * Connects a native account and connection library to the app. Each DmSession pairs a native peer
 * (loadClass, construct) with its DmConfig and DmServiceInfo, and sessionInit hands both to native
 * init. Native callbacks arrive through the static postEventFromNative, which maps each callback
 * type to an app event id and posts it through MessageDispatcher. A background looper thread polls
 * on a timer and asks a main-thread handler to call the native processEvents. The J-suffixed
 * wrappers add login timing around native login and register calls; the remaining methods call
 * straight into native code.
 */
package com.garvolio.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.core.crash.CrashHandler;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.logic.splash.SplashAdLoader;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.engine.LooperThread;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.log.LoginTimeLogger;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.UiThread;

import java.io.StringWriter;

public class DmSession extends INativeClass {
	/**
	 * Callback type codes that postEventFromNative receives as cbType. The values are not
	 * contiguous: 4, 5, 18 and 19 have no constant here. Any code without its own case is posted
	 * as event 0.
	 */
	public static final int DM_SESSION_CBT_POST_MESSAGE = 0;
	public static final int DM_SESSION_CBT_LOGGED_IN = 1;
	/**
	 * 退出登录
	 */
	public static final int DM_SESSION_CBT_LOGGED_OUT = 2;
	public static final int DM_SESSION_CBT_CONNECTION_ERROR = 3;
	/**
	 * -1 takes the fatal path, which records a Java stack for the native side instead of posting
	 * an event.
	 */
	public static final int DM_SESSION_CBT_FATAL_ERROR = -1;
	public static final int DM_SESSION_CBT_UPDATEINFO_COMPLETE = 6;
	public static final int DM_SESSION_CBT_RESETPWD_COMPLETE = 7;
	public static final int DM_SESSION_CBT_CHANGEPWD_COMPLETE = 8;
	public static final int DM_SESSION_CBT_REQUESTBIND_COMPLETE = 9;
	public static final int DM_SESSION_CBT_REGISTER_COMPLETE = 10;
	public static final int DM_SESSION_CBT_GETMOBILECAPTCHA_COMPLETE = 11;
	public static final int DM_SESSION_CBT_GETEMAILCAPTCHA_COMPLETE = 12;
	public static final int DM_SESSION_CBT_SETPORTRAIT_COMPLETE = 13;
	public static final int DM_SESSION_CBT_SETBGIMG_COMPLETE = 14;
	public static final int DM_SESSION_CBT_BINDTHIRDACCOUNT_COMPLETE = 15;
	public static final int DM_SESSION_CBT_UNBINDTHIRDACCOUNT_COMPLETE = 16;
	public static final int DM_SESSION_CBT_ACCOUNT_EXPIRED = 17;
	public static final int DM_SESSION_CBT_PREREGISTER_UID = 20;
	public static final int DM_SESSION_CBT_NEW_PREREGISTER_UID = 21;
	/**
	 * Has no case in postEventFromNative, so a callback with this type falls to default and is
	 * posted as event 0.
	 */
	public static final int DM_SESSION_MESSAGE_EVENT = 100;
	public static final int DM_SESSION_CBT_UPDATESOUNDDESC_COMPLETE = 22;


	
	public static final String TAG = "DmSession";
	private DmConfig m_config;
	private DmServiceInfo m_serviceinfo;
	private EventHandler mEventHandler;
	/**
	 * Starts at -1 and is set to 0 by Login before the native login call.
	 */
	public int lastCallback = -1;
	private long lastTime = System.currentTimeMillis();
	/**
	 * isConnected treats 0 as connected.
	 */
	private int connectStatus;
	/**
	 * The what code of the polling message used by both AsncHandler and EventHandler. It has the
	 * same value 0 as DM_SESSION_CBT_POST_MESSAGE, but the two are used on different paths.
	 */
	private static final int DM_SESSION_CBT_POST_MESSAGE_LOOP = 0;
	/**
	 * Counts main-thread processEvents passes; EventHandler uses it to time the periodic
	 * DmGc.GcDmSdk call.
	 */
	public int GCCount = 0;
    public interface OnSessionEventListener
    {
        public void OnSessionEvent(Message paramMessage);
    }
    /**
     * Static, so one listener serves all sessions, and each setOnSessionEventListener call
     * replaces the previous one.
     */
    private static OnSessionEventListener mOnSessionEventListener;
    
	static {
		loadClass();
	}
	
	public DmSession(DmConfig paramDmConfig, DmServiceInfo paramDmServiceInfo) {
		// construct runs while m_config and m_serviceinfo are still null.
		construct();
		this.m_config = paramDmConfig;
		this.m_serviceinfo = paramDmServiceInfo;
		// Instance fields start null, so every session gets its own EventHandler bound to the main
		// looper.
		if(mEventHandler == null){
			this.mEventHandler = new EventHandler(Looper.getMainLooper());
		}
		if(asncHandler == null){
			// The poll handler runs on its own looper thread. If that thread yields no looper,
			// polling falls back to the main looper and still runs, but on the UI thread.
			LooperThread t = new LooperThread("DM SDK ON Callback");
			Looper loop = t.getLooper();
			if(loop != null){
				asncHandler = new AsncHandler(loop);
			}else{
				asncHandler = new AsncHandler(Looper.getMainLooper());
			}
			//处理就启动一个线程。异步调用的消息。
			asncHandler.sendEmptyMessage(DM_SESSION_CBT_POST_MESSAGE_LOOP);
		}
	}

	/**
	 * Passes config and service info to native init, then sets the third-party bind protocol to 1
	 * and the heartbeat from AppInfoConfig.heartTime; the setters run only after init returns. Any
	 * Exception, including the SecurityException that init declares, is printed and swallowed. In
	 * that case the setters are skipped and the caller is not told.
	 */
	public void sessionInit() {
		try {
			DLOG.a();
			DmSession.init(this.m_config, this.m_serviceinfo);
			DLOG.a();
			setThirdBindProtocalType((short) 1);
			setLongConnHeartbeatTime(AppInfoConfig.heartTime);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private static native void loadClass();

	private native void construct();

	public DmConfig getConfig() {
		return m_config;
	}
	public DmServiceInfo getServiceInfo() {
		return m_serviceinfo;
	}

	// 由native层回调，签名不可修改
	private static int postEventFromNative(Object paramObject, int cbType,
			int paramInt2, int paramInt3, Object paramObject2) {
		// Default event id. UPDATEINFO and UPDATESOUNDDESC keep this value because their case sets
		// nothing.
		int eventId = 1006;
		int result = 0;
		DLOG.a();
		DmSession localDmSession = (DmSession) paramObject;
		// A null session object yields -1, and no event is posted.
		if (localDmSession == null) {
			return -1;
		}

		if (cbType == -1) {
			GarvolioRuntimeException localGarvolioRuntimeException = new GarvolioRuntimeException("Exception From Native!!!");
			
			
			// The crash report is written only while RT.lockStartService is still false. The first
			// fatal callback sets the flag, collects package info and writes a crash log; later
			// fatal callbacks only return -1.
			synchronized (RT.lockService) {
				if(!RT.lockStartService){
					RT.lockStartService = true;
					//启动crash服务
					DLOG.a();
					CrashHandler.getInstance().collectPackageInfo(RT.application);
					StringWriter localStringWriter = new StringWriter();
					CrashHandler.getInstance().writeCrashLog(localGarvolioRuntimeException, localStringWriter);
					if( localStringWriter.getBuffer() != null && localStringWriter.getBuffer().length() > 0){
						// The log is flattened to one line for the native side: carriage returns
						// are dropped and line feeds become '|'. For example, two stack lines
						// ending in CR LF come out as a single line joined by '|'.
						setJavaStackInfo(localStringWriter.toString().replace("\r", "").replace("\n", "|"));
					}
				}
				result = -1;
			}
			return result;
		}

		switch (cbType) {
		// Plain post-message callbacks and new-preregister callbacks return 0 without posting
		// anything.
		case 0:
		case DM_SESSION_CBT_NEW_PREREGISTER_UID:
			return result;
		case DmSession.DM_SESSION_CBT_LOGGED_IN: {
			//处理登录回调。
			DmUser user = (localDmSession == null?null:localDmSession.loginUser());
			DLOG.a();

			//处理登陆错误的问题，如果登陆成功。				
			if(paramInt2 == 0 && user != null){
				LoginTimeLogger.getInstance().stopTiming();
				LoginTimeLogger.getInstance().setFailCode(0);
				LoginTimeLogger.getInstance().flush();
				String str3 = "UserManager.ins().getUserID():" + AccountManager.currentUserId();
				DLOG.a();
				// Even on success, the event's arg is -2 when AccountManager has no current user
				// id, and 0 otherwise. The object is AppHelper.toMessageObject(0) in both cases.
				if (!TextUtils.isEmpty(AccountManager.currentUserId())) {
					MessageDispatcher.getInstance().post(1001, 0, paramInt3, AppHelper.toMessageObject(0));
					return result;
				}
				MessageDispatcher.getInstance().post(1001, -2, paramInt3, AppHelper.toMessageObject(0));
				return result;
			}
			// A zero status with no user becomes error -1, so listeners never see it as success,
			// while the logger still records the raw status. For example, paramInt2 0 with a null
			// user posts 1001 with -1 but calls setFailCode(0).
			int errorCode = paramInt2 == 0 ? -1 : paramInt2;
			LoginTimeLogger.getInstance().incrementFailTimes();
			LoginTimeLogger.getInstance().setFailCode(paramInt2);
			LoginTimeLogger.getInstance().flush();
			MessageDispatcher.getInstance().post(1001, errorCode, paramInt3, paramObject2);
			return result;
		}
		case DmSession.DM_SESSION_CBT_LOGGED_OUT:
			eventId = 1002;
			ClogReporter.getInstance().reportLogout();
			break;			
		case DmSession.DM_SESSION_CBT_CONNECTION_ERROR:
			eventId = 1005;
			break;
		case DmSession.DM_SESSION_CBT_UPDATEINFO_COMPLETE:
       case DmSession.DM_SESSION_CBT_UPDATESOUNDDESC_COMPLETE:
			break;
		case DmSession.DM_SESSION_CBT_RESETPWD_COMPLETE:
			eventId = 1007;
			break;
		case DmSession.DM_SESSION_CBT_CHANGEPWD_COMPLETE:
			eventId = 1008;
			break;
		case DmSession.DM_SESSION_CBT_REQUESTBIND_COMPLETE:
			eventId = 1010;
			break;
       case DM_SESSION_CBT_REGISTER_COMPLETE:
			eventId = 1003;
			break;
		case DM_SESSION_CBT_GETMOBILECAPTCHA_COMPLETE:
			eventId = 1004;
			break;
		case DmSession.DM_SESSION_CBT_GETEMAILCAPTCHA_COMPLETE:	
			eventId = 1009;
			break;
		case DmSession.DM_SESSION_CBT_SETPORTRAIT_COMPLETE:
			eventId = 1011;
			break;
		case DmSession.DM_SESSION_CBT_SETBGIMG_COMPLETE:
			eventId = 1012;
			break;
       case DmSession.DM_SESSION_CBT_BINDTHIRDACCOUNT_COMPLETE:
			eventId = 1016;
			break;
       case DmSession.DM_SESSION_CBT_UNBINDTHIRDACCOUNT_COMPLETE:  
			eventId = 1017;
			break;
       case DM_SESSION_CBT_ACCOUNT_EXPIRED:
			eventId = 1013;
			break;
       case DM_SESSION_CBT_PREREGISTER_UID:
			// Stores paramInt2 as the preregistered uid, queues SplashAdLoader.reportLocale on the
			// main thread, and returns without posting an event.
			SdkHelper.getInstance().savePreuid(paramInt2);
			
			Runnable localRunnable = new Runnable() {
				@Override			
				public void run() {
					SplashAdLoader localLoader = new SplashAdLoader();
					localLoader.reportLocale();
				}
			};
			UiThread.mainHandler.post(localRunnable);
			
	    	return result;
		default:
			// Unknown callback types are still posted, with event id 0.
			eventId = 0;
			break;
		}
		// Every case that breaks out of the switch ends here and posts the mapped id with the
		// native args unchanged.
		MessageDispatcher.getInstance().post(eventId, paramInt2, paramInt3, paramObject2);
		return result;
	}
	
	AsncHandler asncHandler;
	/**
	 * Drives the poll timer: each pass asks EventHandler to process native events and then
	 * reschedules itself. The loop started in the constructor therefore keeps running.
	 */
	private class AsncHandler extends Handler{
		public AsncHandler(Looper loo){
			super(loo);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == DM_SESSION_CBT_POST_MESSAGE_LOOP){
				// Posting only when no such message is queued stops a slow main thread from piling
				// up processEvents passes.
				if(mEventHandler != null && !mEventHandler.hasMessages(DM_SESSION_CBT_POST_MESSAGE_LOOP)){
					mEventHandler.sendEmptyMessage(DM_SESSION_CBT_POST_MESSAGE_LOOP);//通知回调处理。  
				}
				//存在消息就，根据消息间隔进行轮休。。
				if(PhoneInfo.isScreenOFF){
					sendEmptyMessageDelayed(DM_SESSION_CBT_POST_MESSAGE_LOOP, 15000);
				}
				else if(AppHelper.isAppInBackground())
				{
					sendEmptyMessageDelayed(DM_SESSION_CBT_POST_MESSAGE_LOOP, 5000);
				}else{
					sendEmptyMessageDelayed(DM_SESSION_CBT_POST_MESSAGE_LOOP, 200);
				}
			}	
		}
	}
	/**
	 * Main-looper handler that makes the native processEvents call requested by AsncHandler.
	 */
	private class EventHandler extends Handler{
		public EventHandler(Looper loop){
			super(loop);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DM_SESSION_CBT_POST_MESSAGE_LOOP:
				// processEvents runs while holding lockInit, so it cannot overlap other code that
				// synchronizes on that lock.
				synchronized (lockInit) {
					processEvents();
				}
				// 每处理300次回收一次SDK对象
				if(GCCount % 300 == 0){
					GCCount = 0;
					DmGc.GcDmSdk();
				} 
				GCCount++;
				break;
			default:
				break;
			}
		}
	}
	

	
	/**
	 * True only when connectStatus is 0.
	 */
	public boolean isConnected(){
		if(connectStatus == 0)
		return true;
		return false;
	}
    public static void setOnSessionEventListener(OnSessionEventListener sessionEventListener){
    	mOnSessionEventListener = sessionEventListener;
    }
    public int updateConfig() {
        // Pushes the current m_config to native and returns the native result.
        return updateConfig(m_config);
    }
    
	//将native的函数变成了java的，可能有其他的状态需求。所以用java重新包装一次。
	public void loginThirdPlatformJ(int type, String openID, String openToken) {
        // The logger is armed and the start time stamped before the native call, so the later
        // LOGGED_IN callback stops the timer against this start.
        LoginTimeLogger.getInstance().arm();
		LoginTimeLogger.getInstance().setStartTime(System.currentTimeMillis());
        loginThirdPlatform(type, openID, openToken);
        
	}

	public void loginThirdPlatformJ2(int type, String openID, String openToken,String openSecret) {
        LoginTimeLogger.getInstance().arm();
		LoginTimeLogger.getInstance().setStartTime(System.currentTimeMillis());
        loginThirdPlatform2(type, openID, openToken,openSecret);
	}

	
	private native void loginThirdPlatform(int type, String openID, String openToken);	
	private native void loginThirdPlatform2(int type, String openID, String openToken,String openSecret);	
    
	public void registerByMailJ(String email, String password) {     
		// Registration records a start time but, unlike the login wrappers, does not arm the
		// logger.
		LoginTimeLogger.getInstance().setStartTime(System.currentTimeMillis());
		registerByMail(email, password);
	}
	
	private native void registerByMail(String email, String password);

	public void registerByMobileJ(String mobile, String captcha) {
		LoginTimeLogger.getInstance().setStartTime(System.currentTimeMillis());
		registerByMobile(mobile, captcha);
	}
	
	private native void registerByMobile(String mobile, String captcha);
	public void Login(String username, String password, boolean visible) {
		DLOG.a();
		LoginTimeLogger.getInstance().arm();
		// lastCallback is reset to 0 as the login request starts.
		this.lastCallback = 0;
		LoginTimeLogger.getInstance().setStartTime(
				System.currentTimeMillis());
		this.login(username, password,visible);
	}
	private native void login(String username, String password, boolean visible);
	
	/**
	 * Logs, then forwards to the private native addBackupServer, passing isHttp as its boolean
	 * flag.
	 */
	public void addBackupServerJ(String ip, short port, boolean isHttp) {
		DLOG.a();
		addBackupServer(ip, port, isHttp);
	}


	//以下函数直接对接函数库调用
	public native void beforeexit();

	public native String getAtom();
	public native String getGarvolioStr(String appId);
	public native void bindThirdAccount(int type, String openID, String openToken);	
	public native int getDMPlatformType();
	public native void setApplicationKey(String clientId);
	public native void setChannelCode(String channelCode);
	public native void setClientVersion(String clientVersion);
	public native void setDeviceCode(String deviceCode);
	public native void setFailedIpServerOpt(String buffer);
	public native void setGpsLocation(String gpsinfo);
	public native void setImei(String imei);
	public native void setImsi(String imsi);
	public native void setLicenseCode(String licenseCode);
	public native void setMachineCode(String machineCode);
	
	public native boolean setnetworktype(int paramInt);
	public native void setStationLocation(String stationLocation);
	public native void setUserAgent(String userAgent);
	public native void unbindThirdAccount(int accountType);
	private native void addBackupServer(String ip, short port, boolean paramBoolean);
	public native void connBackupServerReset();
	public native int loginUid();
	public native DmUser loginUser();
	public native void resetpwd(String account, String code, String pwd);
	public native void changpwd(String oldpwd, String newpwd);
	public native void setThirdBindProtocalType(short ver);
	public native int setUserdataLocation(String userDataPath);
	
	public native int autologin(int loginOffline);
	public native void bindmobile(String mobileNumber, String c);
	public native int connectionstate();
	public native void getemailcaptcha(String emailAddress, int c);
	public native void getmobilecaptcha(String mobile, int c, boolean isLongTermValid);
	public native int getLoginStatus();
	public native String getUserSession();
	public native boolean forgetMe(int c);
	public native int numRememberedUsers();
	public native String rememberedUserNickName(int index);
	public native boolean logout();
	public native String rememberedUserPortrait(int index);
	public native void setCellphoneNumber(String cellphoneNumber);
	public native void setbgimg(String image);
	public native void setportrait(String image);
	public native void updateSoundDesc(String soundDesUrl, String soundDesType, int duration);

	public native boolean startnetwork();

	public native boolean stopnetwork();

	public native void updateinfo(String nick, String home, int gender, String birthDate, 
			String country, String province, String city, int forlang);
	public native int setLocalProxy(String host, int port, String user, String passwd);
	public native int setLogLocation(String logLocation);
	public native int setNetworkOnlyWifi(boolean paramBoolean);
	public native int setNetworkUseProxy(boolean paramBoolean);

	public native void setProxyCommonAddr(String addr, int port);	
	public native void setProxyWapAddr(String addr, int port);
	public native void setLongConnHeartbeatTime(int heartTime);	
	public native void sdkReload();
	public native void sdcardDisabled();
	
	public native void setOnlineRequestLog(boolean logloc);
	public native boolean isOnlineRequestLog();
	
	public native void resetNetworkStatistics(int paramInt);
	public native long getNetworkInBytes(int paramInt);
	public native long getNetworkOutBytes(int paramInt);
	
	/**
	 * Called only from sessionInit, which catches its exceptions.
	 */
	private static native int init(DmConfig mConfig,DmServiceInfo sinfo) throws SecurityException;
	private native int updateConfig(DmConfig paramDmConfig);
	private native void processEvents();
	
	/**
	 * Receives the one-line Java stack built on the fatal callback path.
	 */
	private static native void setJavaStackInfo(String mStack);
	public static native void setMemFileMode();

	
}
