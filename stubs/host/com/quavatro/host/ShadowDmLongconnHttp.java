// Stand-in for the native half of com.garvolio.jni.DmLongconnHttp: each request goes to the replacement server
// at the path that NativeLayer.TYPE_PATHS gives for its type, and the reply comes back through the class's own
// LongconnResponse, as the library called it: 0 and the body on success, the HTTP status (or -1) otherwise.
package com.quavatro.host;

import com.garvolio.jni.DmLongconnHttp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(DmLongconnHttp.class)
public class ShadowDmLongconnHttp {
    private static final AtomicInteger ids = new AtomicInteger();

    @RealObject
    private DmLongconnHttp realHttp;

    private volatile boolean cancelled;

    @Implementation
    protected int get(int type, String query, int timeout, int isMobile) {
        return send("GET", NativeLayer.longconnUrl(type, query), null);
    }

    @Implementation
    protected int post(int type, String url, byte[] postData, int length, boolean isMobile, int timeout, int flags) {
        byte[] body = new byte[Math.max(0, Math.min(length, postData == null ? 0 : postData.length))];
        if (postData != null) {
            System.arraycopy(postData, 0, body, 0, body.length);
        }
        return send("POST", NativeLayer.longconnUrl(type, url), body);
    }

    @Implementation
    protected int cancel(int id) {
        cancelled = true;
        return 0;
    }

    private int send(final String method, final String url, final byte[] body) {
        final boolean toMain = NativeLayer.onMain();
        NativeLayer.inFlight.incrementAndGet();
        NativeLayer.pool.execute(() -> {
            final NativeLayer.Reply reply = NativeLayer.http(method, url, body);
            if (cancelled) {
                NativeLayer.inFlight.decrementAndGet();
                return;
            }
            final int res = reply.status == 200 ? 0 : (reply.status == 0 ? -1 : reply.status);
            NativeLayer.deliver(toMain, () -> ReflectionHelpers.callInstanceMethod(DmLongconnHttp.class, realHttp,
                    "LongconnResponse", ClassParameter.from(int.class, res),
                    ClassParameter.from(byte[].class, reply.body), ClassParameter.from(int.class, reply.body.length),
                    ClassParameter.from(String.class, null)));
        });
        return ids.incrementAndGet();
    }
}
