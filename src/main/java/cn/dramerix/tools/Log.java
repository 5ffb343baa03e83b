/*
 * Sends messages at four levels to the platform log under one fixed tag.
 */
package cn.dramerix.tools;

/**
 * 日志工具，统一 tag 输出到 android.util.Log
 */
public class Log {

	public static final String TAG = "dramerix";

	public static void d(String msg) {
		// String.valueOf prints a null message as "null".
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, String.valueOf(msg), tr);
	}
}
