/*
 * Robolectric tests for the launch screen. A first launch fetches the menus, stores them,
 * downloads each menu's two icons into Config.SDCARD_MENU_DIR under the MD5 of the icon URL, sets
 * the first-install flag and starts the tab host. Offline, a first launch shows the network error
 * and closes when it is confirmed. A later launch opens the tab host at once from stored menus and
 * still refreshes them in the background. A failure saving one icon file does not stop the others.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dramerix.tools.MD5;
import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.sqlite.service.MenuService;
import com.obsalio.ring.util.MenuUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class WelcomeTest extends AppTestBase {

	private Intent waitForStart(final WelcomeActivity welcome) throws Exception {
		// The array lets the lambda keep the intent it saw, since getNextStartedActivity removes
		// it from the queue and a second call would return null.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void firstLaunchFetchesMenusThenOpensTabHost() throws Exception {
		startServer();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent splash = waitForStart(welcome);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

		List<Menu> menus = MenuService.newInstance(app).findAll();
		assertEquals(4, menus.size());
		assertEquals(server.base() + "/about", MenuUtil.getAbout(app));
		for (Menu m : menus) {
			// A non-empty file named by the MD5 of the icon URL shows that the icon was
			// downloaded.
			assertTrue(new File(Config.SDCARD_MENU_DIR, MD5.getMD5Str(m.getIcon())).length() > 0);
			assertTrue(new File(Config.SDCARD_MENU_DIR, MD5.getMD5Str(m.getIcon2())).length() > 0);
		}
		assertTrue(SharedPreferencesUtil.getBoolean(app, "k_sp_install_first"));

		SplashActivity tabs = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		ViewGroup layout = tabs.findViewById(R.id.menu_layout);
		// Slot order follows the order of the server's menus.
		String[] names = { "News", "Photos", "Gifts", "Guide" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) ((ViewGroup) layout.getChildAt(i)).getChildAt(1)).getText().toString());
		}
	}

	@Test
	public void firstLaunchWithoutNetworkShowsErrorAndCloses() {
		setNetwork(-1);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.network_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void laterLaunchOpensStoredMenusAndRefreshesThemWhenOnline() throws Exception {
		Menu menu = new Menu();
		menu.setName("News");
		menu.setFile("news.xml");
		MenuService.newInstance(app).saveOrUpdate(menu);
		SharedPreferencesUtil.setBoolean(app, "k_sp_install_first", Boolean.TRUE);
		setNetwork(-1);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(SplashActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
		// Stored menus are enough offline, so no error dialog appears.
		assertNull(ShadowAlertDialog.getLatestDialog());

		// with the network back: the tab host opens at once, once, and the closed screen's fetch
		// still refreshes the stored menus
		startServer();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		ActivityController<WelcomeActivity> again = Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(SplashActivity.class.getName(), waitForStart(again.get()).getComponent().getClassName());
		// The screen is destroyed before the refresh ends, and the stored menus still grow from
		// one to the server's four.
		again.pause().stop().destroy();
		waitFor(() -> MenuService.newInstance(app).findAll().size() == 4);
		// The start queue is empty after the one start consumed above, so the tab host was opened
		// only once.
		assertNull(shadowOf(again.get()).getNextStartedActivity());
	}

	@Test
	public void menuIconThatCannotBeSavedLeavesTheOthersLoading() throws Exception {
		startServer();
		// The folder must exist before the symbolic link can be created in it.
		new File(Config.SDCARD_MENU_DIR).mkdirs();
		// the News icon's cache file cannot be opened: it points into a folder that does not exist
		Files.createSymbolicLink(new File(Config.SDCARD_MENU_DIR, MD5.getMD5Str(server.base() + "/img/menu_news.png"))
				.toPath(), Paths.get("missing", "icon"));
		waitForStart(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		// Only the second icons are checked, because the News menu's first icon is the one that
		// cannot be written.
		for (Menu m : MenuService.newInstance(app).findAll()) {
			assertTrue(new File(Config.SDCARD_MENU_DIR, MD5.getMD5Str(m.getIcon2())).length() > 0);
		}
	}
}
