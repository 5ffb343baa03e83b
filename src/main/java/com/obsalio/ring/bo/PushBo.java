/*
 * Pulls pending push notices from the server and re-sends each one as an in-app broadcast for a
 * notification receiver, while startAlarm() and stopAlarm() start and stop PushManager's push
 * handling for PushReceiver. startPush() runs a PushTask that reports to call(); progress and
 * network errors are ignored, so a failed fetch sends nothing.
 */
package com.obsalio.ring.bo;

import android.content.Context;
import android.content.Intent;

import cn.dramerix.http.HttpCallBack;
import cn.dramerix.notify.NotificationEntity;
import cn.dramerix.push.PushManager;
import cn.dramerix.push.PushUtil;
import cn.dramerix.tools.Base64Util;

import com.obsalio.ring.PushArticleActivity;
import com.obsalio.ring.R;
import com.obsalio.ring.receiver.PushReceiver;
import com.obsalio.ring.resp.PushResp;
import com.obsalio.ring.task.PushTask;

import java.util.List;

public class PushBo implements HttpCallBack<PushResp>{

    private Context mContext;
    
    /**
     * Needs only a Context rather than an Activity, and unlike the other classes here it does not
     * extend BaseBo.
     */
    public PushBo(Context context){
        mContext = context;
    }
    
    public void startPush(){
        PushTask task = new PushTask(this, mContext);
        task.execute();
    }
    
    public void startAlarm(){
        PushManager.startPush(mContext, PushReceiver.class);
    }
    
    public void stopAlarm(){
        PushManager.stopPush(mContext, PushReceiver.class);
    }

    @Override
    public void call(PushResp object) {
        if(object.isSuccess()){
            NotificationEntity entity = object.getmNotice();
            if(entity != null){
                List<NotificationEntity.Message> noticeList = entity.getContent();
                if(noticeList != null){
                    // Each message becomes one broadcast; a null list sends none.
                    for(NotificationEntity.Message message : noticeList){
                        // Title and message arrive Base64-encoded and are decoded before sending;
                        // the raw message object is attached as well.
                        String title = Base64Util.decode2String(message.getTitle());
                        String content = Base64Util.decode2String(message.getMessage());
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(mContext.getPackageName() + ".NotificationReceiver");
                        // Android 8+ hands a manifest receiver no implicit broadcast.
                        broadcastIntent.setPackage(mContext.getPackageName());
                        broadcastIntent.putExtra("NOTIFICATION_TITLE", title);
                        broadcastIntent.putExtra("NOTIFICATION_CONTENT", content);
                        broadcastIntent.putExtra("NOTIFICATION_MESSAGE", message);
                        broadcastIntent.putExtra("NOTIFICATION_ICON", R.drawable.ic_launcher);
                        // The sound, vibration and push-enabled settings are read for each message
                        // and passed along, so the receiver decides whether and how to alert; a
                        // broadcast is sent even when push is disabled.
                        boolean sound = PushUtil.getPushSoundEnabled(mContext);
                        broadcastIntent.putExtra("SETTINGS_SOUND_ENABLED",sound);
                        boolean vibrate = PushUtil.getPushVibrateEnabled(mContext);
                        broadcastIntent.putExtra("SETTINGS_VIBRATE_ENABLED",vibrate);
                        boolean pushEnabled = PushUtil.getPushEnabled(mContext);
                        broadcastIntent.putExtra("SETTINGS_NOTIFICATION_ENABLED",pushEnabled);
                        // The receiver gets the activity to open as a class-name string.
                        String className = PushArticleActivity.class.getName();
                        broadcastIntent.putExtra("NOTIFICATION_CLASS", className);
                        mContext.sendBroadcast(broadcastIntent);
                    }
                }
            }
        }
    }

    @Override
    public void progress(Object... obj) {
        
    }

    @Override
    public void onNetWorkError() {

    }

}
