/*
 * Drives the settings screen: initComponents gives each row a click listener, and initData builds
 * the Weibo and version-check helpers, whose callbacks report back into this activity. The cache
 * is measured and cleared on worker threads. Those threads post their results through mHandler, so
 * the label and the progress dialog are updated on the thread that created the handler. The single
 * progressDialog is shared by cache clearing and update checking. The version callback stores the
 * download address in versionUpdateUrl for the confirm listener to open. The Weibo label is
 * refreshed on every resume and after each Weibo callback.
 */
package com.obsalio.ring;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dramerix.base.ICallBack;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.tools.AlertHelper;
import cn.dramerix.tools.Base64Util;
import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.SdCardTool;
import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.bo.CheckVersionBo;
import com.obsalio.ring.bo.WeiboBo;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.entity.VersionEntity;
import com.obsalio.ring.resp.VersionResp;
import com.obsalio.ring.util.ClearUtil;
import com.obsalio.ring.widget.AccessTokenKeeper;
import com.umeng.fb.UMFeedbackService;
import com.weibo.sdk.android.Oauth2AccessToken;

public class MoreActivity extends RingBaseActivity {

	private WeiboBo mWeiboBo;

	private LinearLayout mWeiboBtn;
	private LinearLayout mClearCache;
	private LinearLayout mCheckUpdate;
	private LinearLayout mFeedback;
	private LinearLayout mAbout;
	private LinearLayout m2g3gSetting;
	private TextView mFileLength;
	private TextView mWeiboTv;
	private View m2g3gImageSetting;
	private View mOffline;
	/**
	 * Last token read from AccessTokenKeeper. It is re-read on each resume and each click of the
	 * Weibo row, so both the label and the bind or unbind choice follow the stored session.
	 */
	private Oauth2AccessToken token;

	private CheckVersionBo mCheckVerBo;

	/**
	 * Filled by CheckVerCallBack before the update dialog is shown, and read by
	 * OnConfirmClickListener when the user confirms. It holds the address from the most recent
	 * check that returned an entity.
	 */
	private String versionUpdateUrl = "";

