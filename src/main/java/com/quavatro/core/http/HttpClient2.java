/*
 * Runs HTTP requests through native clients and hands each result to every callback waiting on the
 * same request. Plain get and post share one native request per computed key, keeping callbacks in
 * pendingCalls until the shared load listener removes and serves them. Long-connection calls do
 * the same with activeRequests, matching waiters by the client object that answered.
 * Long-connection GETs are also throttled for one second per callback and argument set, and the
 * short overloads at the end choose a timeout from the request type.
 */
package com.quavatro.core.http;

import android.util.SparseArray;

import com.garvolio.jni.DmHttp;
import com.garvolio.jni.DmLongconnHttp;
import com.garvolio.jni.INativeClass;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * 网络操作等
 */
public final class HttpClient2 {

    /**
     * Callbacks for plain requests waiting on the load listener; several entries may share one key
     * when identical requests overlap. The list object is also the lock for every access to it.
     */
    private ArrayList<PendingCallback> pendingCalls = new ArrayList<HttpClient2.PendingCallback>();
    /**
     * Long-connection waiters; entries that joined an in-flight request hold the same client
     * object as the first one, which is how its response finds them.
     */
    private ArrayList<Request2> activeRequests = new ArrayList<HttpClient2.Request2>();

    private HttpClient2() {
        // The lists are created with the fields and are created again here if a session exists
        // on the first getInstance call. Being a singleton, this check never runs again.
        if (SdkHelper.getInstance().getSession() != null) {
            pendingCalls = new ArrayList<HttpClient2.PendingCallback>();
            activeRequests = new ArrayList<HttpClient2.Request2>();
        }
    }

    private static HttpClient2 instance = null;

    /**
     * 单例
     */
    public synchronized static HttpClient2 getInstance() {
        if (null == instance) {
            instance = new HttpClient2();
        }
        return instance;
    }

