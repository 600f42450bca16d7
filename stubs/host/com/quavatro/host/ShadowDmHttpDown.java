// Stand-in for the native half of com.garvolio.jni.DmHttpDown: create starts downloading a url to a file (resume
// starts it again after a failure) and reports through the class's own downloaderResponse (0 and the path on
// success, -1 otherwise), as the library did; suspend stops it before it writes, and it reports nothing. Status as
// TrackDownloadManager reads it: 0 suspended, 2 downloading, 3 saved, 4 failed.
package com.quavatro.host;

import com.garvolio.jni.DmHttpDown;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

@Implements(DmHttpDown.class)
public class ShadowDmHttpDown {
    @RealObject
    private DmHttpDown realDown;
    private String path;
    private String url;
    private volatile int size;
    private volatile int status;
    private volatile boolean suspended;

    @Implementation
    protected static DmHttpDown create(String url, String path) {
        DmHttpDown down = new DmHttpDown();
        ShadowDmHttpDown shadow = Shadow.extract(down);
        shadow.url = url;
        shadow.path = path;
        shadow.resume();
        return down;
    }

    @Implementation
    protected void resume() {
        final DmHttpDown down = realDown;
        final boolean toMain = NativeLayer.onMain();
        status = 2;
        suspended = false;
        NativeLayer.inFlight.incrementAndGet();
        NativeLayer.pool.execute(() -> {
            NativeLayer.Reply reply = NativeLayer.http("GET", url, null);
            if (suspended) {
                NativeLayer.inFlight.decrementAndGet();
                return;
            }
            int error = -1;
            if (reply.status == 200) {
                try {
                    File f = new File(path);
                    if (f.getParentFile() != null) {
                        f.getParentFile().mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(f);
                    out.write(reply.body);
                    out.close();
                    size = reply.body.length;
                    error = 0;
                } catch (Exception e) {
                    error = -1;
                }
            }
            status = error == 0 ? 3 : 4;
            final int result = error;
            NativeLayer.deliver(toMain, () -> ReflectionHelpers.callInstanceMethod(DmHttpDown.class, down,
                    "downloaderResponse", ClassParameter.from(int.class, result), ClassParameter.from(String.class, path)));
        });
    }

    @Implementation
    protected void suspend() {
        suspended = true;
        status = 0;
    }

    @Implementation
    protected String getPath() {
        return path;
    }

    @Implementation
    protected int getDownloadedSize() {
        return size;
    }

    @Implementation
    protected int getFileSize() {
        return size;
    }

    @Implementation
    protected int getStatus() {
        return status;
    }
}
