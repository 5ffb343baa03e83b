/*
 * Polls the notification server for a message meant for this device. The device is identified by
 * serial code, or by IMEI when the serial is empty; with neither, no request is sent. The JSON
 * reply becomes a NotificationEntity, which is attached only when it has content. Exceptions set
 * status "-1".
 */
package com.obsalio.ring.task;

import android.content.Context;

import cn.dramerix.base.BaseTask;
import cn.dramerix.http.BaseResp;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.http.HttpRequest;
import cn.dramerix.notify.NotificationEntity;
import cn.dramerix.tools.AppHelper;
import cn.dramerix.tools.JsonUtil;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.resp.PushResp;

public class PushTask extends BaseTask<Void, Void, Void> {

	public PushTask(HttpCallBack<PushResp> iCall,
			Context context) {
		super(iCall, context);
	}

	@Override
	protected BaseResp doInBackground(Void... params) {
		HttpRequest request = new HttpRequest(PushResp.class);
		PushResp resp = new PushResp();
		try {
			String serial = AppHelper.getSerialCode();
			if (StringUtil.isEmpty(serial)) {
				serial = AppHelper.getIMEI(mContext);
			}
			// Without any identifier the fresh PushResp is returned as it was built, with no
			// notice.
			if (!StringUtil.isEmpty(serial)) {
				String url = Config.URL.URL_NOTIFICATION;
				request.addParameter("device", serial);
				request.addParameter("appid",
						AppHelper.getPackageName(mContext));
				resp = (PushResp) request.execute(url);
				if (resp.isSuccess()) {
					String result = resp.getHttpResult();
					if (!StringUtil.isEmpty(result)) {
						NotificationEntity entity = JsonUtil
								.toObject(result,
										NotificationEntity.class);
						// A notification without content is dropped, so callers can treat a
						// missing notice as nothing to show.
						if (entity.getContent() != null) {
							resp.setmNotice(entity);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("exception is :" + ex);
			resp.setStatus("-1");
		}finally{
			request.release();
		}
		return resp;
	}
}
