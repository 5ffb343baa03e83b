/*
 * Shows the progress of an offline download run by the shared OfflineDownloadManager and lets the
 * user cancel it. If the manager already reports success, the screen clears the notification and
 * closes. Otherwise it binds a progress bar, a description and a stop button. A DownloadListener
 * added in initData and removed in onDestroy turns each progress callback into bar values and a
 * formatted percent line, both posted to the UI thread. Errors show a toast plus a fixed message,
 * and completion relabels the stop button.
 */
package com.obsalio.ring;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dramerix.tools.MathUtil;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.offline.DownloadException;
import com.obsalio.ring.offline.DownloadListener;
import com.obsalio.ring.offline.OfflineDownloadManager;
import com.obsalio.ring.offline.Progress;

import java.util.List;

public class ZipDownloadActivity extends RingBaseActivity {

	ProgressBar progressBar;
	TextView progressDesc;
	Button mStop;

	@Override
	protected void initComponents() {
		boolean success = OfflineDownloadManager.getInstance().loadSuccess();
		// finish() only asks for the activity to close, so the views below are still looked up and
		// wired.
		if (success) {
			OfflineDownloadManager.getInstance().clearNotify();
			finish();
		}
		progressBar = (ProgressBar) this.findViewById(R.id.offline_progress);
		progressDesc = (TextView) this.findViewById(R.id.offline_desc);
		mStop = (Button) this.findViewById(R.id.offline_stop);

		mStop.setOnClickListener(new OnStopListener());
	}

	@Override
	protected Class<?> getResourceClass() {
		return R.class;
	}

	@Override
	protected String getEventID() {
		return null;
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_offline_download;
	}

	@Override
	protected void initData() {
		OfflineDownloadManager.getInstance().addDownloadListener(listener);
	}

	class OnStopListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cancelling goes through the shared manager, so the download stops even though this
			// screen is closing.
			OfflineDownloadManager.getInstance().cancel();
			ZipDownloadActivity.this.finish();
		}
	}

	DownloadListener listener = new DownloadListener() {

		@Override
		public void onProgress(Progress progress) {
			updateProgress(progress);
			// The format string takes the item name first, then the percent that MathUtil.percent
			// derives from total and complete.
			String format = mContext.getString(R.string.offline_progress_desc);
			format = String.format(format, progress.name, MathUtil.percent(
					progress.total, progress.complete));
			updateProgressDesc(format);
		}

		@Override
		public void onPostExecute(List<Progress> progress) {
			updateButton();
		}

		@Override
		public void onPostProgress(int index, Progress progress) {
		}

		@Override
		public void onError(DownloadException de) {
			Toast.makeText(mContext, de.getMessage(), Toast.LENGTH_SHORT).show();
			// The toast shows the exception's own message, while the description gets a fixed
			// resource text.
			updateProgressDesc(getString(R.string.offline_load_error_ioexception));
		}
	};

	private void updateProgress(final Progress p) {
		if (p != null) {
			// Posting to the UI thread lets listener callbacks call this from any thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The max is set before the progress because ProgressBar clamps progress to
					// the current max: with an old max of 100, setting 150 first would stick at
					// 100 even after the max became 200.
					progressBar.setMax(p.total);
					progressBar.setProgress(p.complete);
				}
			});
		}
	}

	private void updateProgressDesc(final String format) {
		// Empty text is skipped, so the previous description stays on screen.
		if (!StringUtil.isEmpty(format)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDesc.setText(format);
				}
			});
		}
	}

	private void updateButton() {
		mStop.setText(getString(R.string.offline_progress_success));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the singleton manager from calling back into a destroyed activity.
		OfflineDownloadManager.getInstance().removeDownloadListener(listener);
	}
}
