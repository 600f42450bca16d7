/*
 * Fetches the URL given as the first execute() argument off the main thread, parses the JSON into
 * a WxUserInfo and delivers it to the listener with result code 1. A null result, from a thrown
 * request or a JSONException, becomes onFailure(1); any parsed object, error responses included,
 * becomes onSuccess. WxLogin then decides by errcode.
 */
package com.quavatro.core.logic.weixin.task;

import android.os.AsyncTask;

import com.quavatro.core.logic.weixin.callback.WxLoginCallback;
import com.quavatro.core.logic.weixin.bean.WxUserInfo;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.connection.HttpClient2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoTask extends AsyncTask<String,Integer,Object> {
    private WxLoginCallback listener;
    /**
     * Fixed at 1 so WxLogin routes the result to its profile branch.
     */
    private int resultCode = 1;

    @Override
    protected final Object doInBackground(String... params) {
        return fetchUserInfo(params);
    }


    public final void setListener(WxLoginCallback callback){
        listener = callback;
    }


    private static Object fetchUserInfo(String...params1){
        String url=params1[0];


        String resp = null;
        try {
            // Any exception is printed and swallowed; resp stays null and the task ends in
            // onFailure.
            resp = HttpClient2.get(url,"UTF-8", RT.application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DLOG.trace();
        WxUserInfo bean = null;
        if(resp!=null){
            try {
                JSONObject jo = new JSONObject(resp);
                WxUserInfo b = new WxUserInfo();
                b.errcode = jo.optString("errcode");
                b.errmsg = jo.optString("errmsg");
                b.openid = jo.optString("openid");
                b.nickname = jo.optString("nickname");
                // optInt turns a missing or non-numeric sex into 0.
                b.sex = jo.optInt("sex");
                b.province = jo.optString("province");
                b.city = jo.optString("city");
                b.country = jo.optString("country");
                b.headimgurl = jo.optString("headimgurl");
                // When the key is present the array is copied into a string list, e.g. ["a","b"]
                // gives two elements; without the key the field is null rather than an empty list,
                // and a JSONException from getString drops the whole profile so the task reports
                // failure.
                if(jo.has("privilege")){
                    JSONArray ja = jo.optJSONArray("privilege");

                    ArrayList<String> list = new ArrayList<String>();
                    for(int i=0;i<ja.length();i++){
                        list.add(ja.getString(i));
                    }
                    b.privilege = list;
                } else {
                    b.privilege = null;
                }
                b.unionid = jo.optString("unionid");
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
