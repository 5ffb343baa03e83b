/*
 * Reports app and device details to the channel-record URL as request parameters. The details are
 * the package, version, channel resource, IMSI, IMEI, OS release, screen size, access type,
 * carrier, brand, manufacturer and serial code. The reply is a plain BaseResp. An exception or a
 * null result is replaced by a new BaseResp with status "-1".
 */
package com.obsalio.ring.task;

import android.content.Context;

import cn.dramerix.base.BaseTask;
import cn.dramerix.http.BaseResp;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.http.HttpRequest;
import cn.dramerix.tools.AppHelper;
import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.R;
import com.obsalio.ring.common.Config;

public class RecordChannelTask extends BaseTask<Void, Void, BaseResp> {

	public RecordChannelTask(HttpCallBack<BaseResp> iCall,
			Context context) {
		super(iCall, context);
	}

	@Override
	protected BaseResp doInBackground(Void... params) {
		HttpRequest request = new HttpRequest(BaseResp.class);
		// Left null until execute returns, so the finally can tell both a thrown exception and a
		// null result apart from a real reply.
		BaseResp resp = null;
		String pid = AppHelper.getPackageName(mContext);
		String imsi = AppHelper.getMobileIMSI(mContext);
		String channel = mContext.getString(R.string.umeng_channel_id);
		String osVersion = AppHelper.getOSRelease();
		String appId = AppHelper.getPackageName(mContext);
		String appName = mContext.getString(R.string.app_name);
		String carrier = AppHelper.getSimOperatorName(mContext);
		String brand = AppHelper.getBrand();
		String manufacturer = AppHelper
				.getManufacturer();
		// Version code and screen size are ints turned into decimal strings, so a 1080-pixel width
		// is sent as "1080".
		String appVersion = String.valueOf(AppHelper.getVersionCode(mContext));
		String appVersionName = AppHelper.getVersionName(mContext);
		String screenWidth = String.valueOf(AppHelper.getScreenWidth(mContext));
		String screenHeight = String.valueOf(AppHelper
				.getScreenHeight(mContext));
		String imei = AppHelper.getIMEI(mContext);
		String accessType = CommonUtils.getAccessType(mContext);
		String mac = AppHelper.getSerialCode();
		request.addParameter("version", appVersion);
		request.addParameter("appid", appId);
		request.addParameter("app_name", appName);
		request.addParameter("version_name", appVersionName);
		request.addParameter("channel", channel);
		request.addParameter("imsi", imsi);
		request.addParameter("os_version", osVersion);
		request.addParameter("imei", imei);
		request.addParameter("screen_width", screenWidth);
		request.addParameter("screen_height", screenHeight);
		// Location parameters are always sent, but with empty values.
		request.addParameter("lat", "");
		request.addParameter("lng", "");
		request.addParameter("access_type", accessType);
		request.addParameter("carieer", carrier);
		request.addParameter("manufacturer", manufacturer);
		request.addParameter("brand", brand);
		// When the serial code is empty, the IMEI is sent under "mac" instead, so the parameter is
		// only empty if both are.
		if (StringUtil.isEmpty(mac)) {
			mac = imei;
		}
		request.addParameter("mac", mac);
		request.addParameter("appid", pid);
		try {
			// Only the network call is inside the try; the parameter values above are gathered
			// before it.
			String url = Config.URL.URL_RECORD_CHANNEL;
			resp = request.execute(url);
		} catch (Exception e) {
			Log.e("上报渠道信息异常",e);
		}finally{
			// This runs after either path, so callers always get a non-null response.
			if (resp == null) {
				resp = new BaseResp();
				resp.setStatus("-1");
			}
			request.release();
		}
		return resp;
	}

}
