/*
 * Builds a NotificationIQ from the extras of a received broadcast and hands it, with a target
 * class name, to a Notifier for display. Absent extras fall back to defaults, so a bare intent
 * still produces a notification request.
 */
package com.obsalio.ring_photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dramerix.notify.NotificationEntity;
import cn.dramerix.notify.NotificationIQ;
import cn.dramerix.notify.Notifier;
import cn.dramerix.tools.Log;

import java.util.Random;

/**
 * NotificationReceiver 作用:获取Intent封装好的信息进行通知栏显示..
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationReceiver.onReceive()...");
        String action = intent.getAction();

        Log.d("action=" + action);

        NotificationIQ iq = new NotificationIQ();
        // The random fallback is computed on every call, even when the extra is present; a missing
        // id gets an arbitrary int, possibly negative.
        int id = intent.getIntExtra("NOTIFICATION_ID", new Random().nextInt());
        String title = intent.getStringExtra("NOTIFICATION_TITLE");
        String content = intent.getStringExtra("NOTIFICATION_CONTENT");
        // The extra must be a NotificationEntity.Message or null; otherwise the cast throws
        // ClassCastException.
        NotificationEntity.Message message = (NotificationEntity.Message) intent.getSerializableExtra("NOTIFICATION_MESSAGE");
        String cls = intent.getStringExtra("NOTIFICATION_CLASS");
        // -1 marks a missing icon; sound, vibrate and the enabled flag default to true.
        int icon = intent.getIntExtra("NOTIFICATION_ICON", -1);
        boolean sound = intent.getBooleanExtra("SETTINGS_SOUND_ENABLED", true);
        boolean vibrate = intent.getBooleanExtra("SETTINGS_VIBRATE_ENABLED", true);
        boolean enable = intent.getBooleanExtra("SETTINGS_NOTIFICATION_ENABLED", true);

        iq.setId(id);
        iq.setTitle(title);
        iq.setContent(content);
        iq.setMessage(message);
        iq.setIcon(icon);
        iq.setSound(sound);
        iq.setVibrate(vibrate);
        iq.setEnable(enable);

        Notifier notifier = new Notifier(context);
        notifier.notify(iq, cls);
    }

}
