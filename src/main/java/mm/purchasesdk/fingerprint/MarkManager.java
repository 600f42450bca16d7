/*
 * Facade over the IdentifyApp fingerprint routines. It works out which CPU ABI the APK ships
 * native libraries for and passes it into initialization and static mark retrieval. It also
 * forwards the dynamic question-and-answer calls. After most calls it copies
 * IdentifyApp.getLastError into status, while getStatus queries IdentifyApp directly. The
 * FINGERPRINT_* constants name values of that error code, and MarkThread polls for
 * FINGERPRINT_COMPUTING.
 */
package mm.purchasesdk.fingerprint;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.purchasesdk.core.utils.LogUtil;

public class MarkManager {
	private static int status = 0;

	public static final int FINGERPRINT_SUCCESS = 0;
	public static final int FINGERPRINT_INIT_FAILED = -1;
	public static final int FINGERPRINT_PARAM_ERROR = -2;
	public static final int FINGERPRINT_FILE_ERROR = -3;
	public static final int FINGERPRINT_SF_INVALID = -4;
	public static final int FINGERPRINT_THREAD_ERROR = -5;
	public static final int FINGERPRINT_COMPUTING = -6;
	public static final int FINGERPRINT_DATA_ERROR = -7;
	public static Boolean iS_NEED_DYQUESTION=true;
	
	
	/**
	 * Performs the same steps as the static init; if opening the APK throws IOException, the
	 * exception is only printed and IdentifyApp.init is never called.
	 */
	public MarkManager(Context context, int isDyn) {
		try {
			IdentifyApp.init(context, getAPKCpuABI(context),isDyn);
			status =IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void init(Context context, int isDyn) {
		try {
			IdentifyApp.init(context, getAPKCpuABI(context),isDyn);
			status =IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Picks the ABI whose native libraries are packaged in the APK: first ABI, else second ABI, else "armeabi".
	private static String getAPKCpuABI(Context context) throws IOException {
		String firstAbi = null;
		String sencondAbi = null;
		boolean bool = true;
		String cpuAbi = "armeabi";
		// Each lookup returns null when the system property class or its method cannot be reached
		// by reflection.
		firstAbi = getSystemInfo("ro.product.cpu.abi", null);// first
		sencondAbi = getSystemInfo("ro.product.cpu.abi2", null);// second

		System.currentTimeMillis();
		// If neither property could be read, the method returns null rather than the armeabi
		// default.
		if (firstAbi != null || sencondAbi != null) {
			Context destContext = context;
			String theAbiPath = "lib/";
			ContextWrapper contextWrapper = (ContextWrapper) destContext;
			String ApkFileName = contextWrapper.getPackageCodePath();

			ZipFile zipfile = new ZipFile(ApkFileName);

			Enumeration<?> enu = zipfile.entries();

			// Entries are scanned in zip order. A match on the first ABI returns at once, while a
			// match on the second is only recorded and the scan goes on. For example, with first
			// ABI armeabi-v7a and second ABI armeabi, entries lib/armeabi/a.so then
			// lib/armeabi-v7a/b.so give armeabi-v7a.
			while (enu.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) enu.nextElement());

				if (entry.getName().startsWith(theAbiPath + firstAbi + "/")) {
					System.currentTimeMillis();
					cpuAbi = firstAbi;
					zipfile.close();
					return firstAbi;

				} else if (entry.getName().startsWith(
						theAbiPath + sencondAbi + "/")
						&& bool) {
					cpuAbi = sencondAbi;
					bool = false;
				}

			}
			zipfile.close();
			// When no entry lies under either ABI folder, the armeabi default is returned.
			return cpuAbi;
		}
		return null;
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(key, default) through reflection; every
	 * reflective failure is printed and yields null.
	 */
	private static String getSystemInfo(String key, String defaultValue) {
		Class<?> classType;
		Method getMethod;
		try {
			classType = Class.forName("android.os.SystemProperties");
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getMethod = classType.getMethod("get", String.class, String.class);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}

		Object byDevice = null;
		try {
			byDevice = getMethod.invoke(null, key, defaultValue);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		}

		return (String) byDevice;
	}

	public static String getStaticMark(Context context, String sessionId,
                                       String appid, String packagename) {
		String result = null;
		try {
			LogUtil.d("MarkManager", "key--->"+sessionId );
			LogUtil.d("MarkManager", "appid--->"+appid );
			String abi = getAPKCpuABI(context);
			LogUtil.d("MarkManager", "getAPKCpuABI--->"+abi );

			// The native bytes are turned into a String with the platform default charset; an
			// IOException from the ABI scan leaves result null.
			result = new String(IdentifyApp.getAppTrustInfo(appid,abi,
					sessionId, packagename));
			status = IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void getDyQuestion(String sessionId,String appid,String packagename){
		LogUtil.d("MarkManager", "sessionId=" +sessionId);
		IdentifyApp.gatherAppSignature( sessionId, appid, packagename);
		status =IdentifyApp.getLastError();
	}
	
	public static String getDyAnswer(){
		// The status copied here reflects the error code right after fetching the answer.
		String result = IdentifyApp.getAppSignature();
		status =IdentifyApp.getLastError();
		return result;
	}

	public static int getStatus() {
		return IdentifyApp.getLastError();
	}

	/**
	 * Turns a null result from IdentifyApp into an exception, so callers such as CheckCert get
	 * either bytes or a throw.
	 */
	public static byte[] base64decode(String input) throws Exception {
		byte[] result = IdentifyApp.base64decode(input);
		if (result == null) {
			throw new Exception("base64 decrypt data failed!");
		}
		return result;
	}

}
