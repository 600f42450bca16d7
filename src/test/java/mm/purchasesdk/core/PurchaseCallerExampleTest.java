package mm.purchasesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.quavatro.host.AppHarness;
import com.quavatro.host.NativeLayer;
import com.quavatro.host.ReplacementServer;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.ui.PurchaseUI;
import mm.purchasesdk.core.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * One caller of the purchase library: init, query, order and unsubscribe. With no billing server of its own set,
 * the library falls back to the app's server setting, and the replacement server refuses every billing request
 * (ReturnCode 1). Nothing is paid and no licence is granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialogs decode the library's nine-patch images, as on a device
public class PurchaseCallerExampleTest {

	private ReplacementServer server;
	private final List<Message> replies = new ArrayList<Message>();
	private Activity activity;

	/** The library reads the APK (its code path) for native libraries: an APK without any. */
	public static class CallerActivity extends Activity {
		static String apkPath;

		@Override
		public String getPackageCodePath() {
			return apkPath;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new ReplacementServer().start();
		System.setProperty(NativeLayer.SERVER_SETTING, server.address());
		File apk = File.createTempFile("caller", ".apk");
		apk.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.closeEntry();
		zip.close();
		CallerActivity.apkPath = apk.getPath();
		activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
		// The service's host hands the client's messenger to the library.
		java.lang.reflect.Field messenger = Global.class.getDeclaredField("mMessenger");
		messenger.setAccessible(true);
		messenger.set(null, new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		}));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(NativeLayer.SERVER_SETTING);
	}

	private MessengerInfo newInfo() {
		// The client's request bundle, as the service reads it.
		android.os.Bundle request = new android.os.Bundle();
		request.putString(MessengerInfo.KEY_APPID, "300000000001");
		request.putString(MessengerInfo.KEY_APPKEY, "0123456789ABCDEF");
		request.putString(MessengerInfo.KEY_CHANNELID, "0");
		request.putString(MessengerInfo.KEY_PAYCODE, "30000000000101");
		MessengerInfo info = new MessengerInfo();
		info.readBundle(request);
		return info;
	}

	/** Runs the main looper until a reply with this what has come, and returns it. */
	private Message await(int what) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : replies) {
				if (m.what == what) {
					replies.remove(m);
					return m;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no reply " + what);
	}

	private static int code(Message reply) {
		return reply.getData().getInt(MessengerInfo.KEY_RESULT);
	}

	private static Button findButton(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button b = findButton(group.getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void everyRequestIsRefused() throws Exception {
		Purchase purchase = new Purchase();

		// init: a device without a SIM card needs no server for init
		purchase.service_init(activity, Message.obtain(), newInfo());
		assertEquals(100, code(await(1)));

		// query: the server finds no subscription (ReturnCode 1 -> 500)
		purchase.service_query(activity, "30000000000101", null, Message.obtain(), newInfo());
		assertEquals(500, code(await(4)));

		// order: the product info is refused, the result dialog shows the failure, and its button
		// reports it (ReturnCode 1 gives no product lines -> 709)
		List<Message> serviceReplies = new ArrayList<Message>();
		Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				serviceReplies.add(Message.obtain(msg));
			}
		});
		purchase.service_order(activity, "30000000000101", 1, "trade-1", false, newInfo(),
				service, service, new PurchaseUI());
		Dialog result = null;
		for (int i = 0; i < 400 && result == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			result = ShadowDialog.getLatestDialog();
			Thread.sleep(25);
		}
		assertNotNull("no result dialog", result);
		Button ok = findButton(result.getWindow().getDecorView());
		assertNotNull(ok);
		AppHarness.tap(ok);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, serviceReplies.size());
		assertEquals(7, serviceReplies.get(0).what);
		assertEquals(709, code(serviceReplies.get(0)));

		// unsubscribe: refused (ReturnCode 1 -> 462)
		purchase.service_unsubscribe(activity, "30000000000101", Message.obtain(), newInfo());
		assertEquals(462, code(await(5)));
	}
}
