package cn.dramerix.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * 界面基类：设置布局、初始化流程，并统一响应退出广播
 */
public abstract class BaseActivity extends Activity {
	/** 退出应用的广播 */
	public static final String ACTION_EXIT_APP = "action_exit_app";

	protected Activity mContext;

	private final BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 结束本界面
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		IntentFilter filter = new IntentFilter(ACTION_EXIT_APP);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mExitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mExitReceiver, filter);
		}
		setContentView(getMainContentViewId());
		setCustomTitleTop();
		initComponents();
		initData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mExitReceiver);
		super.onDestroy();
	}

	/**
	 * 通知所有界面结束
	 */
	protected void exitApp() {
		sendBroadcast(new Intent(ACTION_EXIT_APP).setPackage(getPackageName()));
	}

	protected abstract int getMainContentViewId();

	protected abstract void initComponents();

	protected abstract void initData();

	protected abstract Class<?> getResourceClass();

	protected abstract void setCustomTitleTop();
}
