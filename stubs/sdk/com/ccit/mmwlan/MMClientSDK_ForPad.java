// Stands in for com.ccit.mmwlan.MMClientSDK_ForPad, the MM device-certificate client for devices without
// a SIM (native, not served by any Maven registry). It fails closed: it starts but holds no certificate.
package com.ccit.mmwlan;

import android.content.Context;

public class MMClientSDK_ForPad {

	/** 0: started. */
	public static int initialMMSDK(Context context, String serverAddress) {
		return 0;
	}

	public static String getIMSI_PAD() {
		return "";
	}

	public static String getDeviceID_PAD() {
		return "";
	}

	/** Non-zero: no certificate on this device. */
	public static int checkSecCert_PAD() {
		return 1;
	}

	public static void DestorySecCert(Context context) {
	}
}
