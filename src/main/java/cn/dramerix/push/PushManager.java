/*
 * Schedules or cancels a repeating wake-up alarm that broadcasts to a given receiver class, firing
 * at once and then every fifteen minutes. Both calls build the same PendingIntent, so stopPush
 * cancels exactly what startPush set, and calling startPush again replaces the earlier alarm
 * instead of adding a second one.
 */
package cn.dramerix.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 用 AlarmManager 定时广播给推送接收器
 */
public class PushManager {
	/** 拉取推送的间隔 */
	public static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	/** 立即触发一次，之后每隔 INTERVAL 广播给 receiver */
	public static void startPush(Context context, Class<?> receiver) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device; the platform may batch repeating alarms, so the timing is
		// approximate.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), INTERVAL,
				getOperation(context, receiver));
	}

	public static void stopPush(Context context, Class<?> receiver) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getOperation(context, receiver));
	}

	private static PendingIntent getOperation(Context context, Class<?> receiver) {
		// The fixed request code 0 and the explicit component keep the intent equal between calls
		// for the same receiver.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