	@Override
	protected void initComponents() {
		mWeiboBtn = (LinearLayout) findViewById(R.id.more_bind_weibo);
		mClearCache = (LinearLayout) findViewById(R.id.more_clear_cache);
		mCheckUpdate = (LinearLayout) findViewById(R.id.more_check_update);
		mFeedback = (LinearLayout) findViewById(R.id.more_feedback);
		mAbout = (LinearLayout) findViewById(R.id.more_about);
		mWeiboTv = (TextView) findViewById(R.id.bind_weibo_tv);
		m2g3gImageSetting = findViewById(R.id.image_2g3g_setting);
		m2g3gSetting = (LinearLayout) findViewById(R.id.more_2g3g_image);
		mOffline = findViewById(R.id.more_offline);
		mFileLength = (TextView) findViewById(R.id.file_length);
		m2g3gSetting.setOnClickListener(new On2g3gImageSetting());

		// The listeners below all use this one dialog, so it must exist before any of them can
		// fire.
		progressDialog = new ProgressDialog(mContext);
		mWeiboBtn.setOnClickListener(new OnBindWeiboListener());
		mClearCache.setOnClickListener(new OnClearCacheListener());
		mCheckUpdate.setOnClickListener(new OnCheckUpdateListener());
		mFeedback.setOnClickListener(new OnFeedBackClickListener());
		mAbout.setOnClickListener(new OnAboutListener());
		mOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this.mContext, ZipDownloadActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {

		// Both helpers report results through the inner callback classes below, which update this
		// screen.
		mWeiboBo = new WeiboBo(mContext, new WeiboCallBack());

		mCheckVerBo = new CheckVersionBo(mContext, new CheckVerCallBack());
		show2g3gSetting();

		queryCacheFileSize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the token here picks up a bind or unbind that finished while another screen
		// was in front.
		initWeibo();
	}

	ProgressDialog progressDialog;

	public static final int H_SHOW_CACHE_FILE_SIZE = 1;
	public static final int H_CLEAR_SUCCESS = 3;

	/**
	 * Created on the activity's thread, so messages sent from the worker threads below are handled
	 * there, where views and the dialog may be touched. msg.obj carries the byte count as a boxed
	 * Long.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			int what = msg.what;
			if (what == H_SHOW_CACHE_FILE_SIZE) {
				long length = (Long) msg.obj;
				showCacheFileSize(length);
			} else if (what == H_CLEAR_SUCCESS) {
				// Closes the dialog opened by the clear-cache confirm handler before showing the
				// size measured after clearing.
				progressDialog.cancel();
				long length = (Long) msg.obj;
				showCacheFileSize(length);
				Toast.makeText(mContext, getString(R.string.clear_cache_success), Toast.LENGTH_SHORT).show();
			}
		};
	};

	// 计算缓存文件大小
	private void queryCacheFileSize() {
		// Measuring walks the cache directory tree, so it runs off the UI thread and posts the
		// total back as H_SHOW_CACHE_FILE_SIZE.
		new Thread(new Runnable() {
			public void run() {
				long length = SdCardTool.getSize(Config.SDCARD_ROOT_DIR);
				Message msg = mHandler.obtainMessage();
				msg.obj = length;
				msg.what = H_SHOW_CACHE_FILE_SIZE;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// 显示缓存大小
	private void showCacheFileSize(long length) {
		String showSize = "";
		// Under 1024 bytes the label is left empty. Above that, integer division truncates. For
		// 3,500,000 bytes, 3,500,000 / 1024 gives 3417 KB; since 3417 is at least 1024, 3417 /
		// 1024 gives 3 and the label reads (3M). For 500,000 bytes the label reads (488KB).
		if (length >= 1024) {
			int size = (int) (length / 1024);
			if (size >= 1024) {
				size = size / 1024;
				showSize = "(" + size + "M)";
			} else {
				showSize = "(" + size + "KB)";
			}
		}
		mFileLength.setText(showSize);
	}

	// 清除缓存
	class OnClearCacheListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			AlertHelper.showConfirm(mContext, getString(R.string.clear_cache), getString(R.string.clear_cache_dialog_message),
					getString(R.string.clear_cache_dialog_yes), getString(R.string.clear_cache_dialog_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Calling cancel() before setMessage and show resets the dialog in
							// case it is still up from another action.
							progressDialog.cancel();
							progressDialog.setMessage("清理缓存中..");
							progressDialog.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Clearing and re-measuring both happen on the worker, in that
									// order, so the reported size reflects what remains after
									// deletion.
									ClearUtil.clearCache(mContext);
									long length = SdCardTool.getSize(Config.SDCARD_ROOT_DIR);

									Message msg = mHandler.obtainMessage();
									msg.obj = length;
									msg.what = H_CLEAR_SUCCESS;
									mHandler.sendMessage(msg);
								}
							}).start();
						}
					}, null);
		}
	}

	private void initWeibo() {
		token = AccessTokenKeeper.readAccessToken(mContext);
		if (token != null && token.isSessionValid()) {
			mWeiboTv.setText(R.string.menu_unbind_weibo);
		} else {
			mWeiboTv.setText(R.string.menu_bind_weibo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Weibo SSO flow returns through this activity's result, and forwarding it lets the
		// handler finish authorization. A null handler means there is nothing to forward.
		if (mWeiboBo.mSsoHandler != null) {
			mWeiboBo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// 微博绑定、解除绑定
	class OnBindWeiboListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The current session decides the action: a valid token makes the row unbind,
			// otherwise it starts authorization.
			token = AccessTokenKeeper.readAccessToken(mContext);
			if (token != null && token.isSessionValid()) {
				mWeiboBo.unBindAuthor();
			} else {
				mWeiboBo.authorize();
			}
		}
	}

	class WeiboCallBack implements ICallBack {

		@Override
		public void call(String msg) {
			if (WeiboBo.TYPE_WEIBO_BIND_SUCCESSFUL.equals(msg)) {
				CommonUtils.showToast(mContext, getString(R.string.weibo_auth_ok));
			} else if (WeiboBo.TYPE_WEIBO_CANCEL.equals(msg)) {
				CommonUtils.showToast(mContext, getString(R.string.weibo_auth_unbind));
			} else if (WeiboBo.TYPE_WEIBO_UNBIND_SUCCESSFUL.equals(msg)) {
				CommonUtils.showToast(mContext, getString(R.string.weibo_auth_unbind_ok));
			}
			// Runs for every message, including ones not matched above, so the label is re-synced
			// with the stored token after any callback.
			initWeibo();
		}

	}

	// 反馈
	class OnFeedBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UMFeedbackService.openUmengFeedbackSDK(mContext);
		}
	}

	// 检测更新
	class OnCheckUpdateListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// CheckVerCallBack closes the dialog again, both when a response arrives and on a
			// network error.
			progressDialog.cancel();
			progressDialog.setMessage("检查更新中..");
			progressDialog.show();
			mCheckVerBo.checkVersion();
		}
	}

	// 关于
	class OnAboutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(MoreActivity.this, AboutActivity.class);
			startActivity(i);
		}
	}

	class CheckVerCallBack implements HttpCallBack<VersionResp> {

		@Override
		public void call(VersionResp o) {

			progressDialog.cancel();
			// When the response is not a success, the dialog is closed and no message is shown.
			if (o.isSuccess()) {
				VersionEntity entity = o.getEntity();
				if (entity != null) {
					VersionEntity.Content content = entity.getContent();
					String update = content.getUpdate();
					// The update flag and the download address both arrive Base64-encoded. A
					// decoded flag of "1" asks for an update; any other value is treated as
					// already newest.
					update = Base64Util.decode2String(update);
					versionUpdateUrl = Base64Util.decode2String(content.getUrl());
					// 需要更新
					if ("1".equals(update)) {
						String tip = getString(R.string.check_version_new);
						AlertHelper.showConfirm(mContext, tip, new OnConfirmClickListener(), null);
					} else {
						Toast.makeText(mContext, getString(R.string.check_version_newest), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.check_version_newest), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			progressDialog.cancel();
			Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}

	// 更新点击确认
	class OnConfirmClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the address from the last check with ACTION_VIEW, so whichever app handles
			// that URI performs the download.
			Uri uri = Uri.parse(versionUpdateUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void show2g3gSetting() {
		// PushArticleActivity also uses this preference key and turns it on at a networked start
		// before the first menu load. The view's enabled state mirrors the stored value.
		boolean enable = SharedPreferencesUtil.getBoolean(mContext, "k_2g3g_image_setting");
		m2g3gImageSetting.setEnabled(enable);
	}

	private void change2g3gSetting() {
		boolean enable = SharedPreferencesUtil.getBoolean(mContext, "k_2g3g_image_setting");
		// The stored flag and the indicator are flipped together so the screen matches the
		// preference.
		if (enable) {
			m2g3gImageSetting.setEnabled(false);
			SharedPreferencesUtil.setBoolean(mContext, "k_2g3g_image_setting", false);
		} else {
			m2g3gImageSetting.setEnabled(true);
			SharedPreferencesUtil.setBoolean(mContext, "k_2g3g_image_setting", true);
		}
	}

	class On2g3gImageSetting implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			change2g3gSetting();
		}
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_more;
	}

	@Override
	protected Class<?> getResourceClass() {
		return R.class;
	}

	@Override
	protected String getEventID() {
		return getString(R.string.event_activity_more);
	}
}
