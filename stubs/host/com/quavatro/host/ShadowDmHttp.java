// Stand-in for the native half of com.garvolio.jni.DmHttp: plain GET and POST requests to a url, answered
// through INativeClass.LoadCallback as the library did (state 0 on success, else the HTTP status or -1); the
// body is then read through result().
package com.quavatro.host;

import com.garvolio.jni.DmHttp;
import com.garvolio.jni.INativeClass;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(DmHttp.class)
public class ShadowDmHttp {
    private volatile byte[] result;
    private volatile boolean cancelled;

    @Implementation
    protected static DmHttp getCreate(String url, String postData, int directory,
                                      INativeClass.OnLoadListener listener, int context) {
        return start("GET", url, null, listener, context);
    }

    @Implementation
    protected static DmHttp postCreate(String url, String postData, int bodyType, byte[] body, int bodyLength,
                                       int timeout, boolean isMobile, INativeClass.OnLoadListener listener,
                                       int context) {
        byte[] data = new byte[Math.max(0, Math.min(bodyLength, body == null ? 0 : body.length))];
        if (body != null) {
            System.arraycopy(body, 0, data, 0, data.length);
        }
        return start("POST", url, data, listener, context);
    }

    private static DmHttp start(final String method, final String url, final byte[] body,
                                final INativeClass.OnLoadListener listener, final int context) {
        final DmHttp http = ReflectionHelpers.callConstructor(DmHttp.class);
        final ShadowDmHttp shadow = Shadow.extract(http);
        final boolean toMain = NativeLayer.onMain();
        NativeLayer.inFlight.incrementAndGet();
        NativeLayer.pool.execute(() -> {
            NativeLayer.Reply reply = NativeLayer.http(method, url, body);
            if (shadow.cancelled) {
                NativeLayer.inFlight.decrementAndGet();
                return;
            }
            shadow.result = reply.body;
            final int state = reply.status == 200 ? 0 : (reply.status == 0 ? -1 : reply.status);
            NativeLayer.deliver(toMain, () -> ReflectionHelpers.callStaticMethod(INativeClass.class, "LoadCallback",
                    ClassParameter.from(Object.class, http), ClassParameter.from(int.class, state),
                    ClassParameter.from(Object.class, listener), ClassParameter.from(int.class, context),
                    ClassParameter.from(String.class, null)));
        });
        return http;
    }

    @Implementation
    protected byte[] result() {
        return result;
    }

    @Implementation
    protected void cancel() {
        cancelled = true;
    }
}
