// Stands in for com.ccit.mmwlan.phone.MMClientSDK_ForPhone, the MM device-certificate client for phones
// (native, not served by any Maven registry). It fails closed: it starts, but holds no certificate and
// cannot sign, so every SID signing reports failure.
package com.ccit.mmwlan.phone;

import android.content.Context;

import com.ccit.mmwlan.vo.SignView;

import org.apache.http.HttpHost;

public class MMClientSDK_ForPhone {

	/** 0: started. */
	public static int initialMMSDK(Context context, String serverAddress) {
		return 0;
	}

	/** No identifier can be read through the client. */
	public static String getIMSI() {
		return "";
	}

	public static String getDeviceID() {
		return "";
	}

	/** Non-zero: no certificate on this device. */
	public static int checkSecCert() {
		return 1;
	}

	/** Result 1: the signing failed; no signature. */
	public static SignView SIDSign(String appId, HttpHost proxy) {
		return new SignView(1, null);
	}

	public static void DestorySecCert(Context context) {
	}
}
