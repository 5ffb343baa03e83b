/*
 * Reads three on/off push switches from the private preferences file "push_settings"; a switch
 * that was never written counts as on.
 */
package cn.dramerix.push;

import android.content.Context;

/**
 * 推送设置，未设置时均为开启
 */
public class PushUtil {
	private static final String PREFS_NAME = "push_settings";

	public static boolean getPushSoundEnabled(Context context) {
		return get(context, "k_push_sound_enabled");
	}

	public static boolean getPushVibrateEnabled(Context context) {
		return get(context, "k_push_vibrate_enabled");
	}

	public static boolean getPushEnabled(Context context) {
		return get(context, "k_push_enabled");
	}

	private static boolean get(Context context, String key) {
		// Opens the preferences file on each call.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, true);
	}
}
