package com.quavatro.core.logic.payment;

import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;

/**
 * 充值、支付相关的长连接请求
 */
public final class PayApi {

    /** 活动(任务)信息列表 */
    private static final int TYPE_EVENT_INFO = 9100;
    /** 充值套餐信息(0 金币, 1 VIP) */
    private static final int TYPE_PAYMENT_INFO = 9101;
    /** 创建充值订单 */
    private static final int TYPE_REQUEST_CHARGE = 9102;
    /** 微信预支付订单 */
    private static final int TYPE_CREATE_ORDER = 9103;
    /** 易联支付签名 */
    private static final int TYPE_PAYECO_SIGN = 9104;
    /** 活动触发 */
    private static final int TYPE_EVENT_TRIGGER = 9105;

    private static PayApi instance = null;

    private PayApi() {
    }

    public static synchronized PayApi getInstance() {
        if (instance == null) {
            instance = new PayApi();
        }
        return instance;
    }

    /**
     * 支付区域
     */
    public static String getPayArea() {
        return "cn";
    }

    /**
     * 统计使用的币种
     */
    public static String getCurrency() {
        return "CNY";
    }

    /**
     * 获取活动信息列表
     */
    public final void getEventInfo(String area, Callback callback) {
        Params param = new Params();
        param.put("area", area);
        DLOG.log();
        HttpClient2.getInstance().getLongconn(TYPE_EVENT_INFO, param.toUrlString(), callback, 0, true, 0);
    }

    /**
     * 获取充值套餐
     *
     * @param type 0 金币, 1 VIP
     */
    public final void getPaymentInfo(String area, int type, Callback callback) {
        Params param = new Params();
        param.put("area", area);
        param.put("type", type);
        DLOG.log();
        HttpClient2.getInstance().getLongconn(TYPE_PAYMENT_INFO, param.toUrlString(), callback, 0, true, 0);
    }

    /**
     * 创建充值订单
     *
     * @param mode      0 套餐, 1 自定义金额
     * @param paymentId 套餐id
     * @param manner    支付方式 alipay, weixin, payeco
     */
    public final void requestCharge(String area, int mode, int paymentId, String manner, Callback callback) {
        Params param = new Params();
        param.put("area", area);
        param.put("mode", mode);
        param.put("id", paymentId);
        param.put("manner", manner);
        DLOG.log();
        HttpClient2.getInstance().postLongconn(TYPE_REQUEST_CHARGE, null, StringUtil.encode(param.toJsonString()), callback, 0, true);
    }

    /**
     * 微信预支付订单，返回prepayid
     */
    public final void createOrder(int billId, String name, String desc, String orderId, String price,
                                  String callbackUrl, Callback callback) {
        Params param = new Params();
        param.put("bill", billId);
        param.put("name", name);
        param.put("desc", desc);
        param.put("order", orderId);
        param.put("price", price);
        param.put("callback", callbackUrl);
        DLOG.log();
        HttpClient2.getInstance().postLongconn(TYPE_CREATE_ORDER, null, StringUtil.encode(param.toJsonString()), callback, 0, true);
    }

    /**
     * 易联支付下单签名
     */
    public final void informPayEcoSign(int payType, String orderId, String serv, Callback callback) {
        Params param = new Params();
        param.put("type", payType);
        param.put("order", orderId);
        param.put("serv", serv);
        DLOG.log();
        HttpClient2.getInstance().postLongconn(TYPE_PAYECO_SIGN, null, StringUtil.encode(param.toJsonString()), callback, 0, true);
    }

    /**
     * 触发活动(1 分享, 2 评价)
     */
    public static void sendEventTrigger(int eventType, Callback callback) {
        Params param = new Params();
        param.put("type", eventType);
        DLOG.log();
        HttpClient2.getInstance().postLongconn(TYPE_EVENT_TRIGGER, null, StringUtil.encode(param.toJsonString()), callback, 0, true);
    }
}
