package com.quavatro.core.logic.payment.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**RSA工具类。提供加签与验签等功能。
 */
public final class RsaUtil {
	/**签名算法
	 */
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/***
	 * 使用Base64编码的密钥数据进行RSA签名。
	 * 
	 * @param content
	 *            待签名数据
	 * @param privateKey
	 *            商户私钥
	 * @return 签名值
	 */
	public static String sign(String content, String privateKey) {
		try {
			// 获取私钥密码长度编码（PKCS #8）
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
			// 获取 RSA 密钥工厂
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// 生成一个私钥对象
			PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);
			// 字符串表示加密方式。
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			// 初始化这个对象，此对象是私钥
			signature.initSign(priKey);
			// 更新字节缓冲区。
			signature.update(content.getBytes("utf-8"));

			byte[] signed = signature.sign();

			return Base64Codec.encode(signed);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/***
	 * 使用RSA公钥验证签名。
	 * 
	 * @param content
	 *            待验签数据
	 * @param sign
	 *            签名值
	 * @param publicKey
	 *            支付宝公钥
	 * @return 验签是否成功
	 */
	public static boolean verify(String content, String sign, String publicKey) {
		try {
			// 获取 RSA 密钥工厂
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64Codec.decode(publicKey);
            // 生成一个公钥对象
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			// 字符串表示加密方式。
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			// 用公钥初始化这个对象
			signature.initVerify(pubKey);
			// 更新字节缓冲区。
			signature.update(content.getBytes("utf-8"));

			return signature.verify(Base64Codec.decode(sign));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
