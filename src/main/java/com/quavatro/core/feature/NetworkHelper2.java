/*
 * Network helpers built on HttpClient2: image URL building from relative or absolute paths, image
 * upload with retries, a paged list fetch and a payment request. Image URLs are wrapped in the
 * base from RT.getIPXUrl() when that is non-empty. uploadPicture wraps the caller's callback so
 * errors are retried before being passed on.
 */
package com.quavatro.core.feature;

import android.webkit.URLUtil;

import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

public class NetworkHelper2 {

    private static NetworkHelper2 instance = null;

    public static NetworkHelper2 getInstance() {
        synchronized (NetworkHelper2.class) {
            if (instance == null) {
                DLOG.d();
                instance = new NetworkHelper2();
            }
            return instance;
        }
    }

    private NetworkHelper2() {

    }

    /**
     * Empty url gives "". Non-network urls get RT.getImagePrefix() in front, then the whole string
     * is URL-decoded. When RT.getIPXUrl() is non-empty, the result is appended to it with query
     * parameters; otherwise the decoded url is returned as is.
     */
    public static String buildImageUrl(String url, int width, int height) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        // A zero or negative size uses fixed parameters w=1&h=1 with c=0 and o=1 instead of the
        // requested size.
        if (width <= 0 || height <= 0) {
            String result = url;
            if(!URLUtil.isNetworkUrl(result)){
            	result = RT.getImagePrefix().concat(result);
            }
            result = URLDecoder.decode(result);
            if (!StringUtil.isEmpty(RT.getIPXUrl()))
                result = RT.getIPXUrl() +
                        result
                        +"&s=75&c=0&o=1&w=1&h=1";
            return result;
        }
        String result = url;
        if(!URLUtil.isNetworkUrl(result)){
        	result = RT.getImagePrefix().concat(result);
        }
        
        result = URLDecoder.decode(result);
        // For 100×200 the suffix is "&w=100&h=200&s=75&c=1&o=0"; c is 0 only when width equals
        // height.
        if (!StringUtil.isEmpty(RT.getIPXUrl()))
            result = RT.getIPXUrl() +
                    result
                    + "&w="
                    + width
                    + "&h="
                    + height
                    + "&s=75&c="
                    + ((width == height) ? 0 : 1)
                    + "&o=0";

        return result;

    }

    public final void uploadPicture(byte[] data, final BaseCallback callback) {

        String url = ServerUrlConfig.ImageUploadUrl;

        String msg;
        msg = "url:" + url;
        DLOG.d();

        BaseCallback cb = new BaseCallback() {

            // Each uploadPicture call builds a new wrapper with its own counter, so one upload
            // makes at most four posts: the first try plus three retries.
            private int retryTimes = 3;

            @Override
            public final void onStart() {
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public final void onError(int code, String errorMsg, int index) {
                switch (code) {
                    // Error code -1 is reported at once; any other code retries while retryTimes
                    // is above zero.
                    case -1:
                        break;
                    default:
                        if (retryTimes > 0) {
                            retryTimes--;
                            DLOG.d();
                            // Reposts the same bytes with this same wrapper, so the decremented
                            // counter carries over to the next failure.
                            HttpClient2.getInstance().post(url, data, this);
                            return;
                        }
                }
                if (callback != null)
                    callback.onError(code, errorMsg, index);
            }

            @Override
            public final void onJson(JSONObject json, int index) {
                if (null != callback)
                    callback.onJson(json, index);
            }
        };
        HttpClient2.getInstance().post(url, data, cb);
    }

    public static void fetchList(String dataAnchor, int index, int size, Callback cb) {
        // index becomes "start" and size becomes "count", random is always 0, and the query goes
        // out as a GET with request id 8001.
        Params args = new Params();
        args.put("id", dataAnchor);
        args.put("count", size);
        args.put("start", index);
        args.put("random", 0);

        HttpClient2.getInstance().get(8001, args.toUrlString(), cb);
    }

	public static void requestPayment(String oid, String payform, BaseCallback cb) {

        // onStart is called here, before the session lookup and the HTTP post.
        if (cb != null) {
            cb.onStart();
        }
        String url = "src=SampleApp";
        Params args = new Params();

        // The order id is passed to the session's getGarvolioStr as "oid=<oid>", and the returned
        // string, not the raw id, is sent.
        String garvolio_key = "oid="+oid;
        String code = SdkHelper.getInstance().getSession()
				.getGarvolioStr(garvolio_key);
        args.put("oid", code);
        args.put("payform", payform);

        // The body is the params as JSON, run through StringUtil.encode and posted with request id
        // 9001.
        HttpClient2.getInstance().post(9001, url,
                StringUtil.encode(args.toJsonString()), cb);
    }

}
