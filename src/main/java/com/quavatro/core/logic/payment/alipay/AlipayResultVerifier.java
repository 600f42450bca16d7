package com.quavatro.core.logic.payment.alipay;

import org.json.JSONObject;

/**
 * 
 * @ClassName: AlipayResultVerifier
 * @Description: result verification
 */
public final class AlipayResultVerifier{

	private String resultString = null;

	public AlipayResultVerifier(String resultString) {
		this.resultString = resultString;
	}

	/*
	 * 1  RSA signature verification failed
	 * 2  signature checked
	 * 0  no signature in the result, or the result could not be parsed
	 */
	public final int verifyResult() {
		int verifyResultCode = 1;
		try {
			JSONObject resultJSON = PayDialogs.parseQuery(this.resultString, ";");
			String rawResult = resultJSON.getString("result");
			// strip the surrounding braces
			String content = rawResult.substring(1, rawResult.length() - 1);
			int signTypeStartIndex = content.indexOf("&sign_type=");
			if (signTypeStartIndex >= 0) {
				// result string: modules?success="true"&biz_type="trade"&sign_type="RSA"&sign="zzzzzzzzzzzzz"
				// we only need first part modules?success="true"&biz_type="trade" for verification
				int signEndIndex = signTypeStartIndex;
				String signedString = content.substring(0, signEndIndex);

				JSONObject result = PayDialogs.parseQuery(content, "&");
				String sign_type = result.getString("sign_type").replace("\"", "");
				String sign = result.getString("sign").replace("\"", "");

				if (sign_type.equalsIgnoreCase("RSA") && !RsaUtil.verify(signedString, sign,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVXGxB3ke2b2WYz52e2gtVPTs4RCHuhD/kigAq 0+YzSzwVoabS+tzInwzIMIk9ydFl9iSTOa1Zab6yD6rvMUl44UYdCh/4DmU56kyEe1Jwwe+Tjsjt 7oh1N4gO3X0IiAFxRK1BU1LOdQl0ftHnDCnGt5QxP+BUDakmLWgN5pctXQIDAQAB")) {
					return verifyResultCode;
				}
				verifyResultCode = 2;
			} else {
				verifyResultCode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			verifyResultCode = 0;
		}
		return verifyResultCode;
	}
}
