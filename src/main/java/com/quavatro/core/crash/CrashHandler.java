/*
 * Installs itself as the process-wide handler for uncaught exceptions and, when one arrives, logs
 * it, shows a long centred Toast from a separate Looper thread, gathers package version data,
 * writes a crash report, waits half a second and then calls CommonUtil.release(). init must run
 * before any crash, because it stores the Context used for the Toast and the package lookup.
 * writeCrashLog reads versionName and versionCode from the crashInfo map that collectPackageInfo
 * fills, so uncaughtException collects them first.
 */
package com.quavatro.core.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.format.Formatter;
import android.text.format.Time;
import android.view.Gravity;
import android.widget.Toast;

import com.quavatro.core.common.CommonUtil;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * 捕获全局异常并给以提示
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** 系统默认的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /** 单例模式 */
    private static CrashHandler INSTANCE;

    /** 程序的Context对象 */
    Context mContext;

    /** 使用HashMap来保存版本信息和错误堆栈信息 */
    private HashMap<String, String> crashInfo = new HashMap<String, String>();

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {

    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {

        // Created on the first call and returned unchanged afterwards.
        if(INSTANCE == null) {
        	INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context;

        // The handler installed before this one is kept in mDefaultHandler before being replaced.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        ex.printStackTrace();

        // 记录异常并使用Toast提示
        String errorMsg = new StringBuilder("on error exception...").append(ex).append(" ").append(ex == null ? "null" : ex.getLocalizedMessage()).toString();
        // errorMsg joins the exception's toString and its localized message with a space.
        DLOG.error(errorMsg);
        // The Toast is shown from a new thread because it needs a Looper; Looper.prepare gives
        // that thread a message queue and Looper.loop keeps it running so the Toast can display
        // while the crashing thread goes on.
        new Thread("crashHandler") {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    Toast toast = Toast.makeText(mContext, "程序出错，即将退出", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Looper.loop();
                } catch (Exception e) {
                	// Both Exception and Error are caught, so a failure showing the Toast only
                	// prints a trace and raises nothing further from this thread.
                	e.printStackTrace();
                } catch (Error e) {
                	e.printStackTrace();
                }
            }

        }.start();

        // 收集版本信息
        collectPackageInfo(mContext);

        // 保存日志文件
        writeCrashLog(ex, null);

        // The 500 ms pause gives the Toast thread time to run before CommonUtil.release; an
        // interrupt only prints its trace and execution continues.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        CommonUtil.release();
    }

    /**
     * 保存错误信息到文件中
     * 
     * @return 返回文件名称
     */
    public String writeCrashLog(Throwable ex, Writer writer) {

        // Stays null unless the whole report is written, so a null return means writing failed.
        String fileName = null;
        // 保存错误报告文件
        final Writer info = new StringWriter();
        // Prints the trace of ex and then, following getCause, of each cause into one string; for
        // A caused by B caused by C it holds the traces of A, B and C in that order.
        final PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while(cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        final String result = info.toString();
        printWriter.close();

        // A null localized message is stored as the text "null" so the later write gets a string.
        crashInfo.put("EXEPTION", ex.getLocalizedMessage() == null ? "null" : ex.getLocalizedMessage());
        crashInfo.put("STACK_TRACE", result);
        try {
            Time t=new Time();
            t.setToNow();
            // Time.month counts from zero, hence the +1; fields are not zero-padded, so 9 h 5 min
            // 7 s gives the time part 9-5-7.
            String date = t.year + "-" + (t.month + 1) + "-" + t.monthDay;
            String time = t.hour + "-" + t.minute + "-" + t.second;
            
            String value = "";
            fileName = "crash-" + date + "_" + time + ".dmcr";
            // With no writer passed in, the report goes to a file at RT.defaultError plus a slash
            // and fileName, with missing parent folders made first; a supplied writer is written
            // to instead and is closed at the end as well.
            if (writer == null) {
                // 文件是否存在
                File file = new File(RT.defaultError + "/" + fileName);
                if(!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if(!file.exists()) {
                    file.createNewFile();
                }

                writer = new FileWriter(file);
            }
            try {
                // The UID line has its own try, so a failure there skips only that line; the
                // stored value defaults to "0".
                value = PreferenceStore.getInstance().getString("garvolio5uid", "0");
                writer.write("#UID :".concat(value));
            } catch(Exception e) { 
              e.printStackTrace();
            }
            // Fields are written one after another with no line separators, each starting with
            // "#".
            writer.write("#CLIENTVERSION :" + AppInfoConfig.clientVersion);
            writer.write("#CHANNELCODE :" + AppInfoConfig.channelCode);
            writer.write("#USERAGENT : " + PhoneInfo.userAgent);
            writer.write("#IMEI : " + PhoneInfo.imei);
            writer.write("#IMSI : " + PhoneInfo.imsi);
            
            value = "";
            // Available memory comes from ActivityManager.getMemoryInfo and
            // Formatter.formatFileSize turns the byte count into a readable size.
            ActivityManager am = (ActivityManager) RT.application.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            value = Formatter.formatFileSize(RT.application, mi.availMem);// 将获取的内存大小规格化
            writer.write("#AvailMemory:" + value);
            writer.write("#SDK : " + Build.VERSION.SDK_INT);
            writer.write("#"+"versionName:");
            // These lookups rely on collectPackageInfo having run; a null entry makes Writer.write
            // throw and the catch below returns null.
            writer.write(crashInfo.get("versionName"));
            writer.write("#versionCode:");
            writer.write (crashInfo.get("versionCode"));
            writer.write("#EXEPTION:");
            writer.write(crashInfo.get("EXEPTION"));
            writer.write("#STACK_TRACE:");
            writer.write(result);
            
            writer.flush();
            writer.close();
        } catch(Exception e) {
        	e.printStackTrace();
        	fileName = null;
        }
        
        return fileName;
    }

    /**
     * 收集程序的版本信息
     */
    public void collectPackageInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // Looks up this app's own package; versionName falls back to "not set" and versionCode
            // is stored as decimal text, while a missing package only prints a trace and leaves
            // crashInfo as it was.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(pi != null) {
                crashInfo.put("versionName", pi.versionName == null ? "not set" : pi.versionName);
                crashInfo.put("versionCode", "" + pi.versionCode);
            }
        } catch(PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
    }
}
