/*
 * Runnable that makes one SMS-code network request. It reports the result by filling in the
 * prepared Message and sending it to that message's target handler.
 */
package mm.purchasesdk.core.sms;

import android.content.Context;
import android.os.Message;

import mm.purchasesdk.core.dataprovider.NetworkProvider;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;

public class SMSThread implements Runnable {
	private Message msg;
	private SMSRequest request;
	private MessengerInfo mInfo;
	private Context mContext;

	public SMSThread(Context context, Message msg, SMSRequest request,
			MessengerInfo info) {
		this.msg = msg;
		this.request = request;
		this.mInfo = info;
		this.mContext = context;
	}

	@Override
	public void run() {
		SMSResponse smsResp = new SMSResponse();
		NetworkProvider np = new NetworkProvider(mContext);
		// A PurchaseException is only printed. The code below still reads smsResp and sends the
		// message, so the handler is told in either case.
		try {
			np.getSMS(request, smsResp, mInfo);
		} catch (PurchaseException e) {
			e.printStackTrace();
		}
		msg.arg1 = smsResp.getSmsCode();
		msg.obj = smsResp.getErrMsg();

		msg.sendToTarget();
	}

}
