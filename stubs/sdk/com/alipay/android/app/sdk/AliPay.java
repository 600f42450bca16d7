// Stand-in for the Alipay mobile payment SDK's AliPay. No payment is taken: pay() answers as Alipay does
// when the user cancels (resultStatus 6001, empty result).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={\u64cd\u4f5c\u5df2\u7ecf\u53d6\u6d88\u3002};result={}";
    }
}
