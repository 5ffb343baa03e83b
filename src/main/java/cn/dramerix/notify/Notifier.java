/*
 * Posts a NotificationIQ to the status bar with a click intent that opens a given activity, or the
 * app's launch screen, carrying the push message as an extra. On Android 8.0 and later sound and
 * vibration come from a notification channel, so one channel is created per sound and vibration
 * combination; older versions set them as notification defaults instead.
 */
package cn.dramerix.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.dramerix.tools.Log;

import com.obsalio.ring.R;

/**
 * 在通知栏显示推送消息，点击打开指定界面
 */
public class Notifier {
	private final Context mContext;

	public Notifier(Context context) {
		mContext = context;
	}

	/**
	 * @param cls 点击后打开的 Activity 类名，为 null 时打开启动界面
	 */
	public void notify(NotificationIQ iq, String cls) {
		if (!iq.isEnable()) {
			Log.d("notification disabled.");
			return;
		}
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 8.0 起声音、震动由渠道决定：每种组合一个渠道
			String channelId = "push" + (iq.isSound() ? "_sound" : "") + (iq.isVibrate() ? "_vibrate" : "");
			// Ids come out as "push", "push_sound", "push_vibrate" or "push_sound_vibrate". Once
			// created, a channel's sound and vibration can no longer be changed by the app, which
			// is why each combination gets its own id; creating an existing channel again keeps
			// its settings.
			NotificationChannel channel = new NotificationChannel(channelId,
					mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT);
			if (!iq.isSound()) {
				// A channel plays the default sound unless it is cleared here.
				channel.setSound(null, null);
			}
			channel.enableVibration(iq.isVibrate());
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(mContext, channelId);
		} else {
			builder = new Notification.Builder(mContext)
					.setDefaults((iq.isSound() ? Notification.DEFAULT_SOUND : 0)
							| (iq.isVibrate() ? Notification.DEFAULT_VIBRATE : 0));
		}
		// cls is a fully qualified class name resolved inside this app's package.
		Intent intent = cls == null
				? mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())
				: new Intent().setClassName(mContext, cls);
		// The Message is Serializable, so the opened screen reads it back under the key
		// NOTIFICATION_MESSAGE.
		intent.putExtra("NOTIFICATION_MESSAGE", iq.getMessage());
		// Needed because the activity is started from outside an activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// request code; newer platform versions demand an explicit mutability flag.
		PendingIntent pi = PendingIntent.getActivity(mContext, iq.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Icon ids of 0 or below, including the unset -1, fall back to the launcher icon.
		builder.setSmallIcon(iq.getIcon() > 0 ? iq.getIcon() : R.drawable.ic_launcher)
				.setTicker(iq.getTitle())
				.setContentTitle(iq.getTitle())
				.setContentText(iq.getContent())
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi);
		nm.notify(iq.getId(), builder.build());
	}
}
