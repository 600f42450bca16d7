/*
 * Sends SMS-code requests for one session and toasts the server's reply. request builds an
 * SMSRequest and posts an SMSThread to a handler on a looper thread that every instance shares.
 * The SMSThread's network call ends by sending an SMS_REQUEST message back to that handler, which
 * then shows the text stored in MessengerInfo.
 */
package mm.purchasesdk.core.sms;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Config;

public class SMSManager {
	public static final int SMS_REQUEST = 300;
	private String sessionID;
	private final String TAG = "SMSReqFactory";
	private Handler handler;
	private static HandlerThread sHandlerThread;

	public SMSManager(final Context context, String ssid, final MessengerInfo info) {
		this.sessionID = ssid;
		// The class lock makes sure concurrent constructors create and start the thread only once.
		// All later instances reuse its looper, so requests from every manager run one at a time.
		synchronized (SMSManager.class) {
			if (sHandlerThread == null) {
				sHandlerThread = new HandlerThread("mm-requestSMS");
				sHandlerThread.start();
			}
		}
		handler = new Handler(sHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SMS_REQUEST:
					// Reads the MessengerInfo given to the constructor, so the reply text shows
					// only if request was passed the same object.
					showToast(context, info.getMessage());
					break;
				}
			}

		};
	}

	public void request(Context context, MessengerInfo info) {
		SMSRequest smsReq = new SMSRequest();
		smsReq.setSessionID(sessionID);
		Config.printLog(0, TAG, "smsrequest-->" + smsReq.toString());

		Message msg = handler.obtainMessage(SMS_REQUEST);
		msg.obj = smsReq;

		SMSThread smsThread = new SMSThread(context, msg, smsReq, info);
		this.handler.post(smsThread);

	}

	private void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
