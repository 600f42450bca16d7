// Stand-in for the payeco (UnionPay) payment plugin's entry activity. No payment is taken: it answers
// at once on the merchant's broadcast action ("Broadcast" extra) with a cancelled result in
// "upPay.Rsp", then closes.
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PayecoPluginLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("Broadcast");
        if (action != null) {
            JSONObject rsp = new JSONObject();
            try {
                rsp.put("respCode", "W101");
                rsp.put("respDesc", "用户取消支付");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent result = new Intent(action);
            result.setPackage(getPackageName());
            result.putExtra("upPay.Rsp", rsp.toString());
            sendBroadcast(result);
        }
        finish();
    }
}
