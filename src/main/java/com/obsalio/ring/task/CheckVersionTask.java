/*
 * Asks the update server whether a newer build exists by sending the installed version code and
 * package name. A successful JSON reply is mapped onto a VersionEntity and attached to the
 * response, and any exception sets status "-1".
 */
package com.obsalio.ring.task;

import android.content.Context;

import cn.dramerix.base.BaseTask;
import cn.dramerix.http.BaseResp;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.http.HttpRequest;
import cn.dramerix.tools.AppHelper;
import cn.dramerix.tools.JsonUtil;
import cn.dramerix.tools.Log;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.entity.VersionEntity;
import com.obsalio.ring.resp.VersionResp;

public class CheckVersionTask extends
		BaseTask<Void, Void, VersionResp> {
	public CheckVersionTask(HttpCallBack<VersionResp> iCall,
			Context context) {
		super(iCall, context);
	}

	@Override
	protected BaseResp doInBackground(Void... params) {
		HttpRequest request = new HttpRequest(VersionResp.class);
		VersionResp resp = new VersionResp();
		try {
			// The version code is sent as a decimal string, so version code 12 goes out as "12".
			int versionCode = AppHelper.getVersionCode(mContext);
			String pid = AppHelper.getPackageName(mContext);
			String url = Config.URL.URL_CHECK_UPDATE;
			request.addParameter("version", versionCode+"");
			request.addParameter("appid", pid);
			// A failed request keeps the status execute set; a mapping error below sets "-1".
			resp = (VersionResp) request.execute(url);
			if (resp.isSuccess()) {
				// The mapping only runs on success, so a failed check returns a response with no
				// entity.
				VersionEntity entity = JsonUtil
						.toObject(resp.getHttpResult(), VersionEntity.class);
				resp.setEntity(entity);
			}
		} catch (Exception e) {
			Log.e("检查更新异常："+e);
			resp.setStatus("-1");
		}finally{
			request.release();
		}
		return resp;
	}

}
