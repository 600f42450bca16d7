/*
 * Processor that dispatch picks for the sdk_360 action; process ignores its arguments and does
 * nothing.
 */
package com.quavatro.core.open;

import android.content.Context;
import android.content.Intent;

/*
 * NO Operation 不执行具体操作的Processor，用于360sdk
 */
public final class NoOpProcessor implements IntentProcessor {
	@Override
	public void process(Context context, Intent intent) {
		
	}
}
