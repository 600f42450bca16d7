package mm.purchasesdk.core;

import java.util.HashMap;

/**
 * Status codes of the purchase requests, the status of the request running now, and the text shown
 * for each code.
 */
public class PurchaseCode {

	/**
	 * Status of the request running now. Each step sets it, and the task thread reads it back when
	 * it reports the result.
	 */
	private static int mStatusCode = 0;

	private static final HashMap<Integer, String> REASONS = new HashMap<Integer, String>();

	static {
		REASONS.put(0, "成功");
		REASONS.put(1, "该手机号已购买过此商品");
		REASONS.put(2, "商品信息获取成功，需绑定手机号");
		REASONS.put(6, "设备没有证书");
		REASONS.put(100, "初始化成功");
		REASONS.put(101, "查询成功，已订购");
		REASONS.put(102, "订购成功");
		REASONS.put(103, "退订成功");
		REASONS.put(104, "已订购，请继续使用");
		REASONS.put(105, "商品信息获取成功");
		REASONS.put(110, "网络连接失败，请检查网络");
		REASONS.put(112, "参数错误");
		REASONS.put(115, "网络超时，请稍后再试");
		REASONS.put(117, "生成请求失败");
		REASONS.put(118, "签名失败");
		REASONS.put(119, "响应解析失败");
		REASONS.put(121, "响应校验失败");
		REASONS.put(210, "安全组件初始化失败");
		REASONS.put(211, "安全组件初始化失败");
		REASONS.put(212, "安全组件初始化失败");
		REASONS.put(213, "安全组件初始化失败");
		REASONS.put(214, "设备证书申请失败");
		REASONS.put(215, "设备证书申请失败");
		REASONS.put(216, "设备证书申请失败");
		REASONS.put(217, "设备证书申请失败");
		REASONS.put(218, "设备证书申请失败");
		REASONS.put(219, "设备证书申请失败");
		REASONS.put(220, "设备证书申请失败");
		REASONS.put(221, "设备证书检查异常");
		REASONS.put(230, "版权声明解析失败");
		REASONS.put(232, "响应解析失败");
		REASONS.put(233, "版权声明验证失败");
		REASONS.put(240, "需要订购");
		REASONS.put(241, "没有授权文件");
		REASONS.put(242, "授权文件解析失败");
		REASONS.put(243, "授权文件验证失败");
		REASONS.put(262, "授权文件与应用不符");
		REASONS.put(263, "授权文件已过期");
		REASONS.put(273, "商品信息获取失败");
		REASONS.put(401, "用户取消支付");
		REASONS.put(403, "订购失败，请重新购买");
		REASONS.put(404, "订购失败，请重新购买");
		REASONS.put(422, "请使用支付宝支付");
		REASONS.put(600, "短信正在下发，请稍后");
		REASONS.put(601, "短信验证码获取失败");
		REASONS.put(603, "本次申请无效，请重新申请");
		REASONS.put(604, "后台服务繁忙，请稍后再试");
		REASONS.put(605, "短信验证码获取失败");
		REASONS.put(709, "商品信息获取失败");
		REASONS.put(710, "用户取消");
	}

	public static int getStatusCode() {
		return mStatusCode;
	}

	public static void setStatusCode(int code) {
		mStatusCode = code;
	}

	/**
	 * Codes without their own text fall into the range of the step that gives them: 244-285 auth,
	 * 403-434 billing, 460-469 unsubscribe, 500-512 query, 701-709 product info.
	 */
	public static String getReason(int code) {
		String reason = REASONS.get(code);
		if (reason != null) {
			return reason;
		}
		if (code >= 244 && code <= 285) {
			return "鉴权失败(" + code + ")";
		}
		if (code >= 403 && code <= 434) {
			return "订购失败(" + code + ")";
		}
		if (code >= 460 && code <= 469) {
			return "退订失败(" + code + ")";
		}
		if (code >= 500 && code <= 512) {
			return "查询失败(" + code + ")";
		}
		if (code >= 701 && code <= 709) {
			return "商品信息获取失败(" + code + ")";
		}
		return "未知错误(" + code + ")";
	}
}
