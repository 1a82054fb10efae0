/*
 * Thin wrappers over android.util.Log that forward each call only while isLogenable is true, so
 * one flag governs all logging that goes through them.
 */
package com.obtenex.widget;

import android.util.Log;

public class LogUtils {
	/**
	 * Private and never reassigned in this class, so every call currently reaches Log.
	 */
	private static boolean isLogenable = true;

	public static void d(String tag, String msg) {
		if (isLogenable)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isLogenable)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (isLogenable)
			Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Exception e) {
		if (isLogenable)
			Log.w(tag, msg, e);
	}

	public static void e(String tag, String msg) {
		if (isLogenable)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Exception e) {
		if (isLogenable)
			Log.e(tag, msg, e);
	}
	
	/**
	 * A call passing an Exception binds to the Exception overload above; this one takes any other
	 * Throwable and logs it the same way.
	 */
	public static void e(String tag, String msg, Throwable t) {
		if (isLogenable)
			Log.e(tag, msg, t);
	}

	public static void v(String tag, String msg) {
		if (isLogenable)
			Log.v(tag, msg);
	}

}
