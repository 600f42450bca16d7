// Stand-in for TalkingData's ad-tracking agent (TalkingDataAppCpa): the calls the app makes, recording nothing.
package com.tendcloud.appcpa;

import android.content.Context;

public final class TalkingDataAppCpa {

    private TalkingDataAppCpa() {
    }

    public static void init(Context context, String appId, String channelId) {
    }

    public static void onRegister(String account) {
    }

    public static void onLogin(String account) {
    }

    public static void onPlaceOrder(String account, Order order) {
    }

    public static void onPay(String account, String orderId, int amount, String currencyType, String payType) {
    }

    public static void onOrderPaySucc(String account, String orderId, int amount, String currencyType, String payType) {
    }
}
