package com.quavatro.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mm.purchasesdk.core.Purchase;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bundled MM billing library with no billing server of its own set: it falls back to the app's server
 * setting, and the replacement server refuses every billing request.
 */
@RunWith(RobolectricTestRunner.class)
public class MmBillingDefaultServerTest {

    /** The library reads the APK (its code path) for native libraries: an APK without any. */
    public static class CallerActivity extends Activity {
        static String apkPath;

        @Override
        public String getPackageCodePath() {
            return apkPath;
        }
    }

    @Test
    public void queryAndUnsubscribeAreRefusedByTheAppsServer() throws Exception {
        File apk = File.createTempFile("caller", ".apk");
        apk.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.closeEntry();
        zip.close();
        CallerActivity.apkPath = apk.getPath();
        Activity activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
        final List<Message> replies = new ArrayList<Message>();
        Global.setMessenger(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        }));
        Purchase purchase = new Purchase();
        purchase.service_init(activity, Message.obtain(), info());
        assertEquals(100, await(replies, 1));
        purchase.service_query(activity, "30000000000101", null, Message.obtain(), info());
        assertEquals(500, await(replies, 4));
        purchase.service_unsubscribe(activity, "30000000000101", Message.obtain(), info());
        assertEquals(462, await(replies, 5));
    }

    private static MessengerInfo info() {
        MessengerInfo info = new MessengerInfo();
        info.setAppID("300000000001");
        info.setAppKey("0123456789ABCDEF");
        info.setChannelID("0");
        info.setPaycode("30000000000101");
        return info;
    }

    private static int await(List<Message> replies, int what) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : replies) {
                if (m.what == what) {
                    replies.remove(m);
                    return m.getData().getInt(MessengerInfo.KEY_RESULT);
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no reply " + what);
    }
}
