/*
 * Reads and writes typed settings, all in one app-private preferences file looked up by name on
 * each call. Getters return a fixed default for a key that was never set, and setters queue their
 * write with apply.
 */
package cn.dramerix.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存取，全部保存在同一个 SharedPreferences 文件中
 */
public class SharedPreferencesUtil {

	public static final String PREFS_NAME = "dramerix_settings";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 未设置时为 false */
	public static boolean getBoolean(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		// apply updates the in-memory copy at once and writes to disk in the background, so a get
		// made right after in the same process already sees the new value.
		sp(context).edit().putBoolean(key, value).apply();
	}

	/** 未设置时为 0 */
	public static long getLong(Context context, String key) {
		return sp(context).getLong(key, 0L);
	}

	public static void setLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).apply();
	}

	/** 未设置时为 null */
	public static String getValue(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void setValue(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}
}
