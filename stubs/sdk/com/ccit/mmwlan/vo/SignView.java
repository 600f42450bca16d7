// Stands in for com.ccit.mmwlan.vo.SignView of the MM certificate client SDK (not served by any Maven
// registry): the result of a SID signing, 0 on success, with the signature text.
package com.ccit.mmwlan.vo;

public class SignView {
	private final int result;
	private final String userSignature;

	public SignView(int result, String userSignature) {
		this.result = result;
		this.userSignature = userSignature;
	}

	public int getResult() {
		return result;
	}

	public String getUserSignature() {
		return userSignature;
	}
}
