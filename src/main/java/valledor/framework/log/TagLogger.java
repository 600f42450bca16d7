/*
 * Writes verbose, debug and error messages to the Android log under one fixed log tag, each
 * prefixed with the calling thread's name and the logger's own tag. Loggers are shared, one per
 * tag, and nothing is written unless LogConfig.enabled is true.
 */
package valledor.framework.log;

import android.util.Log;

import java.util.Hashtable;

public final class TagLogger { 
	
	// One cached logger per tag
	private static Hashtable<String, TagLogger> instances =  new Hashtable<String, TagLogger>();
	
	/**
	 * Returns the cached logger for the tag, creating and storing it on first request. A null tag
	 * throws NullPointerException from Hashtable.
	 */
	public static TagLogger getInstance(String tag) {
		TagLogger logger = instances.get(tag);
		if(logger == null) {
			logger = new TagLogger(tag);
			instances.put(tag, logger);
		}
		return logger;
	}
	
	private String tag;
	
	private TagLogger(String tag) {
		this.tag = tag;
	}

	public final void verbose(String msg) {
		if(LogConfig.enabled) {
			// For example, debug("x") from thread "main" on tag "Shop" logs "{Thread:main}[Shop:]
			// x".
			Log.v("[SAF_FRAMEWORK_IAP]", "{Thread:" + Thread.currentThread().getName() + "}"
					+ "[" + this.tag + ":] " + msg);
		}
	}
	
	public final void debug(String msg) {
		if(LogConfig.enabled) {
			Log.d("[SAF_FRAMEWORK_IAP]", "{Thread:" + Thread.currentThread().getName() + "}"
					+ "[" + this.tag + ":] " + msg);
		}
	}
	
	public final void error(String msg) {
		if(LogConfig.enabled) {
			Log.e("[SAF_FRAMEWORK_IAP]", "{Thread:" + Thread.currentThread().getName() + "}"
					+ "[" + this.tag + ":] " + msg);
		}
	}
}
