/*
 * Singleton that starts a zip download for the stored menus and turns its callbacks into
 * notification, listener and storage work. start builds one Progress per menu found in the first
 * four slots, hands the list to ZipDownload with an inner DownloadListenerMgr, and raises an
 * ongoing status-bar notification. DownloadListenerMgr updates that notification and forwards each
 * callback to the registered listeners. Each finished package is queued on a single-thread
 * executor that unzips it, saves it to SQLite, and reloads articles after the last index. The
 * loading flag, mContext and ps are shared by these paths, and cancel, onError and onPostExecute
 * all reset loading.
 */
package com.obsalio.ring.offline;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.Frequency;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.MD5;
import cn.dramerix.tools.MathUtil;
import cn.dramerix.tools.SdCardTool;

import com.obsalio.ring.R;
import com.obsalio.ring.ZipDownloadActivity;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.datamgr.MenuDataMgr;
import com.obsalio.ring.sqlite.model.Menu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * zip包下载管理器
 */
public class OfflineDownloadManager {

    private static final int NOTIFY_ID = 1001; // 通知栏的id
    /**
     * Static, so unzip tasks from successive downloads share one worker and run one after another,
     * never overlapping.
     */
    private static final Executor UNZIP = Executors.newSingleThreadExecutor(); // 按下载顺序逐个解压
    private Activity mContext;
    private ZipDownload zipDownload;
    private Frequency fre = new Frequency(500); // 设置节流器，最多500毫秒一次
    private Notification mNotification;
    private NotificationManager notificationManager;
    /**
     * Blocks a second start while true; set in start after execute, and cleared in clearNotify,
     * which cancel, onError and onPostExecute all pass through.
     */
    private boolean loading; // 正在加载
    /**
     * Set only by onPostExecute and never cleared in this class, so it stays true after a later
     * cancelled or failed download.
     */
    private boolean loadingSuccess; // 下载完成

    private List<DownloadListener> listeners = new ArrayList<DownloadListener>(); // 监听下载的监听
    /**
     * Replaced by each start that reaches the menu scan; onPostProgress reads its size when the
     * unzip task runs, not when it is queued.
     */
    private List<Progress> ps;

    private static OfflineDownloadManager mInstance = new OfflineDownloadManager();

    public static OfflineDownloadManager getInstance() {
	if (mInstance == null) {
	    mInstance = new OfflineDownloadManager();
	}
	return mInstance;
    }

    private OfflineDownloadManager() {
    }

    /**
     * The MD5 of the url is both cache key and file name, so the same url always maps to the same
     * file.
     */
    public String getKey(String url) {
	return MD5.getMD5Str(url);
    }

    /**
     * Checks run in order: a running download, then network, then SD card, then stored menus; only
     * when all pass is a new download started and the caller's Activity kept as mContext.
     */
    public void start(final Activity context) {
	// Stored before any check, so even a refused start replaces the Context used by later
	// notifications and unzip tasks.
	mContext = context;
	if (loading) {
	    Toast.makeText(context, context.getString(R.string.offline_loading),
		    Toast.LENGTH_SHORT).show();
	} else if (!CommonUtils.isNetConnectionAvailable(context)) {
	    Toast.makeText(context, context.getString(R.string.network_error),
		    Toast.LENGTH_SHORT).show();
	} else if (SdCardTool.isMounted()) {
	    ps = new ArrayList<Progress>(4);
	    // Empty menu slots are skipped, so ps holds between zero and four entries.
	    for (int i = 0; i < 4; i++) { // TODO 固定循环次数
		Menu menu = MenuDataMgr.getInstance().getMenu(context, i);
		if (menu != null) {
		    String name = menu.getName();
		    // With src S and file F the url becomes S&file=F: the file is added as one more query
		    // parameter joined with an ampersand.
		    String url = menu.getSrc() + "&file=" + menu.getFile();
		    String key = getKey(url);

		    Progress p = new Progress();
		    p.url = url;
		    p.name = name;
		    p.key = key;// 造成一个md5既是缓存的key也是缓存中的文件名
		    p.fileName = key;
		    // parseZip joins filePath and fileName by plain concatenation, with no separator
		    // added.
		    p.filePath = Config.SDCARD_OFFLINE_PACKAGE;

		    ps.add(p);
		}
	    }
	    // Returns before loading, the download or the notification is set up, so nothing needs
	    // undoing.
	    if (ps.isEmpty()) { // 还没有菜单，没有可下载的包
		Toast.makeText(context, context.getString(R.string.offline_load_error_ioexception),
			Toast.LENGTH_SHORT).show();
		return;
	    }

	    zipDownload = new ZipDownload(ps);
	    zipDownload.setDownloadListener(new DownloadListenerMgr());
	    zipDownload.execute();

	    loading = true; // 正在加载设置为true
	    notificationManager = (NotificationManager) context
		    .getSystemService(Context.NOTIFICATION_SERVICE);
	    // createNotification must run before sendNotify, which dereferences mNotification; the
	    // first package's fresh Progress has a total of 0, which selects the in-progress text.
	    createNotification(R.drawable.ic_launcher);
	    sendNotify(ps.get(0));

	    Toast.makeText(mContext,
		    mContext.getString(R.string.offline_title),
		    Toast.LENGTH_SHORT).show();
	} else {
	    Toast.makeText(context, context.getString(R.string.sdcard_unmounted),
		    Toast.LENGTH_SHORT).show();
	}
    }

    /**
     * Stops the download only while loading; the notification is cleared and loading reset in
     * every case.
     */
    public void cancel() {
	if (loading) {
	    loading = false;
	    zipDownload.cancel();
	    zipDownload = null;
	}
	clearNotify();
    }

