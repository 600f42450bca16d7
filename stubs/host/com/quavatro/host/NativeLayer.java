// Stand-in for the app's missing native library (com.garvolio.jni): the state and the network side that the
// Robolectric shadows in this folder share. The library held the mapping from long-connection request types to
// server paths and the server's address; here the address comes from the setting "quavatro.server" (host:port,
// this machine) and TYPE_PATHS is the one table of request type -> path that the replacement server answers.
package com.quavatro.host;

import android.os.Handler;
import android.os.Looper;

import com.garvolio.jni.DmSession;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class NativeLayer {
    public static final String SERVER_SETTING = "quavatro.server";

    /** Long-connection request type -> path on the replacement server. */
    static final Map<Integer, String> TYPE_PATHS = new HashMap<Integer, String>();

    static {
        TYPE_PATHS.put(1000, "/splash");
        TYPE_PATHS.put(2016, "/user/locale");
        TYPE_PATHS.put(2017, "/room/mine");
        TYPE_PATHS.put(2600, "/push/clientid");
        TYPE_PATHS.put(7002, "/message/unread");
        TYPE_PATHS.put(7003, "/message/popups");
        TYPE_PATHS.put(8005, "/hall");
        TYPE_PATHS.put(9002, "/vip/auth");
        TYPE_PATHS.put(2000, "/user/info");
        TYPE_PATHS.put(2001, "/user/update");
        TYPE_PATHS.put(2002, "/user/level");
        TYPE_PATHS.put(2004, "/user/money");
        TYPE_PATHS.put(2005, "/user/state");
        TYPE_PATHS.put(2007, "/user/gift/lib");
        TYPE_PATHS.put(2008, "/user/gift/history");
        TYPE_PATHS.put(2009, "/user/gift/contributors");
        TYPE_PATHS.put(2010, "/friends/online");
        TYPE_PATHS.put(2011, "/friends/online/count");
        TYPE_PATHS.put(2015, "/user/report");
        TYPE_PATHS.put(2018, "/user/gift/preview");
        TYPE_PATHS.put(2019, "/feedback");
        TYPE_PATHS.put(2100, "/relation/follow");
        TYPE_PATHS.put(2101, "/relation/unfollow");
        TYPE_PATHS.put(2103, "/relation/followings");
        TYPE_PATHS.put(2104, "/relation/fans");
        TYPE_PATHS.put(2105, "/relation/get");
        TYPE_PATHS.put(2106, "/relation/mutual");
        TYPE_PATHS.put(2107, "/relation/count");
        TYPE_PATHS.put(2200, "/photo/list");
        TYPE_PATHS.put(2201, "/photo/add");
        TYPE_PATHS.put(2202, "/photo/delete");
        TYPE_PATHS.put(2300, "/right/get");
        TYPE_PATHS.put(2301, "/right/blacklist");
        TYPE_PATHS.put(2302, "/right/black/add");
        TYPE_PATHS.put(2303, "/right/black/remove");
        TYPE_PATHS.put(2304, "/right/nodisturb/add");
        TYPE_PATHS.put(2305, "/right/nodisturb/remove");
        TYPE_PATHS.put(2400, "/search/user");
        TYPE_PATHS.put(2500, "/user/recommend");
        TYPE_PATHS.put(3001, "/room/create");
        TYPE_PATHS.put(3004, "/room/report");
        TYPE_PATHS.put(3006, "/room/managers");
        TYPE_PATHS.put(3007, "/room/image");
        TYPE_PATHS.put(3008, "/room/infos");
        TYPE_PATHS.put(3100, "/search/room");
        TYPE_PATHS.put(3400, "/rank/home");
        TYPE_PATHS.put(3401, "/rank/list");
        TYPE_PATHS.put(3600, "/share/link");
        TYPE_PATHS.put(4016, "/account/check/mobile");
        TYPE_PATHS.put(4017, "/account/check/name");
        TYPE_PATHS.put(6003, "/song/search");
        TYPE_PATHS.put(6005, "/song/live");
        TYPE_PATHS.put(7000, "/message/pull");
        TYPE_PATHS.put(7001, "/message/send");
        TYPE_PATHS.put(7004, "/message/shield/set");
        TYPE_PATHS.put(7005, "/message/shield/delete");
        TYPE_PATHS.put(7006, "/message/shield/get");
        TYPE_PATHS.put(8001, "/images/browse");
        TYPE_PATHS.put(8007, "/apps");
        TYPE_PATHS.put(9000, "/vip/member");
        TYPE_PATHS.put(9001, "/vip/album");
        TYPE_PATHS.put(9100, "/pay/events");
        TYPE_PATHS.put(9101, "/pay/packages");
        TYPE_PATHS.put(9102, "/pay/charge");
        TYPE_PATHS.put(9103, "/pay/wxorder");
        TYPE_PATHS.put(9104, "/pay/payeco/sign");
        TYPE_PATHS.put(9105, "/pay/event/trigger");
    }

    static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "native stand-in");
        t.setDaemon(true);
        return t;
    });

    /** The signed-in account, as the library kept it: 0 and "" while signed out. */
    static volatile int uid;
    static volatile String sid = "";
    static volatile JSONObject user;
    static volatile DmSession session;

    private NativeLayer() {
    }

    static String server() {
        return System.getProperty(SERVER_SETTING, "127.0.0.1:8080");
    }

    static String atom() {
        return "uid=" + uid + "&sid=" + sid;
    }

    /** Requests that the app sent and that have not been answered yet. */
    static final AtomicInteger inFlight = new AtomicInteger();

    /** True when every request that the app sent through the library has been answered. */
    public static boolean idle() {
        return inFlight.get() == 0;
    }

    /**
     * Answers a request (counted in inFlight when sent): runs r on the main looper when the request came from it
     * (as the library's callbacks did), else at once.
     */
    static void deliver(boolean toMain, final Runnable r) {
        Runnable answer = () -> {
            try {
                r.run();
            } finally {
                inFlight.decrementAndGet();
            }
        };
        if (toMain) {
            new Handler(Looper.getMainLooper()).post(answer);
        } else {
            answer.run();
        }
    }

    static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Posts a session callback as the library did: through DmSession.postEventFromNative on the main looper. */
    static void postEvent(final int cbType, final int arg1, final int arg2, final Object obj) {
        final DmSession s = session;
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callStaticMethod(DmSession.class,
                "postEventFromNative", ClassParameter.from(Object.class, s), ClassParameter.from(int.class, cbType),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj)));
    }

    /** The answer of one request: the HTTP status (0 when nothing came back) and the body. */
    static final class Reply {
        int status;
        byte[] body = new byte[0];

        JSONObject json() {
            try {
                return new JSONObject(new String(body, "UTF-8"));
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /**
     * Sends one request. A url on this machine goes where it says; any other host (the fixed hosts that the
     * code names) is reached at the server from the setting, with its path and query kept.
     */
    static Reply http(String method, String url, byte[] body) {
        Reply reply = new Reply();
        try {
            URL u = new URL(url.startsWith("/") ? "http://" + server() + url : url);
            if (!"127.0.0.1".equals(u.getHost()) && !"localhost".equals(u.getHost())) {
                u = new URL("http://" + server() + u.getFile());
            }
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            reply.status = c.getResponseCode();
            InputStream in = reply.status < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                in.close();
                reply.body = buf.toByteArray();
            }
        } catch (Exception e) {
            reply.status = 0;
        }
        return reply;
    }

    /** The url of a long-connection request: its type's path, its query and the session's atom. */
    static String longconnUrl(int type, String query) {
        String path = TYPE_PATHS.get(type);
        if (path == null) {
            path = "/longconn/" + type;
        }
        StringBuilder sb = new StringBuilder(path).append('?').append(atom());
        if (query != null && query.length() > 0) {
            sb.append('&').append(query.startsWith("?") ? query.substring(1) : query);
        }
        return sb.toString();
    }
}
