/*
 * Opens DMWebActivity from the given context, passing the webkit extra as url and type 4. An empty
 * or missing URL starts nothing.
 */
package com.quavatro.core.open;

import android.content.Context;
import android.content.Intent;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.activity.DMWebActivity;

/*
 * WebView 处理器 
 */
public final class WebkitProcessor implements IntentProcessor {
	@Override
	public void process(Context context, Intent intent) {
		String url = intent.getStringExtra("webkit");
		DLOG.info();
		if (!StringUtil.isEmpty(url)) {
			Intent webIntent = new Intent(context, DMWebActivity.class);
			webIntent.putExtra("url", url);
			webIntent.putExtra("type", 4);
			context.startActivity(webIntent);
	}
		
	}
}