    public boolean loadSuccess() {
	return loadingSuccess;
    }

    /**
     * Duplicates are not checked: adding the same listener twice makes it receive each callback
     * twice.
     */
    public void addDownloadListener(DownloadListener l) {
	if (listeners == null) {
	    listeners = new ArrayList<DownloadListener>();
	}
	if (l != null) {
	    listeners.add(l);
	    // Skipped when no download was started or the last one was cancelled while loading, since
	    // cancel sets zipDownload to null.
	    if (zipDownload != null) {
		zipDownload.onManualProgress();
	    }
	}
    }

    public void removeDownloadListener(DownloadListener l) {
	if (listeners != null && !listeners.isEmpty()) {
	    // List.remove drops only the first matching entry; an unregistered listener is ignored.
	    listeners.remove(l);
	}
    }

    public void clearTemp() {
	SdCardTool.deleteAll(Config.SDCARD_OFFLINE_PACKAGE);
    }

    /**
     * Runs on the caller's thread, so an update never lands after clearNotify; the Frequency
     * throttle drops updates closer than 500 ms, so the final state can be lost unless it passes
     * the throttle.
     */
    public void sendNotify(final Progress p) {
	new Runnable() {
	    @Override
	    public void run() {
		if (mContext != null) {
		    if (fre.toRun()) {
			String title = mContext
			    .getString(R.string.offline_title);
			String content;
			// A known total that is fully downloaded shows the finished text.
			if (p.total > 0 && p.total == p.complete) {
			    content = mContext
				    .getString(R.string.offline_progress_success);
			} else {
			    content = mContext
				    .getString(R.string.offline_progress_desc);
			    content = String.format(content, p.name,MathUtil.percent(p.total, p.complete));
			}
			mNotification.contentView.setTextViewText(R.id.title, title);
			mNotification.contentView.setTextViewText(R.id.text, content);
			// Reusing NOTIFY_ID replaces the shown notification instead of stacking new ones.
			notificationManager.notify(NOTIFY_ID, mNotification);
		    }
		}
	    }
	}.run();
    }

    /**
     * 创建解压提示
     * 
     * @param iconId
     */
    private void createNotification(int iconId) {
	Notification notification = new Notification();
	notification.defaults = Notification.DEFAULT_LIGHTS;
	// NO_CLEAR and ONGOING keep the notification from being swiped away, so it goes only when
	// clearNotify cancels NOTIFY_ID.
	notification.flags |= Notification.FLAG_NO_CLEAR;
	notification.flags |= Notification.FLAG_ONGOING_EVENT;
	// The status-bar icon is fixed; iconId only sets the image inside the custom layout, and 0
	// leaves the layout's own image.
	notification.icon = R.drawable.ic_launcher;
	RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
		R.layout.status_bar_latest_event_content);
	if (iconId != 0) {
	    contentView.setImageViewResource(R.id.icon, iconId);
	}
	Intent intent = new Intent();
	// setFlags sets the first flag, addFlags adds each of the others to it.
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	intent.setClass(mContext, ZipDownloadActivity.class);
	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across downloads, updating
	// it in place.
	PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
		intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	notification.contentIntent = contentIntent;
	notification.contentView = contentView;
	mNotification = notification;
    }

    /**
     * notificationManager is only assigned in start(); before any start there is nothing to clear.
     */
    public void clearNotify() {
	// Reset here too, so cancel and onError leave the manager ready for a new start even when no
	// notification was shown.
	loading = false; // 加载取消
	if (notificationManager != null) {
	    notificationManager.cancel(NOTIFY_ID);
	}
    }

    class DownloadListenerMgr implements DownloadListener {

	@Override
	public void onProgress(Progress p) {
	    sendNotify(p);
	    if (listeners != null && !listeners.isEmpty()) {
		for (DownloadListener l : listeners) {
		    l.onProgress(p);
		}
	    }
	}

	/**
	 * {@link DownloadListener#onError(DownloadException)}
	 */
	@Override
	public void onError(DownloadException e) {
	    Log.e("download error. message:" + e.getMessage());
	    // cancel resets loading before listeners are told, so a listener that calls start again is
	    // not refused as still loading.
	    cancel();

	    if (listeners != null && !listeners.isEmpty()) {
		for (DownloadListener l : listeners) {
		    l.onError(e);
		}
	    }
	}

	@Override
	public void onPostExecute(List<Progress> ps) {
	    // Does not wait for unzip tasks queued by onPostProgress, so listeners can run before
	    // every package is stored.
	    Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
	    loadingSuccess = true; // 下载完成
	    loading = false; // 取消加载提示
	    clearNotify(); // 清除通知栏

	    if (listeners != null && !listeners.isEmpty()) {
		for (DownloadListener l : listeners) {
		    l.onPostExecute(ps);
		}
	    }

	}

	@Override
	public void onPostProgress(final int index, final Progress p) {
	    UNZIP.execute(new Runnable() { // 在子线程中依次解压并保存
		@Override
		public void run() {
		    if (p != null) {
			OfflineZipUtil.parseZip(p.filePath, p.fileName);// 解压到ring_pic、ring_list和ring_page文件夹
			// index is used here as the menu slot and below as a position in ps.
			Menu menu = MenuDataMgr.getInstance().getMenu(
				mContext, index);
			OfflineZipUtil.save2sqlite(mContext, menu);

			// 最后一个包(按下载顺序)解压完成后，重新刷新文章列表
			if (index == ps.size() - 1) {
			    ArticleDataMgr.getInstance().loadDataSqlite(
				    mContext);
			}
		    }
		}
	    });
	}
    }

}
