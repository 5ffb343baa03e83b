/*
 * Base for the app's screens: it binds an optional return button to back navigation, registers the
 * global exception handler, and reports resume, pause and an optional per-screen event to the
 * analytics agent. A shared options menu opens the about screen, asks for confirmation before
 * exiting, or runs a version check. The check's callback decodes the Base64 reply and, when an
 * update is flagged, offers to open the download URL. That URL is kept in a field between the
 * reply and the user's confirmation, so the confirm listener opens the URL stored by the latest
 * reply.
 */
package com.obsalio.ring;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.dramerix.base.BaseActivity;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.tools.AlertHelper;
import cn.dramerix.tools.Base64Util;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.bo.CheckVersionBo;
import com.obsalio.ring.entity.VersionEntity;
import com.obsalio.ring.resp.VersionResp;
import com.obsalio.ring.util.GlobalExceptionHandler;
import com.umeng.analytics.MobclickAgent;

public abstract class RingBaseActivity extends BaseActivity {

	/**
	 * Looked up lazily by the progress-bar methods; it stays null when the layout has no
	 * loading_bar view, and then both methods do nothing.
	 */
	private View mLoadingTip;
	private View mReturn;
	
	private String versionUpdateUrl = "";

	@Override
	protected void setCustomTitleTop() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screens whose layout lacks btn_return get no listener.
		mReturn = findViewById(R.id.btn_return);
		if (mReturn != null) {
			mReturn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RingBaseActivity.this.onBackPressed();
				}
			});
		}
		
		GlobalExceptionHandler.getInstance().register(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(mContext);
		// Runs on every resume, so the subclass's event is counted each time the screen comes to
		// the front, not once per creation.
		onEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	protected abstract String getEventID();

	public void showProgressBar() {
		if(mLoadingTip==null)
			mLoadingTip = this.findViewById(R.id.loading_bar);
		if(mLoadingTip!=null)
			mLoadingTip.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		if(mLoadingTip==null)
			mLoadingTip = this.findViewById(R.id.loading_bar);
		if(mLoadingTip!=null)
			mLoadingTip.setVisibility(View.GONE);
	}

	protected void onEvent() {
		String event = getEventID();
		// Subclasses that return null or an empty ID, such as ShareActivity, log no event.
		if (!StringUtil.isEmpty(event)) {
			MobclickAgent.onEvent(mContext, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.system_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_about) {
			Intent about = new Intent();
			about.setClass(mContext, AboutActivity.class);
			startActivity(about);
		} else if (id == R.id.menu_checkversion) {
			CheckVersionBo mCheckVerBo = new CheckVersionBo(mContext,
					new CheckVerCallBack());
			mCheckVerBo.checkVersion();
		} else if (id == R.id.menu_exit) {
			AlertHelper.showConfirm(mContext,
					getString(R.string.exit_dialog_title),
					getString(R.string.exit_dialog_message),
					getString(R.string.exit_dialog_yes),
					getString(R.string.exit_dialog_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitApp();
						}
					}, null);
		}
		// Returns true for every item, including ones not matched above.
		return true;
	}

	class CheckVerCallBack implements HttpCallBack<VersionResp> {
		@Override
		public void progress(Object... obj) {

		}

		@Override
		public void call(VersionResp response) {
			if (response.isSuccess()) {
				VersionEntity entity = response.getEntity();
				VersionEntity.Content content = entity.getContent();
				// Both fields arrive Base64-encoded. Only a decoded update value of exactly "1"
				// brings up the prompt; any other value, or a response that is not a success,
				// shows nothing.
				String update = Base64Util.decode2String(content.getUpdate());
				versionUpdateUrl = Base64Util.decode2String(content.getUrl());
				if("1".equals(update)) {
					String tip = getString(R.string.check_version_new);
					AlertHelper.showConfirm(mContext, tip,
							new OnConfirmClickListener(), null);
				}
			}
		}

		@Override
		public void onNetWorkError() {
			Toast.makeText(mContext, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	class OnConfirmClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the URL saved by the last successful version reply.
			Uri uri = Uri.parse(versionUpdateUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
