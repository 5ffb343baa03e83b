/*
 * Unbound service that schedules the push alarm through PushBo both when it is created and when it
 * is destroyed. The static isEnable flag records whether an instance is running.
 */
package com.obsalio.ring.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dramerix.tools.Log;

import com.obsalio.ring.bo.PushBo;

public class PushService extends Service {
	public static final String PUSH_SERVICE_ACTION = "com.obsalio.ring.service.PushService";
	/**
	 * Static, so it is shared across the process; it is true from onCreate until onDestroy.
	 */
	public static boolean isEnable = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initData();
		isEnable = true;
		Log.i("start push service!");
	}

	private void initData() {
		startPushAlarm();
	}

	private void startPushAlarm() {
		PushBo bo = new PushBo(this);
		bo.startAlarm();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// restart the push alarm when the service stops
		startPushAlarm();

		isEnable = false;
		Log.i("stop push service!");
	}

}
