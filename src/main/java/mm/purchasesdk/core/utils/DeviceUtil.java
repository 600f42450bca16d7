package mm.purchasesdk.core.utils;

import java.lang.reflect.Method;

/**
 * Tells a phone with a usable SIM card from a device without one (a pad).
 */
public class DeviceUtil {

	/**
	 * True when the radio reports a ready SIM card ("gsm.sim.state" is READY, or READY for the
	 * first slot of a dual-SIM device).
	 */
	public static boolean isMobile() {
		String state = getSystemProperty("gsm.sim.state");
		return state != null && state.startsWith("READY");
	}

	private static String getSystemProperty(String key) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, "");
		} catch (Exception e) {
			LogUtil.e("DeviceUtil", "cannot read " + key, e);
			return null;
		}
	}
}
