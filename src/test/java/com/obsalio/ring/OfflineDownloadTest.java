/*
 * Robolectric tests for the offline package download: starting it from the tab host, its
 * notification and progress screen, the reading of downloaded articles with no network, and
 * failures such as a missing package, a cut-short package or a zip entry that leaves its folder.
 * closeGate queues a blocking task on the serial AsyncTask executor, so later app tasks wait and
 * the test can see the started state; opening the gate releases them. openGate runs after each
 * test so a blocked executor never carries over. openTabs stores menus, fetched or given, before
 * building the tab host.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsalio.ring.adapter.GalleryAdapter;
import com.obsalio.ring.bo.MenuBo;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.offline.OfflineDownloadManager;
import com.obsalio.ring.offline.OfflineZipUtil;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.sqlite.service.ArticleListService;
import com.obsalio.ring.sqlite.service.MenuService;
import com.obsalio.ring.widget.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OfflineDownloadTest extends AppTestBase {

	/**
	 * One-shot latch; counting it down releases the task closeGate queued.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);

	@After
	public void openGate() {
		// Opening it after each test also frees the executor when a test fails before opening it.
		gate.countDown();
	}

	/** Stores the server's menus as the welcome screen does (or the given ones) and opens the tab host. */
	private SplashActivity openTabs(Menu... menus) throws Exception {
		// With no menus given, they are fetched from the server through a plain activity, and the
		// wait ends once four are stored.
		if (menus.length == 0) {
			new MenuBo(Robolectric.buildActivity(Activity.class).setup().get(), null).request();
			waitFor(() -> MenuService.newInstance(app).findAll().size() == 4);
		}
		for (Menu m : menus) {
			MenuService.newInstance(app).saveOrUpdate(m);
		}
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Holds the app's AsyncTasks (ZipDownload among them) back until the gate opens. */
	private void closeGate() {
		// SERIAL_EXECUTOR runs one task at a time, so tasks queued after this one wait until the
		// gate opens or 10 s pass.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				// An interrupt just ends the wait early.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
	}

	private NotificationManager nm() {
		return app.getSystemService(NotificationManager.class);
	}

	private String notificationText() {
		// Inflates the notification's RemoteViews to read the text of its title and text views.
		View v = shadowOf(nm()).getAllNotifications().get(0).contentView.apply(app, null);
		return ((TextView) v.findViewById(R.id.title)).getText() + " " + ((TextView) v.findViewById(R.id.text)).getText();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void wifiDownloadMakesArticlesReadableOffline() throws Exception {
		startServer();
		SplashActivity splash = openTabs();
		assertTrue(ArticleDataMgr.getInstance().getArticleList(app, "guide.xml").isEmpty());
		closeGate();
		Object dialog = ShadowAlertDialog.getLatestAlertDialog();
		splash.findViewById(R.id.offline).performClick();
		// On wifi the download starts with no dialog: the latest dialog is the same as before the
		// click.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.offline_title), ShadowToast.getTextOfLatestToast());
		// While gated, the notification shows 0% for the first menu, "News".
		assertEquals(app.getString(R.string.offline_title) + " "
				+ app.getString(R.string.offline_progress_desc, "News", "0%"), notificationText());
		Notification n = shadowOf(nm()).getAllNotifications().get(0);
		// The notification opens ZipDownloadActivity through an immutable pending intent.
		assertTrue(shadowOf(n.contentIntent).isImmutable());
		assertEquals(ZipDownloadActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		ZipDownloadActivity screen = Robolectric.buildActivity(ZipDownloadActivity.class).setup()
				.pause().stop().restart().start().resume().get(); // left and came back
		gate.countDown();
		waitFor(() -> OfflineDownloadManager.getInstance().loadSuccess());
		ProgressBar bar = screen.findViewById(R.id.offline_progress);
		// At the end the bar is full and the text names the last menu, "Guide", at 100%; the
		// notification is gone.
		assertTrue(bar.getMax() > 0 && bar.getProgress() == bar.getMax());
		assertEquals(app.getString(R.string.offline_progress_desc, "Guide", "100%"), text(screen, R.id.offline_desc));
		assertEquals(app.getString(R.string.offline_progress_success), text(screen, R.id.offline_stop));
		assertEquals(0, shadowOf(nm()).size());
		waitFor(() -> !ArticleDataMgr.getInstance().getArticleList(app, "guide.xml").isEmpty());
		// Rows and pictures come from the package: the news_more list has three rows and blue.png
		// is unpacked.
		assertEquals(3, ArticleDataMgr.getInstance().getArticleList(app, "news_more.xml").size());
		assertTrue(new File(Config.SDCARD_ARTICLE_PIC + "blue.png").isFile());

		server.stop();
		// No server and no network, so everything below is read from what the download stored.
		setNetwork(-1);
		// Rebuilds the first tab from the intent the tab host gave it.
		Intent tab0 = shadowOf(shadowOf(splash.getTabHost()).getSpecByTag("menu_tag_0")).getContentAsIntent();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tab0).setup().get();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.home_listview)).getRefreshableView();
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		ArticleActivity reader = Robolectric.buildActivity(ArticleActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = reader.findViewById(R.id.article_browser);
		// The reader exposes the article to the page as "news"; its body points the picture at the
		// local file.
		GalleryAdapter.ShowNews news = (GalleryAdapter.ShowNews) shadowOf(page).getJavascriptInterface("news");
		assertEquals("Harbour ferry adds evening runs", news.getTitle());
		assertTrue(news.getBody().contains("src=\"file://" + Config.SDCARD_ARTICLE_PIC + "blue.png\""));
	}

	private void clickOffline(SplashActivity splash, int network, String toast) {
		// Resetting toasts first makes a null expected toast mean no toast was shown.
		setNetwork(network);
		ShadowToast.reset();
		splash.findViewById(R.id.offline).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineButtonChecksItsStateAndStopCancels() throws Exception {
		startServer();
		// A tab host without stored menus answers the click with the load error.
		clickOffline(Robolectric.buildActivity(SplashActivity.class).setup().get(), ConnectivityManager.TYPE_WIFI,
				app.getString(R.string.offline_load_error_ioexception));
		SplashActivity splash = openTabs();
		// Without network, then without a mounted card, the click stops with a toast and posts no
		// notification.
		clickOffline(splash, -1, app.getString(R.string.network_error));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		clickOffline(splash, ConnectivityManager.TYPE_WIFI, app.getString(R.string.sdcard_unmounted));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(0, shadowOf(nm()).size());

		closeGate();
		// On mobile the click shows no toast; it asks first, and only the positive button starts
		// the download.
		clickOffline(splash, ConnectivityManager.TYPE_MOBILE, null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.offline_dialog_message), shadowOf(confirm).getMessage().toString());
		assertEquals(0, shadowOf(nm()).size());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.offline_title), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(nm()).size());
		// A click while the download runs only says it is loading.
		clickOffline(splash, ConnectivityManager.TYPE_WIFI, app.getString(R.string.offline_loading));

		ZipDownloadActivity screen = Robolectric.buildActivity(ZipDownloadActivity.class).setup().get();
		// Stop finishes the screen and removes the notification.
		screen.findViewById(R.id.offline_stop).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(0, shadowOf(nm()).size());
		CountDownLatch after = new CountDownLatch(1);
		// Queued behind the gated task, so when it runs every task ahead of it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(after::countDown);
		gate.countDown();
		assertTrue(after.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// No request carried "file=", so nothing was fetched after the stop.
		assertFalse(server.requests().toString().contains("file="));
		assertFalse(OfflineDownloadManager.getInstance().loadSuccess());
	}

	@Test
	public void packageTheServerLacksEndsInErrorAndClearsLoading() throws Exception {
		Menu lost = new Menu();
		lost.setName("Lost");
		lost.setFile("lost.xml");
		// The menu's src points at the running stub server, which has no package for this list.
		lost.setSrc(startServer().base() + "/list?f=lost.xml");
		SplashActivity splash = openTabs(lost);
		closeGate();
		clickOffline(splash, ConnectivityManager.TYPE_WIFI, app.getString(R.string.offline_title));
		ZipDownloadActivity screen = Robolectric.buildActivity(ZipDownloadActivity.class).setup().get();
		gate.countDown();
		// The download reports a network error toast and shows the load error text.
		waitFor(() -> "network error..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.offline_load_error_ioexception), text(screen, R.id.offline_desc));
		assertEquals(0, shadowOf(nm()).size());
		assertFalse(OfflineDownloadManager.getInstance().loadSuccess());
		// A second click starts again, so the failed run left no loading state behind.
		clickOffline(splash, ConnectivityManager.TYPE_WIFI, app.getString(R.string.offline_title));
		waitFor(() -> "network error..".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void packageCutShortOfItsLengthIsAnError() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", ex -> {
			// Declares a 1000-byte body but writes 10 bytes and closes, so the client reads a
			// short body.
			ex.sendResponseHeaders(200, 1000);
			ex.getResponseBody().write(new byte[10]);
			ex.close(); // the connection drops at 10 of 1000 bytes
		});
		cut.start();
		Menu m = new Menu();
		m.setName("Cut");
		m.setFile("cut.xml");
		m.setSrc("http://127.0.0.1:" + cut.getAddress().getPort() + "/list?f=cut.xml");
		clickOffline(openTabs(m), ConnectivityManager.TYPE_WIFI, app.getString(R.string.offline_title));
		Robolectric.buildActivity(ZipDownloadActivity.class).setup();
		waitFor(() -> "network error..".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(OfflineDownloadManager.getInstance().loadSuccess());
		// The partial package is not left in the package folder.
		assertEquals(0, new File(Config.SDCARD_OFFLINE_PACKAGE).list().length);
		cut.stop(0);
	}

	/** The reload after a download sorts the stored rows by parent list. */
	@Test
	public void rowWithoutParentKeepsAListTogether() {
		ArticleListService rows = ArticleListService.newInstance(app);
		for (String parent : new String[] { "news.xml", "", "news.xml" }) {
			ArticleList row = new ArticleList();
			// Files are named by row count, giving f0, f1 and f2 with parents news.xml, "" and
			// news.xml.
			row.setFile("f" + rows.findAll().size());
			row.setParentFile(parent);
			rows.saveOrUpdate(row);
		}
		ArticleDataMgr.getInstance().loadDataSqlite(app);
		// The row with an empty parent sits between the two news.xml rows, yet that list still
		// holds both.
		assertEquals(2, ArticleDataMgr.getInstance().getArticleList(app, "news.xml").size());
	}

	@Test
	public void zipEntryOutsideItsFolderIsNotWritten() throws Exception {
		new File(Config.SDCARD_OFFLINE_PACKAGE).mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Config.SDCARD_OFFLINE_PACKAGE + "p"))) {
			// One entry stays inside ring_pic; the other two climb out of their folders with "..".
			for (String name : new String[] { "ring_pic/in.png", "ring_pic/../out.png", "ring_page/../../out.html" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(1);
			}
		}
		OfflineZipUtil.parseZip(Config.SDCARD_OFFLINE_PACKAGE, "p");
		// Only the entry inside its folder is written, in the article picture folder.
		assertTrue(new File(Config.SDCARD_ARTICLE_PIC, "in.png").isFile());
		assertFalse(new File(Config.SDCARD_ARTICLE_PIC, "../out.png").exists());
		assertFalse(new File(Config.SDCARD_OFFLINE_ARTICLE_PAGE_TEMP, "../../out.html").exists());
	}
}
