/*
 * Carries one NotificationEntity, which the setter stores and the getter returns unchanged.
 */
package com.obsalio.ring.resp;

import cn.dramerix.http.BaseResp;
import cn.dramerix.notify.NotificationEntity;

public class PushResp extends BaseResp {
	private NotificationEntity mNotice;

	public NotificationEntity getmNotice() {
		return mNotice;
	}

	public void setmNotice(NotificationEntity mNotice) {
		this.mNotice = mNotice;
	}
	
}
