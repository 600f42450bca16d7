package com.quavatro.core.logic.payment.alipay;

import android.util.Base64;

/**
 * RSA 签名使用的 Base64 编解码
 */
public final class Base64Codec {

	/**
	 * 编码，不换行
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解码，跳过空白字符
	 */
	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