    /**
     * 是否有指定flags的待处理请求
     */
    public final boolean hasPending(int id) {
        // Matches on the stored flags rather than the computed request key, so this answers
        // whether any waiting plain request was made with these flags.
        boolean ret = false;
        synchronized (pendingCalls) {
            if (null != pendingCalls) {
                Iterator<PendingCallback> iterator = pendingCalls.iterator();
                while (iterator.hasNext()) {
                    PendingCallback entry = iterator.next();
                    if (entry.getFlags() == id) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 执行GET请求
     */
    public final void get(String url, Callback callback, int timeout, int flags) {
        if (null != callback) {
            // onStart fires before any sharing check, so a caller that joins an in-flight request
            // is still told it started.
            callback.onStart();
        }

        // The key combines the url, no body and the flags, so the same url with different flags
        // starts a separate native request.
        int id = computeKey(url, null, flags);
        PendingCallback pendingCallback = new PendingCallback(id, callback, flags);
        synchronized (pendingCalls) {
            // Only the first caller with a key starts the native request; later callers just join
            // the list and get the same result when it completes. Check and add both happen under
            // the list lock, so they can't interleave with the listener.
            if (!containsPending(id)) {
                DLOG.info();
                pendingCalls.add(pendingCallback);
                DmHttp.getCreate(url, null, timeout, loadListener, id);
            } else {
                pendingCalls.add(pendingCallback);
            }
        }
    }

    /**
     * 执行post请求
     */
    public final void post(String url, byte[] data, Callback callback) {
        if (null != callback) {
            callback.onStart();
        }
        // Arrays keep Object's identity hashCode, so two posts share a key only when they pass the
        // very same array instance to the same url.
        int id = computeKey(url, data, 0);

        PendingCallback pendingCallback = new PendingCallback(id, callback, 0);
        synchronized (pendingCalls) {
            if (!containsPending(id)) {
                pendingCalls.add(pendingCallback);
                DmHttp.postCreate(url, null, 0, data, data.length, 0, false, loadListener, id);
            } else {
                pendingCalls.add(pendingCallback);
            }
        }
    }

    /**
     * Shared completion handler for plain requests; the id it receives is the key that was passed
     * to the native call.
     */
    private INativeClass.OnLoadListener loadListener = new INativeClass.OnLoadListener() {
        @Override
        public void onLoadComplete(int rspcode, Object http, int id) {
            ArrayList<PendingCallback> callBackList = new ArrayList<HttpClient2.PendingCallback>();
            synchronized (pendingCalls) {
                if (null != pendingCalls) {
                    Iterator<PendingCallback> iterator = pendingCalls.iterator();
                    while (iterator.hasNext()) {
                        PendingCallback pendingCallback = iterator.next();
                        // Every waiter with this key is removed, including ones that joined after
                        // the request started, so a later identical call starts a fresh request.
                        if (pendingCallback.getId() == id) {
                            callBackList.add(pendingCallback);
                            iterator.remove();
                        }
                    }
                }
                PendingCallback pendingCallback = null;
                int size = callBackList.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        pendingCallback = callBackList.get(i);
                        // Zero means success, and each waiter gets the client's result bytes with
                        // its own flags; any other code goes to onError with an empty message. All
                        // callbacks run while pendingCalls is still locked.
                        if (rspcode == 0) {
                            ((DmHttp) http).responseCode();
                            if (null != pendingCallback.getCallback()) {
                                pendingCallback.getCallback().onResponse(((DmHttp) http).getResult(), pendingCallback.getFlags());
                            }
                        } else {
                            if (null != pendingCallback.getCallback()) {
                                pendingCallback.getCallback().onError(rspcode, "", pendingCallback.getFlags());
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Last start time in milliseconds per throttle key, created on first use under this instance's
     * lock.
     */
    private SparseArray<Long> lastRequestTimes;

    /**
     * 长连接GET请求，同一请求一秒内重复发起时直接报错
     */
    public final void getLongconn(final int type, final String url, final Callback callback, int timeout, boolean isSecurity, int flags) {
        // The throttle key mixes type, url, timeout, the security choice and the callback's
        // hashCode, so identical arguments with a different callback are not throttled against
        // each other. A null url counts as an empty one.
        int checkId = computeKey(type, (null == url ? "" : url) + String.valueOf(timeout) + String.valueOf(isSecurity), null == callback ? 0 : callback.hashCode());
        synchronized (this) {
            if (null == lastRequestTimes) {
                lastRequestTimes = new SparseArray<Long>();
            }
            Long oldTime = 0L;
            Long lastTime = lastRequestTimes.get(checkId);
            long now = System.currentTimeMillis();
            if (null != lastTime) {
                oldTime = lastTime;
                // Example: a start at 10000 ms and the same call at 10800 ms is rejected with code
                // -1 and no onStart; at 11200 ms it proceeds and 11200 is stored. A rejected call
                // leaves the stored time as it was, and Math.abs means a time up to 1000 ms
                // earlier than the stored one is rejected too.
                if (Math.abs(now - oldTime) <= 1000) {
                    DLOG.info();

                    if (null != callback) {
                        callback.onError(-1, "请求太快了", flags);
                    }
                    return;
                } else {
                    lastRequestTimes.put(checkId, now);
                }
            } else {
                lastRequestTimes.put(checkId, now);
            }
        }

        if (null != callback) {
            callback.onStart();
        }
        // The sharing key, unlike the throttle key, leaves out timeout and security but includes
        // the flags.
        int id = computeKey(type, url, flags);
        Request2 request = findRequest(id);
        if (null == request) {
            DLOG.info();
            // Each client serves only the entries that hold it, found by identity and removed
            // under the lock before the callbacks run outside it.
            DmLongconnHttp http = new DmLongconnHttp() {
                @Override
                public void onResponse(int rspcode, byte[] data, int key, String id) {
                    DLOG.d();
                    DLOG.info();

                    Vector<Request2> callBackList = new Vector<HttpClient2.Request2>();
                    synchronized (activeRequests) {
                        if (null != activeRequests) {
                            Iterator<Request2> iterator = activeRequests.iterator();

                            while (iterator.hasNext()) {
                                Request2 request2 = iterator.next();
                                if (request2.getHttp() == this) {
                                    callBackList.add(request2);
                                    DLOG.info();
                                    iterator.remove();
                                }
                            }
                        }
                    }

                    int size = callBackList.size();
                    for (int i = 0; i < size; i++) {
                        Request2 request = callBackList.get(i);
                        if (rspcode == 0) {
                            if (null != request.callback) {
                                request.callback.onResponse(data, request.getFlags());
                            }

                            DLOG.info();

                        } else {
                            DLOG.d();
                            if (null != request.callback) {
                                request.callback.onError(rspcode, "", request.getFlags());
                            }
                        }
                    }
                }
            };
            // The entry is stored before the native call, so a response that arrives at once still
            // finds its waiter.
            request = new Request2(id, callback, http, flags);
            synchronized (activeRequests) {
                activeRequests.add(request);
            }
            http.get(type, url, timeout, isSecurity ? 1 : 0);
        } else {
            DLOG.info();
            // A joiner reuses the found client and id but keeps its own callback and flags, so
            // each waiter gets the shared response with its own flags.
            request = new Request2(request.getId(), callback, request.getHttp(), flags);
            synchronized (activeRequests) {
                activeRequests.add(request);
            }
        }
    }

    /**
     * 长连接POST请求
     */
    public final void postLongconn(final int type, final String url, byte[] data, final Callback callback, int timeout, boolean isSecurity) {
        if (null != callback) {
            callback.onStart();
        }

        // Only the type and the data array's identity hash form the key, with a fixed 0 at the
        // end; url, timeout and security play no part, so posts of the same array with the same
        // type share one client.
        int len_data = null == data ? -1 : data.hashCode();

        int id = (Integer.toString(type) + Integer.toString(len_data) + Integer.toString(0)).hashCode();
        Request2 request = findRequest(id);
        if (null == request) {
            DLOG.info();
            final DmLongconnHttp http = new DmLongconnHttp() {

                @Override
                public void onResponse(int rspcode, byte[] data, int key, String id) {

                    Vector<Request2> callBackList = new Vector<HttpClient2.Request2>();
                    synchronized (activeRequests) {
                        if (null != activeRequests) {
                            Iterator<Request2> iterator = activeRequests.iterator();

                            while (iterator.hasNext()) {
                                Request2 request2 = iterator.next();
                                if (request2.getHttp() == this) {
                                    callBackList.add(request2);
                                    iterator.remove();
                                }
                            }
                        }
                    }

                    int size = callBackList.size();
                    for (int i = 0; i < size; i++) {
                        Request2 request = callBackList.get(i);
                        if (request.getHttp() == this) {
                            if (rspcode == 0) {
                                if (null != request.callback) {
                                    request.callback.onResponse(data, request.getFlags());
                                }
                            } else {
                                if (null != request.callback) {
                                    request.callback.onError(rspcode, "", request.getFlags());
                                }
                            }
                        }
                    }

                }
            };

            // The three-argument constructor sets flags to 0, and the joining path below also
            // passes 0, so post callbacks always receive flags 0.
            request = new Request2(id, callback, http);
            synchronized (activeRequests) {
                activeRequests.add(request);
            }
            http.post(type, url, data, data.length, false, timeout, isSecurity ? 1 : 0);
        } else {
            request = new Request2(request.getId(), callback, request.getHttp(), 0);
            synchronized (activeRequests) {
                activeRequests.add(request);
            }
        }
    }

    /**
     * Key for plain requests: the hash of the joined decimal strings of the url hash, the data
     * hash (or -1 without data) and the flags. Example: url hash 5, no data and flags 2 hash the
     * string "5-12".
     */
    private static int computeKey(String url, byte[] data, int flags) {
        int len_data = null == data ? -1 : data.hashCode();
        int len_url = url.hashCode();
        return (Integer.toString(len_url) + Integer.toString(len_data) + Integer.toString(flags)).hashCode();
    }

    /**
     * Key for long-connection requests, built the same way from type, url hash (-1 for a null url)
     * and flag; type 3006, a null url and flag 0 hash the string "3006-10".
     */
    private static int computeKey(int type, String url, int flag) {
        int len_url = url == null ? -1 : url.hashCode();
        return (Integer.toString(type) + Integer.toString(len_url) + Integer.toString(flag)).hashCode();
    }

    /**
     * Callers already hold the pendingCalls lock, and the nested synchronized is reentrant, so
     * this does not block.
     */
    private boolean containsPending(int id) {
        boolean ret = false;
        synchronized (pendingCalls) {
            for (int i = 0; i < pendingCalls.size(); ++i) {
                if (pendingCalls.get(i).requestId == id) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the first long-connection entry with this id, or null, in which case the caller
     * starts a new client.
     */
    private Request2 findRequest(int id) {
        Request2 request = null;
        synchronized (activeRequests) {
            for (int i = 0; i < activeRequests.size(); ++i) {
                if (activeRequests.get(i).getId() == id) {
                    request = activeRequests.get(i);
                    break;
                }
            }
        }
        return request;
    }

    /**
     * One waiter on a long-connection client: its callback, its flags and the shared client object
     * that decides which response belongs to it.
     */
    private final class Request2 {
        private int requestId = 0;
        private int flags = 0;
        private Callback callback = null;
        private DmLongconnHttp http = null;

        public Request2(int requestId, Callback callback, DmLongconnHttp http, int flags) {
            super();
            this.requestId = requestId;
            this.callback = callback;
            this.http = http;
            this.flags = flags;
        }

        public Request2(int requestId, Callback callback, DmLongconnHttp http) {
            super();
            this.requestId = requestId;
            this.callback = callback;
            this.http = http;
            this.flags = 0;
        }

        public int getId() {
            return requestId;
        }

        public DmLongconnHttp getHttp() {
            return http;
        }

        public int getFlags() {
            return flags;
        }
    }

    /**
     * 待请求的
     */
    private final class PendingCallback {
        /**
         * Waiter on a plain request, keyed by the computed request id; its flags are handed back
         * to the callback.
         */
        private int requestId = 0;
        private int flags = 0;
        private Callback callback = null;

        public PendingCallback(int id, Callback callback, int flags) {
            super();
            this.requestId = id;
            this.callback = callback;
            this.flags = flags;
        }

        public int getId() {
            return requestId;
        }

        public Callback getCallback() {
            return callback;
        }

        public int getFlags() {
            return flags;
        }
    }

    /**
     * No timeout and flags 0, so this call shares a key with other flag-0 gets of the same url.
     */
    public final void get(String url, Callback callback) {
        get(url, callback, 0, 0);
    }

    /**
     * 分发
     */
    public final void get(int type, String url, Callback callback) {
        // Routes through the long-connection path with the type's timeout, no security and flags
        // 0.
        getLongconn(type, url, callback, getCacheTimeout(type), false, 0);
    }

    public final void get(String url, Callback callback, int flags) {
        // Uses the fixed type 3006 for a plain url, so this overload goes through getLongconn
        // while get(url, callback) uses the plain native path.
        getLongconn(3006, url, callback, getCacheTimeout(3006), false, flags);
    }

    public final void post(int type, String url, byte[] data, Callback callback) {
        // Posts with the type's timeout and no security; the result arrives with flags 0.
        postLongconn(type, url, data, callback, getCacheTimeout(type), false);
    }

    /**
     * 组装URL地址
     */
    public static String buildUrl(String url, Params param) {
        // A null url or null params returns the url as given, without trimming.
        if (null == param || null == url) {
            return url;
        }
        url = url.trim();
        String paramStr = param.toUrlString();
        // Adds with & when the url already has a query: if the params render as b=2, path/x?a=1
        // becomes path/x?a=1&b=2 and path/x becomes path/x?b=2.
        if (url.indexOf("?") != -1) {
            url += ("&" + paramStr);
        } else {
            url += ("?" + paramStr);
        }
        return url;
    }

    /**
     * 取得请求类型对应的缓存时间
     */
    private static int getCacheTimeout(int type) {
        // Types without a case get 0; for example 3400 and 3401 give 600, 3500 gives 60 and 6005
        // gives 86400.
        int time = 0;
        switch (type) {
        case 3400:
        case 3401:
            time = 10 * 60;
            break;
        case 3500:
            time = 60;
            break;
        case 6005:
            time = 24 * 60 * 60;
            break;
        default:
            break;
        }
        return time;
    }

}
