/*
 * Robolectric tests for the More screen and the tab host: cache clearing and the size shown,
 * update checks, the about, offline and feedback entries, the 2G/3G image switch, weibo binding,
 * the options menu and leaving with the back key. confirm() waits for a dialog with a given
 * message, presses its positive button, runs the main looper and returns the intent that started.
 * Update tests set the installed version code; at 2 the server's build no longer counts as newer.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.bo.MenuBo;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.sqlite.model.Article;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.sqlite.service.ArticleListService;
import com.obsalio.ring.sqlite.service.ArticleService;
import com.obsalio.ring.util.MenuUtil;
import com.obsalio.ring.widget.AccessTokenKeeper;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTestBase {

	private MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void waitToast(int id) throws Exception {
		// Polls until the latest toast's text equals that string resource.
		waitFor(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a dialog with that message, presses its positive button and returns what a started. */
	private Intent confirm(int message, Activity a) throws Exception {
		// The message is a CharSequence, so it is turned into a String before comparing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(message)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main thread, so a started activity is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private void assertOpensUpdate(Intent view) {
		// An update offer is a VIEW intent on the server's download URL for the build.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.base() + "/download/ring_photo-2.apk", view.getDataString());
	}

	private void setVersionCode(int code) throws Exception {
		// Reinstalls the package info with the new version code, which the update check then
		// compares with the server's.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		info.versionCode = code;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Makes the folder and a file "f" of that length; setLength sizes it without writing data.
	 */
	private static File file(String dir, int bytes) throws Exception {
		new File(dir).mkdirs();
		File f = new File(dir, "f");
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(bytes);
		}
		return f;
	}

	@Test
	public void clearCacheEmptiesCachesAndShowsNewSize() throws Exception {
		// The total is 1048576 + 1024 + 1024 + 3072 = 1053696 bytes, shown as "(1M)". After
		// clearing, only the 3072-byte log is left, shown as "(3KB)".
		File[] cached = { file(Config.SDCARD_OFFLINE_ARTICLE_LIST_TEMP, 1 << 20), file(Config.SDCARD_MENU_DIR, 1024),
				file(Config.SDCARD_ARTICLE_PIC, 1024) };
		file(Config.SDCARD_LOG_DIR, 3072); // not a cache: stays
		ArticleList list = new ArticleList();
		list.setFile("a.xml");
		// A stored list row and an article are added so the test can show clearing wipes them too.
		ArticleListService.newInstance(app).saveOrUpdate(list);
		Article article = new Article();
		article.setFile("a.html");
		ArticleService.newInstance(app).saveOrUpdate(article);

		MoreActivity more = more();
		TextView size = more.findViewById(R.id.file_length);
		waitFor(() -> "(1M)".equals(size.getText().toString()));
		click(more, R.id.more_clear_cache);
		confirm(R.string.clear_cache_dialog_message, more);
		waitToast(R.string.clear_cache_success);
		assertEquals("(3KB)", size.getText().toString());
		for (File f : cached) {
			assertFalse(f.getPath(), f.exists());
		}
		assertTrue(ArticleListService.newInstance(app).findAll().isEmpty());
		assertNull(ArticleService.newInstance(app).findByKey("a.html"));
	}

	@Test
	public void checkUpdateOpensNewerBuildOrSaysNewest() throws Exception {
		startServer();
		MoreActivity more = more();
		click(more, R.id.more_check_update);
		// At the default version the server's build is newer, so the dialog offers it.
		assertOpensUpdate(confirm(R.string.check_version_new, more));

		setVersionCode(2);
		click(more, R.id.more_check_update);
		// At version 2 the check only reports that this is the newest.
		waitToast(R.string.check_version_newest);

		// no server to answer: the toast shows and the "checking" dialog goes
		server.stop();
		click(more, R.id.more_check_update);
		// The checking dialog is up while the request is pending and gone once the error toast
		// shows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitToast(R.string.network_error);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tabHostAsksForUpdateOnlyWhenThereIsOne() throws Exception {
		startServer();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The tab host asks at launch when a newer build exists.
		assertOpensUpdate(confirm(R.string.check_version_new, splash));

		setVersionCode(2);
		// A second launch at version 2 must not ask again.
		Robolectric.buildActivity(SplashActivity.class).setup();
		// AsyncTasks run one after another: when the More tab's check has answered, the tab host's has too
		MoreActivity more = more();
		click(more, R.id.more_check_update);
		waitToast(R.string.check_version_newest);
		// Over both launches and the More check, exactly one new-version dialog was shown.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> app.getString(R.string.check_version_new)
				.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
	}

	@Test
	public void entriesOpenAboutPageOfflineAndFeedback() throws Exception {
		startServer();
		MoreActivity more = more();
		// Fetches the menus so the about address is stored before the entry is clicked.
		new MenuBo(more, null).request();
		waitFor(() -> MenuUtil.getAbout(app) != null);
		click(more, R.id.more_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(more).getNextStartedActivity())
				.setup().get();
		WebView browser = about.findViewById(R.id.about_browser);
		assertEquals(server.base() + "/about", shadowOf(browser).getLastLoadedUrl());

		click(more, R.id.more_offline);
		assertEquals(ZipDownloadActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		click(more, R.id.more_feedback);
		// The feedback entry hands this activity to the feedback service, which keeps it in
		// lastCaller.
		assertEquals(more, UMFeedbackService.lastCaller);
	}

	@Test
	public void imageSettingTogglesAndIsKept() {
		MoreActivity more = more();
		// The switch view starts disabled for the setting being off; each click flips the stored
		// flag, and a new More screen reads it back.
		assertFalse(more.findViewById(R.id.image_2g3g_setting).isEnabled());
		click(more, R.id.more_2g3g_image);
		assertTrue(SharedPreferencesUtil.getBoolean(app, "k_2g3g_image_setting"));
		assertTrue(more().findViewById(R.id.image_2g3g_setting).isEnabled());
		click(more, R.id.more_2g3g_image);
		assertFalse(more().findViewById(R.id.image_2g3g_setting).isEnabled());
	}

	@Test
	public void weiboBindsKeepsTokenAndUnbinds() throws Exception {
		MoreActivity more = more();
		TextView label = more.findViewById(R.id.bind_weibo_tv);
		// Binding shows the auth toast, stores a valid token and relabels the entry, also on a new
		// screen; a second click unbinds and clears the token.
		click(more, R.id.more_bind_weibo);
		waitToast(R.string.weibo_auth_ok);
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		assertEquals(app.getString(R.string.menu_unbind_weibo), label.getText().toString());
		TextView again = more().findViewById(R.id.bind_weibo_tv);
		assertEquals(app.getString(R.string.menu_unbind_weibo), again.getText().toString());

		click(more, R.id.more_bind_weibo);
		assertEquals(app.getString(R.string.weibo_auth_unbind_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		assertEquals(app.getString(R.string.menu_bind_weibo), label.getText().toString());
	}

	@Test
	public void optionsMenuOpensAboutChecksVersionAndExitsEveryScreen() throws Exception {
		startServer();
		MoreActivity more = more();
		shadowOf(more).clickMenuItem(R.id.menu_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		shadowOf(more).clickMenuItem(R.id.menu_checkversion);
		assertOpensUpdate(confirm(R.string.check_version_new, more));

		// Three screens are open when About asks to exit; confirming must finish every one.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		shadowOf(about.get()).clickMenuItem(R.id.menu_exit);
		confirm(R.string.exit_dialog_message, about.get());
		assertTrue(more.isFinishing());
		assertTrue(splash.get().isFinishing());
		assertTrue(about.get().isFinishing());
		splash.destroy();
		// Matching by name prefix also covers nested receiver classes of SplashActivity, not only
		// the class itself.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.getBroadcastReceiver().getClass().getName().startsWith(SplashActivity.class.getName())));
	}

	@Test
	public void tabHostLeavesOnSecondBackWithinThreeSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The last press is set 3.5 s back, past the three-second window, so this press only shows
		// the toast and is consumed.
		SharedPreferencesUtil.setLong(app, "k_exit_app", System.currentTimeMillis() - 3500);
		assertTrue(splash.dispatchKeyEvent(back));
		assertEquals(app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(splash.isFinishing());

		assertFalse(splash.dispatchKeyEvent(back)); // cancels offline downloads, none started
		shadowOf(Looper.getMainLooper()).idle();
		// The second press falls in the window; the finish is seen only after the main looper
		// runs.
		assertTrue(splash.isFinishing());
	}
}
