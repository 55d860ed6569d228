/*
 * Wraps android.util.Log so every tag is prefixed with the app package plus "--", and null tags or
 * messages never reach Log.
 */
package com.beldatix.astrosolutions.utility;

import android.util.Log;

public final class Logs {
	private static final String APP_PACKAGE = "com.beldatix.astrosolutions";

	public static void v(String tag, String msg) {
		// A null tag becomes an empty suffix and a null message becomes the text "null", so
		// v(null, null) logs "null" under tag "com.beldatix.astrosolutions--".
		Log.v(APP_PACKAGE + "--" + (tag == null ? "" : tag), msg == null ? "null" : msg);
	}

	public static void d(String tag, String msg) {
		Log.d(APP_PACKAGE + "--" + (tag == null ? "" : tag), msg == null ? "null" : msg);
	}

	public static void i(String tag, String msg) {
		Log.i(APP_PACKAGE + "--" + (tag == null ? "" : tag), msg == null ? "null" : msg);
	}

	public static void w(String tag, String msg) {
		Log.w(APP_PACKAGE + "--" + (tag == null ? "" : tag), msg == null ? "null" : msg);
	}

	public static void e(String tag, String msg) {
		Log.e(APP_PACKAGE + "--" + (tag == null ? "" : tag), msg == null ? "null" : msg);
	}

	public static void wtf(String tag, String msg) {
		Log.wtf(APP_PACKAGE + "--" + (tag == null ? "" : tag), msg == null ? "null" : msg);
	}
}
