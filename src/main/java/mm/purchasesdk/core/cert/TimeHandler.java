/*
 * Drives a seconds countdown on a button from handler messages. Each HANDLER_TIME_WAIT message
 * shows the current count and decrements the shared time. Once time drops below zero, or on
 * HANDLER_TIME_FINISH, the button text is reset and a PurchaseDialog owner re-enables its code
 * button. The sender must post the messages and call setButton first, since view is dereferenced.
 */
package mm.purchasesdk.core.cert;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import mm.purchasesdk.core.ui.PurchaseDialog;

public class TimeHandler extends Handler {
	static public final int HANDLER_TIME_WAIT = 30001;
	static public final int HANDLER_TIME_FINISH = 30002;
	private Button view;
	/**
	 * Static, so every instance shares one counter and each new TimeHandler overwrites it.
	 */
	static public int time = 0;
	private final String BUTTON_AUTH_TEXT = "获取授权码";
	private Object parent = null;
	public TimeHandler(int p_time,Object p) {
		time = p_time;
		parent = p;
	}
	
	public void setButton(Button button) {
		view = button;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int id = msg.what;
		// With time 2, WAIT messages show 2s, 1s and 0s; time is then -1, so the next message of
		// any id stops the timer.
		if(time < 0) {
			stopTimer(view);
		}
		else {
			switch(id) {
			case HANDLER_TIME_WAIT:
				countDownTimer(time,view);
				time --;
				break;
			case HANDLER_TIME_FINISH:
				stopTimer(view);
				break;
			default:
				break;
			}
		}
	}

	protected void countDownTimer(int time,Button view) {
		view.setText(time + "s");
	}
	
	protected void stopTimer(Button view) {
		if(parent instanceof PurchaseDialog) {
			((PurchaseDialog)parent).setCodeBtnClickable();
		}
		view.setText(BUTTON_AUTH_TEXT);
	}
}
