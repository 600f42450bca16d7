/*
 * Handler that dispatch calls with the intent after the link's extras are added.
 */
package com.quavatro.core.open;

import android.content.Context;
import android.content.Intent;

public interface IntentProcessor {

	public void process(Context context, Intent intent);
}
