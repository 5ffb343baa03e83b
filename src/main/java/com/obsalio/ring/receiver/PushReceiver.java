/*
 * On each broadcast it receives, starts pushing through a PushBo built from the receiver's
 * context, then aborts the broadcast if its abort flag is already set.
 */
package com.obsalio.ring.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsalio.ring.bo.PushBo;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushBo bo = new PushBo(context);
		bo.startPush();

		if (getAbortBroadcast()) {
			abortBroadcast();
		}
	}

}
