/*
 * Waits on a background thread for the fingerprint status to leave FINGERPRINT_COMPUTING. It polls
 * getStatus every 100 ms at most seven times, about 700 ms in all. It then sends message 2,
 * carrying the MessengerInfo, to the handler whatever the final status is.
 */
package mm.purchasesdk.fingerprint;

import android.os.Handler;
import android.os.Message;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.LogUtil;

public class MarkThread extends Thread{
	private Handler mHandler = null;
	private MessengerInfo mInfo;
	private int mTimes = 7;
	
	public MarkThread(MessengerInfo info,Handler handler){
		mInfo = info;
		mHandler = handler;
	}
	public void run() {
		int dyStatus = MarkManager.getStatus();
		LogUtil.d("dyStatus", "dyStatus=" +dyStatus);
		while(dyStatus==MarkManager.FINGERPRINT_COMPUTING){
			if (mTimes>0) {
				try {
					LogUtil.d("dyStatus", "Thread dyStatus=" +dyStatus);
					// If sleep is interrupted, the status refresh and the countdown are both
					// skipped, so the loop simply retries.
					Thread.sleep(100L);
					dyStatus = MarkManager.getStatus();
					mTimes--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				break;
			}
		}
		LogUtil.d("dyStatus", "Thread result dyStatus=" +dyStatus);
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.obj = mInfo;
		msg.sendToTarget();
	}

}
