/*
 * Fetches the URL given as the first execute() argument on a background thread and parses the JSON
 * into an AccessTokenBean. onPostExecute then reports to the listener on the main thread with
 * result code 0: onFailure when the request threw or the body was not JSON, onSuccess otherwise,
 * including error responses whose errcode is set.
 */
package com.quavatro.core.logic.weixin.task;

import android.os.AsyncTask;

import com.quavatro.core.logic.weixin.callback.WxLoginCallback;
import com.quavatro.core.logic.weixin.bean.AccessTokenBean;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.connection.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessTokenTask extends AsyncTask<String,Integer,Object>{
    private WxLoginCallback listener;
    /**
     * Fixed at 0; WxLogin's switch relies on this value to tell token results from profile
     * results.
     */
    private int resultCode = 0;
    @Override
    protected final Object doInBackground(String... params) {
        return fetchAccessToken(params);
    }

    public final void setListener(WxLoginCallback callback){
        listener = callback;
    }


    private static Object fetchAccessToken(String...params){
        String url=params[0];

        DLOG.trace();

        String resp = null;
        try {
            // Any exception is printed and swallowed, leaving resp null so the task reports
            // failure.
            resp = HttpClient2.get(url,"UTF-8", RT.application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DLOG.trace();
        AccessTokenBean bean = null;
        if(resp!=null){
            try {
                JSONObject jo = new JSONObject(resp);
                AccessTokenBean b = new AccessTokenBean();
                // The opt calls do not throw for missing keys: absent strings become empty and a
                // missing expires_in becomes 0.
                b.errcode = jo.optString("errcode");
                b.errmsg = jo.optString("errmsg");
                b.accessToken = jo.optString("access_token");
                b.expiresIn = jo.optLong("expires_in");
                b.refreshToken = jo.optString("refresh_token");
                b.openid = jo.optString("openid");
                b.scope = jo.optString("scope");
                bean = b;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }



    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(o==null){
            if(listener!=null)listener.onFailure(resultCode);
        }else{
            if(listener!=null)listener.onSuccess(o, resultCode);
        }
    }
}
