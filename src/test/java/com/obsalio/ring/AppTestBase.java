package com.obsalio.ring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.widget.PullToRefreshListView;
import com.obsalio.ring.widget.ScrollOnePageGallery;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ContentServer;

/** Shared set-up: the app's statics outlive a test, each test gets new files, an SD card and wifi. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Pairs of class name and static field. Every singleton or flag the app keeps in a static must
	 * be listed here, or an instance bound to the last test's files carries over.
	 */
	private static final String[][] STATICS = {
			{ "com.obsalio.ring.common.Config", "init_success" },
			{ "com.obsalio.ring.service.PushService", "isEnable" },
			{ "com.obsalio.ring.datamgr.MenuDataMgr", "mInstance" },
			{ "com.obsalio.ring.datamgr.ArticleDataMgr", "mInstance" },
			{ "com.obsalio.ring.datamgr.BitmapCacheMgr", "mInstance" },
			{ "com.obsalio.ring.util.ImageLoader", "mInstance" },
			{ "com.obsalio.ring.util.ImageLoaderGrid", "mInstance" },
			{ "com.obsalio.ring.offline.OfflineDownloadManager", "mInstance" },
			{ "com.obsalio.ring.sqlite.dao.impl.MenuDaoImpl", "menuDao" },
			{ "com.obsalio.ring.sqlite.dao.impl.ArticleListDaoImpl", "articleListDao" },
			{ "com.obsalio.ring.sqlite.dao.impl.ArticleDaoImpl", "articleDao" },
			{ "com.obsalio.ring.sqlite.service.MenuService", "menuService" },
			{ "com.obsalio.ring.sqlite.service.ArticleListService", "articleListService" },
			{ "com.obsalio.ring.sqlite.service.ArticleService", "articleService" } };

	protected Application app;
	protected ContentServer server;

	@Before
	public void resetApp() throws Exception {
		// Runs before SystemInit.init, so init sees the statics empty and init_success false, and
		// sets everything up again.
		for (String[] s : STATICS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			// Booleans become false and every other field null. A primitive field of another type
			// would make set() throw IllegalArgumentException.
			f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
		}
		app = RuntimeEnvironment.getApplication();
		// The app's SD-card directories are used only while external storage reads as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		SystemInit.init(app);
	}

	/** Starts a new content server for this test on a free port and points the app's URLs at it. */
	protected ContentServer startServer() {
		// Port 0 takes a free port, so tests never share a server. The four URLs then point at it.
		server = ContentServer.start(0, new File("stubs/server/data"));
		Config.URL.URL_MENU_CONFIG = server.base() + "/menu";
		Config.URL.URL_CHECK_UPDATE = server.base() + "/version";
		Config.URL.URL_NOTIFICATION = server.base() + "/push";
		Config.URL.URL_RECORD_CHANNEL = server.base() + "/record";
		return server;
	}

	/**
	 * Lets the test's background work end first: a late save from it would otherwise create the
	 * app's statics again, on this test's files, after the next test has reset them.
	 */
	@After
	public void stopServer() throws Exception {
		finishBackgroundWork();
		if (server != null) {
			server.stop();
		}
	}

	/** Waits for the app's AsyncTasks and its own new Thread() {..} threads to end. */
	protected static void finishBackgroundWork() throws Exception {
		// The serial executor runs its tasks one at a time in order. Once this empty task has run,
		// every AsyncTask queued before it has ended. A TimeoutException after 10 s fails the
		// test.
		FutureTask<Void> drained = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		drained.get(10, TimeUnit.SECONDS);
		// Matches threads whose class is declared in the app, such as anonymous Thread subclasses.
		// A plain Thread running an app Runnable is not matched. Each join waits at most 10 s and
		// does not fail if the thread is still running.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.obsalio.")) {
				t.join(10000);
			}
		}
	}

	/** A tab's Menu as the server's menu config (data/menu.xml) gives it. */
	protected Menu menu(String type, String file) {
		Menu m = new Menu();
		m.setType(type);
		m.setFile(file);
		// Must be called after startServer(), since it reads server.base().
		m.setSrc(server.base() + "/list?f=" + file);
		return m;
	}

	/** Like MenuTabsBo.setupIntent. */
	protected HomeActivity open(Menu m) {
		Intent i = new Intent(app, HomeActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("k_menu_info", m);
		return Robolectric.buildActivity(HomeActivity.class, i).setup().get();
	}

	/** The News tab's list from the server, item pos clicked: the intent HomeActivity starts. */
	protected Intent clickInHome(int pos) throws Exception {
		startServer();
		HomeActivity home = open(menu("Table", "news.xml"));
		ListView lv = ((PullToRefreshListView) home.findViewById(R.id.home_listview)).getRefreshableView();
		// 4 is the number of items in the server's news.xml.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		lv.performItemClick(null, pos, pos);
		return shadowOf(home).getNextStartedActivity();
	}

	protected static ArticleActivity open(Intent i) throws Exception {
		ArticleActivity act = Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
		waitFor(() -> gallery(act).getAdapter() != null);
		return act;
	}

	protected static ScrollOnePageGallery gallery(ArticleActivity act) {
		return act.findViewById(R.id.article_gallery);
	}

	/** TYPE_WIFI, TYPE_MOBILE, or -1 for no network. */
	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means no active network. The arguments are state, type, subtype 0,
		// available and connected.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before any idling, so a condition that already holds returns at
		// once. The 20 ms sleep gives background threads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
