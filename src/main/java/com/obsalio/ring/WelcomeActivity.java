/*
 * Startup screen that decides whether the app may open. With a network connection, or after an
 * earlier successful install, it loads stored menus and articles from SQLite on a background
 * thread. Back on the main thread, it either opens the tab screen at once when menus are stored or
 * waits for a fresh menu request. With neither a connection nor an earlier install it shows a
 * network error that exits the app. The install flag is set only after a menu reply, and back
 * presses are ignored here.
 */
package com.obsalio.ring;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.dramerix.http.HttpCallBack;
import cn.dramerix.tools.AlertHelper;
import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.bo.MenuBo;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.datamgr.MenuDataMgr;
import com.obsalio.ring.resp.MenuResp;
import com.obsalio.ring.sqlite.model.Menu;

import java.util.List;

public class WelcomeActivity extends RingBaseActivity {

	MenuBo menuConfigBo;
	
	AsyncInit mThread = new AsyncInit();
	
	/**
	 * Created on the thread that builds the activity, so any message, whatever its content, runs
	 * requestMenuData on that thread once AsyncInit has finished loading.
	 */
	private Handler asyncHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			requestMenuData();
		}
	};
	
	@Override
	protected int getMainContentViewId() {
		return R.layout.act_welcome;
	}
	
	@Override
	protected Class<?> getResourceClass() {
		return R.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemInit.init(this.getApplicationContext());
	}
	
	@Override
	protected void initComponents() {
		
	}

	@Override
	protected void initData() {
		boolean connected = CommonUtils.isNetConnectionAvailable(mContext);
		// Example: a first launch while offline has no install flag and no connection, so it ends
		// at the error dialog; a later offline launch goes on with stored data.
		if (connected || this.installFirst()) {
			if(!this.installFirst()){
				// Set while the install flag is still false, that is, before the first menu reply
				// has arrived.
				SharedPreferencesUtil.setBoolean(mContext, "k_2g3g_image_setting", true);
			}
			// A Thread can be started only once, so this path must run only once per activity
			// instance.
			mThread.start();
		} else {
			netWorkError();
		}
	}

	
	@SuppressWarnings("unchecked")
	private void requestMenuData() {
		
		List<Menu> menuLst = MenuDataMgr.getInstance().getMenus(mContext);
		
		// With stored menus the tab screen opens now and this activity finishes; the request below
		// still runs when the device is online.
		if (menuLst != null && menuLst.size() > 0) {
			switchToSplash();
		}

		if (CommonUtils.isNetConnectionAvailable(mContext)) {
			menuConfigBo = new MenuBo(mContext, new MenuCall());
			menuConfigBo.request();
		}
	}
	
	private void netWorkError(){
		String message = mContext.getString(R.string.network_error);
		AlertHelper.showMessage(mContext, message,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitApp();
				finish();
			}
		});
	}

	class MenuCall implements HttpCallBack<MenuResp> {
		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void call(MenuResp response) {
			// The install flag is set only after a menu response, so a failed first fetch retries
			// next launch. Stored menus have opened the tab host already.
			if (!isFinishing()) {
				switchToSplash();
			}
			updateInstallFirst();
		}

		@Override
		public void onNetWorkError() {
			// Once the tab screen has opened, a failed request shows nothing.
			if (!isFinishing()) {
				netWorkError();
			}
		}
	}

	private boolean installFirst(){
		return SharedPreferencesUtil.getBoolean(mContext, "k_sp_install_first");
	}
	
	private void updateInstallFirst(){
		SharedPreferencesUtil.setBoolean(mContext, "k_sp_install_first", true);
	}
	
	private void switchToSplash() {
		Intent splash = new Intent();
		splash.setClass(mContext, SplashActivity.class);
		startActivity(splash);
		finish();
	}

	@Override
	protected String getEventID() {
		// Logged by the base class on every resume.
		return getString(R.string.event_activity_welcome);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(menuConfigBo!=null && !isFinishing()){
			// Stops the menu request when leaving the screen; after the move to the tab host it
			// goes on and refreshes the stored menus.
			menuConfigBo.cancel();
		}
	}
	
	@Override
	public void onBackPressed() {
		//不能推出
	}
	
	class AsyncInit extends Thread {
		@Override
		public void run() {
			MenuDataMgr.getInstance().loadDataSqlite(mContext);
			ArticleDataMgr.getInstance().loadDataSqlite(mContext);
			asyncHandler.sendEmptyMessage(0);
		}
	}
}
