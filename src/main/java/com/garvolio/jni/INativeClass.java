/*
 * Serves as a base for objects whose work runs in native code. Class initialization loads the
 * native library and then calls the native loadClass. LoadCallback routes load results to an
 * OnLoadListener, first handing a DmHttp its cache file path. Each instance pairs lock(), which
 * blocks a caller for up to two minutes, with unLock(), which wakes it. equals compares instances
 * by mNativeContext.
 */
package com.garvolio.jni;

import android.content.Context;

import com.quavatro.core.feature.SdkHelper;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.SecurityTools;
import com.quavatro.infrastructure.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 原生态调用封装类
 */
public class INativeClass {
    public static interface OnLoadListener {
        public void onLoadComplete(int arg1, Object arg2, int arg3);
    }

    static {
        try {
            System.loadLibrary("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        INativeClass.loadClass();

    }

    private static native void loadClass();

    /**
     * Does nothing unless both _this and listens are non-null. A listener that is not an
     * OnLoadListener is only logged.
     */
    private static void LoadCallback(Object _this, int state,
                                     Object listens, int arg, String filePath) {
        if (_this != null && listens != null) {
            if (_this instanceof DmHttp) {
                ((DmHttp) _this).setmCacheFile(filePath);
            }
            if (listens instanceof OnLoadListener) {
                ((OnLoadListener) listens).onLoadComplete(state, _this, arg);
            } else {
                DLOG.info();
            }
        }
    }

    public Object lockInit = new Object();

    private Condition condition = null;
    private Lock lock = new ReentrantLock();
    /**
     * Only unLock changes this, always downward from 0, so once unLock has run, every later lock()
     * returns without waiting.
     */
    private int callLock = 0;// 可以cancel call次数

    protected int errorCode;
    protected int mNativeContext = 0;
    protected int mJniData = 0;

    public void lock() {
        lock.lock();
        synchronized (this) {
            // If unLock already ran, the wait is skipped, so a signal sent early is not lost.
            if (callLock < 0) {
                lock.unlock();
                return;
            }
        }

        // Each wait gets a fresh Condition, which unLock signals. While await blocks, it releases
        // the lock so unLock can acquire it.
        condition = lock.newCondition();

        try {
            final long curTime = System.currentTimeMillis();
            boolean isTimeOut = !condition.await(60 * 2, TimeUnit.SECONDS);
            if (isTimeOut) {
                final int callWaitTime = (int) (System.currentTimeMillis() - curTime);
                // After a full two-minute timeout, a DmHttp or DmLongconnHttp is cancelled and
                // given five more seconds to be signalled. Other subclasses just return.
                if (callWaitTime >= 1000 * 60 * 2) {
                    if (this instanceof DmHttp) {
                        ((DmHttp) this).cancel();
                        isTimeOut = condition.await(5, TimeUnit.SECONDS);
                        if (isTimeOut) {
                            return;
                        }
                    } else if (this instanceof DmLongconnHttp) {
                        ((DmLongconnHttp) this).Cancel();
                        isTimeOut = condition.await(5, TimeUnit.SECONDS);
                        if (isTimeOut) {
                            return;
                        }
                    }
                }
            } else {
                return;
            }
        } catch (InterruptedException e) {
            return;
        } finally {
            lock.unlock();
        }
    }

    private static native void initNative(int version, String host, String url,
                                          String bodyStr, boolean autoAppendCommParams, String signature);

    public static String makeUninstallParam() {
        StringBuffer temp = new StringBuffer();
        final String addr = "";
        // Joins client version, channel code, logged-in uid and IMEI with &, then encrypts the
        // bytes and returns them hex-encoded after addr.
        temp.append(addr).append(AppInfoConfig.clientVersion).append("&");
        temp.append(addr).append(AppInfoConfig.channelCode).append("&");
        temp.append("uid=").append(SdkHelper.getInstance().getSession().loginUid()).append("&");
        temp.append("imei=").append(PhoneInfo.imei);
        byte[] paramBufBytes = temp.toString().getBytes();
        byte[] encParamBuf = SecurityTools.Crypto.encrypt(paramBufBytes, "");
        return addr.concat(SecurityTools.bytesToHexString(encParamBuf));
    }

    public static void setupUninstaller() {
    }

    private static String getUserSerial() {
        //获取当前的用户id
        String callMethod = "getSerialNumberForUser";
        String serial = null;
        try {
            Object manager = RT.application.getSystemService(Context.USER_SERVICE);
            if (manager == null) {
                //获取系统service失败
                DLOG.debug();
            } else {
                try {
                    //通过反射 获取该方法
                    Object myUserHandle = android.os.Process.class.getMethod("myUserHandle").invoke(android.os.Process.class);
                    Method method = manager.getClass().getMethod(callMethod, new Class[]{myUserHandle.getClass()});
                    long userId = (Long) method.invoke(manager, myUserHandle);
                    serial = String.valueOf(userId);
                } catch (NoSuchMethodException e) {
                    DLOG.error();
                } catch (IllegalArgumentException e) {
                    DLOG.error();
                } catch (IllegalAccessException e) {
                    DLOG.error();
                } catch (InvocationTargetException e) {
                    DLOG.error();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            serial = null;
        }

        // Every failure path, including a null service, ends with the serial "0".
        if (StringUtil.isEmpty(serial)) {
            serial = "0";
        }
        DLOG.debug();
        return serial;
    }

    protected native void release();

    public int responseCode() {
        return errorCode;
    }

    public void unLock() {
        synchronized (this) {
            callLock--;
        }
        try {
            lock.lock();
            // condition stays null until some lock() has waited, and in that case no signal is
            // sent.
            if (condition != null) {
                condition.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    public void Load(OnLoadListener listens, int arg1) {
        // Delegates to load, which does nothing in this class, so a subclass must override load to
        // do any work.
        load(listens, arg1);
    }

    protected void load(OnLoadListener listens, int arg1) {
    }

    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if (this == o) {
            same = true;
        } else if (o == null) {
            same = false;
        } else if (o instanceof INativeClass) {
            final INativeClass other = (INativeClass) o;
            // Instances of any subclasses are equal exactly when their mNativeContext values
            // match, so two objects that both still hold 0 compare equal.
            if (this.mNativeContext != other.mNativeContext) {
                same = false;
            } else {
                same = true;
            }
        } else {
            same = false;
        }
        return same;
    }

    public int getSDKObjCode() {
        return mNativeContext;
    }
}
