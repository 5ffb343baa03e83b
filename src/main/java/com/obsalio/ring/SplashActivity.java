/*
 * Main tab screen opened from the welcome screen. It builds the tabs, records the launch through
 * RecordBo, checks for a new version, and starts the push alarm and service unless
 * PushService.isEnable is already true. Leaving takes two back presses within three seconds,
 * tracked through a time stored in shared preferences. The second press broadcasts an exit action,
 * which this screen's receiver answers by finishing, and cancels offline downloading. The offline
 * button starts the download at once on other networks but asks for confirmation first on 2G/3G.
 */
package com.obsalio.ring;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.dramerix.http.HttpCallBack;
import cn.dramerix.tools.AlertHelper;
import cn.dramerix.tools.Base64Util;
import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.bo.CheckVersionBo;
import com.obsalio.ring.bo.MenuTabsBo;
import com.obsalio.ring.bo.PushBo;
import com.obsalio.ring.bo.RecordBo;
import com.obsalio.ring.entity.VersionEntity;
import com.obsalio.ring.offline.OfflineDownloadManager;
import com.obsalio.ring.resp.VersionResp;
import com.obsalio.ring.service.PushService;

import java.util.Date;

public class SplashActivity extends TabActivity {

	private View mOffline;
	/**
	 * Holds this activity, so dialogs and helpers get the tab activity itself as their context.
	 */
	private TabActivity mContext;
	private BroadcastReceiver exitBroadcastReceiver;
	private RecordBo mRecordBo;
	private PushBo mPushBo;
	private CheckVersionBo mCheckVerBo;
	
	private String versionUpdateUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_splash);
		mContext = this;
		initComponents();
		initData();
	}

	protected void initComponents() {
		mOffline = findViewById(R.id.offline);
		mOffline.setOnClickListener(new OfflineDownloadClickListener());
		registerExitReceiver();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made from onCreate through initComponents, which happens
		// once per instance.
		unregisterReceiver(exitBroadcastReceiver);
		super.onDestroy();
	}

	protected void initData() {
		new MenuTabsBo(this, getTabHost());
		
		mRecordBo = new RecordBo(mContext);
		mPushBo = new PushBo(mContext);
		mCheckVerBo = new CheckVersionBo(mContext,
				new CheckVerCallBack());
		mRecordBo.record();
		mCheckVerBo.checkVersion();
		// Skipped whenever the static flag is already true, so repeated launches don't start the
		// alarm and service again.
		if(!PushService.isEnable){
			mPushBo.startAlarm();
			startService(new Intent(mContext, PushService.class));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is taken over; its key-up and all other keys go through the
		// normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return exitApp();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	protected boolean exitApp() {
		boolean isKeyHandled = false;
		long firstTime = SharedPreferencesUtil.getLong(mContext, "k_exit_app");
		Date date = new Date();
		long secondTime = date.getTime();
		// Example: a press at 10000 ms stores 10000 and shows the hint; a press at 12000 ms is
		// 2000 ms later, inside the 3000 ms window, so the app exits. The stored time survives
		// restarts, so the exit branch resets it to 0 and the next first press starts a new
		// window.
		if (secondTime - firstTime > 3000) {
			Toast.makeText(mContext, R.string.exit_app, Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
			SharedPreferencesUtil.setLong(mContext, "k_exit_app", firstTime);
			// The first press consumes the key; the exit branch returns false, and in neither case
			// is super.dispatchKeyEvent called.
			isKeyHandled = true;
		} else {
			SharedPreferencesUtil.setLong(mContext, "k_exit_app", 0L);
			sendBroadcast(new Intent("action_exit_app"));
			OfflineDownloadManager.getInstance().cancel();
		}
		return isKeyHandled;
	}

	class OfflineDownloadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			boolean is3g2g = CommonUtils.is3g2g(mContext);
			// On 2G/3G the download waits for the user's confirmation; on other connections it
			// starts at once.
			if (is3g2g) {
				String title = getString(R.string.offline_title);
				String content = getString(R.string.offline_dialog_message);
				String ok = getString(R.string.offline_dialog_confirm);
				String cancel = getString(R.string.offline_dialog_cancel);
				AlertHelper.showConfirm(mContext, title, content, ok, cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								offlineDownload();
							}
						}, null);
			} else {
				offlineDownload();
			}
		}
	}
	
	private void offlineDownload() {
		OfflineDownloadManager.getInstance().start(mContext);
	}
	

	// 多界面同步退出
	protected void registerExitReceiver() {
		exitBroadcastReceiver = new ExitBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_exit_app");
		// From Android 13 (TIRAMISU) the receiver is registered as not exported, so broadcasts
		// from other apps don't reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(exitBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(exitBroadcastReceiver, filter);
		}
	}

	private class ExitBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 结束本界面
			finish();
		}
	}
	
	class CheckVerCallBack implements HttpCallBack<VersionResp> {
		@Override
		public void progress(Object... obj) {

		}

		@Override
		public void call(VersionResp response) {
			// Unlike the callback in RingBaseActivity, this one catches and logs failures while
			// reading the reply and ignores network errors, so the startup check shows no error to
			// the user.
			try{
				if (response.isSuccess()) {
					VersionEntity entity = response.getEntity();
					VersionEntity.Content content = entity.getContent();
					String update = Base64Util.decode2String(content.getUpdate());
					versionUpdateUrl = Base64Util.decode2String(content.getUrl());
					if("1".equals(update)) {
						String tip = getString(R.string.check_version_new);
						AlertHelper.showConfirm(mContext, tip,
								new OnConfirmClickListener(), null);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onNetWorkError() {
		}
	}
	
	class OnConfirmClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the URL stored by the last successful version reply.
			Uri uri = Uri.parse(versionUpdateUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
