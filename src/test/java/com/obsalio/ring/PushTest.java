/*
 * Robolectric tests for the push flow: the splash screen and push service scheduling the repeating
 * push alarm, the alarm polling the content server and posting one notification per message, the
 * "push_settings" preferences choosing sound and vibration or stopping posting, and the back
 * button of the article screen that a notification opens. The helpers fire the next scheduled
 * alarm and collect the posted notifications by title, call bridge methods the way a page would,
 * and clear the config's static init flag so the next article screen behaves as on a cold start.
 * Each test relies on its call order, because alarm, service and broadcast state build up within a
 * test.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dramerix.notify.NotificationEntity;
import cn.dramerix.push.PushManager;
import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.bo.PushBo;
import com.obsalio.ring.receiver.PushReceiver;
import com.obsalio.ring.service.PushService;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.sqlite.service.MenuService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import server.ContentServer;

public class PushTest extends AppTestBase {

	/**
	 * Shadow of the system alarm manager, so tests can inspect and fire scheduled alarms without
	 * real time passing.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Fires the scheduled push alarm as the host does and waits until n messages were broadcast. */
	private Map<String, Notification> firePush(int n) throws Exception {
		// Needs an alarm already scheduled, by startAlarm or by the splash screen, before it is
		// called.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// The broadcast count is cumulative within a test. In the settings test the first fire
		// waits for 2 and the second waits for 3, which is the 2 old broadcasts plus 1 new.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> (app.getPackageName() + ".NotificationReceiver").equals(i.getAction())).count() == n);
		// Idling the main looper lets the receivers run and post their notifications before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, Notification> byTitle = new HashMap<>();
		for (Notification x : shadowOf(nm()).getAllNotifications()) {
			// Keyed by title, so a repeated title overwrites the earlier one and the map size
			// counts distinct titles.
			byTitle.put(x.extras.getString(Notification.EXTRA_TITLE), x);
		}
		return byTitle;
	}

	/** What the page gets from news.name(): a WebView exposes only @JavascriptInterface methods. */
	private static Object js(Object bridge, String name) throws Exception {
		Method m = bridge.getClass().getMethod(name);
		// A method without the annotation yields null, as the page would get nothing, so an
		// assertEquals on it fails instead of passing through reflection. getMethod throws when
		// the name is absent.
		return m.isAnnotationPresent(JavascriptInterface.class) ? m.invoke(bridge) : null;
	}

	private static void coldStart() throws Exception {
		// The field is reached by reflection and made accessible before it is set. Being static,
		// the false value lasts until the app code sets it again.
		Field f = Class.forName("com.obsalio.ring.common.Config").getDeclaredField("init_success");
		f.setAccessible(true);
		f.set(null, false);
	}

	private PushArticleActivity openBlank() {
		// An empty message is enough here, because these tests only exercise the back button.
		Intent i = new Intent(app, PushArticleActivity.class).putExtra("NOTIFICATION_MESSAGE", new NotificationEntity.Message());
		return Robolectric.buildActivity(PushArticleActivity.class, i).setup().get();
	}

	@Test
	public void splashAndServiceScheduleThePushAlarm() {
		startServer();
		Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(PushManager.INTERVAL, alarm.interval);
		assertEquals(PushReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());

		// The splash screen's alarm is cleared first, so the assertNotNull below can only pass if
		// the service's create scheduled its own alarm.
		new PushBo(app).stopAlarm();
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, started).create();
		assertTrue(PushService.isEnable);
		assertNotNull(alarms().peekNextScheduledAlarm());
		new PushBo(app).stopAlarm();
		Robolectric.buildActivity(SplashActivity.class).setup(); // the running service keeps the alarm
		assertNull(alarms().peekNextScheduledAlarm());
		// While isEnable is true the splash screen starts no second service.
		assertNull(shadowOf(app).getNextStartedService());
		service.destroy();
		// Destroying the service clears isEnable and leaves a freshly scheduled alarm behind.
		assertFalse(PushService.isEnable);
		assertNotNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void pushAlarmPostsNotificationsThatOpenTheArticle() throws Exception {
		startServer();
		// The request's device parameter comes from this serial here, and from the IMEI in the
		// settings test.
		ShadowBuild.setSerial("dev-1");
		server.queuePush("Rain", "Bring an umbrella", "{base}/article?f=news_3.html");
		new PushBo(app).startAlarm();
		// Three broadcasts: the message queued above plus the two the server's data holds.
		Map<String, Notification> posted = firePush(3);
		assertTrue(server.requests().contains("/push?device=dev-1&appid=com.obsalio.ring_photo"));
		assertEquals(3, posted.size());
		assertEquals("The harbour ferry now runs until 23:00.", posted.get("Evening ferries").extras.getString(Notification.EXTRA_TEXT));
		// The second broadcast is addressed explicitly to this app's package.
		assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(1).getPackage());
		Notification n = posted.get("Rain");
		assertEquals("Bring an umbrella", n.extras.getString(Notification.EXTRA_TEXT));
		NotificationChannel channel = nm().getNotificationChannel(n.getChannelId());
		// With default settings the channel has both sound and vibration.
		assertNotNull(channel.getSound());
		assertTrue(channel.shouldVibrate());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		PushArticleActivity article = Robolectric.buildActivity(PushArticleActivity.class, tap).setup().get();
		WebView web = article.findViewById(R.id.article_browser);
		// The page load is awaited, not assumed finished after setup.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/show_article.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("推送消息", ((TextView) article.findViewById(R.id.top_title)).getText().toString());
		Object news = shadowOf(web).getJavascriptInterface("news");
		// The bridge returns the linked article's own title and date, not the notification's title
		// "Rain".
		assertEquals("Rain expected over the weekend", js(news, "getTitle"));
		assertEquals("2024-05-04", js(news, "getTime"));
		assertTrue(((String) js(news, "getBody")).contains("Heavy rain is expected"));
	}

	@Test
	public void pushSettingsChooseSoundAndVibrationAndOffPostsNone() throws Exception {
		startServer();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("imei-7");
		// Only sound is turned off, and vibration stays on as checked below.
		app.getSharedPreferences("push_settings", Context.MODE_PRIVATE).edit().putBoolean("k_push_sound_enabled", false).commit();
		new PushBo(app).startAlarm();
		Notification n = firePush(2).get("Market reopens");
		assertTrue(server.requests().contains("/push?device=imei-7&appid=com.obsalio.ring_photo"));
		NotificationChannel channel = nm().getNotificationChannel(n.getChannelId());
		assertNull(channel.getSound());
		assertTrue(channel.shouldVibrate());

		app.getSharedPreferences("push_settings", Context.MODE_PRIVATE).edit().putBoolean("k_push_enabled", false).commit();
		server.queuePush("Quiet", "Not shown", "{base}/article?f=news_1.html");
		// With push off the alarm still broadcasts, so the count reaches 3, but no notification is
		// posted and the map stays at 2.
		assertEquals(2, firePush(3).size());
	}

	@Test
	public void backGoesToTabHostWhenStartedElseStartsTheApp() throws Exception {
		// The init flag is as the base setup leaves it, so back finishes the screen and opens the
		// tab host at once.
		PushArticleActivity warm = openBlank();
		warm.onBackPressed();
		assertTrue(warm.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(warm).getNextStartedActivity().getComponent().getClassName());

		coldStart(); // opened from the notification, the app not started: menu fetch, then the tab host
		server = ContentServer.start(18080, new File("stubs/server/data")); // the url_* strings' server
		PushArticleActivity cold = openBlank();
		cold.onBackPressed();
		assertTrue(cold.isFinishing());
		// The first-install flag is awaited as the sign that the menu fetch finished.
		waitFor(() -> SharedPreferencesUtil.getBoolean(app, "k_sp_install_first"));
		assertEquals(SplashActivity.class.getName(), shadowOf(cold).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.requests().contains("/menu"));
		// The four menus come from the server's data, and the image setting is on after this first
		// fetch.
		assertEquals(4, MenuService.newInstance(app).findAll().size());
		assertTrue(SharedPreferencesUtil.getBoolean(app, "k_2g3g_image_setting"));

		server.stop(); // a later cold back with the server down: the closed screen shows no dialog
		server = null;
		coldStart();
		PushArticleActivity down = openBlank();
		down.onBackPressed();
		assertEquals(SplashActivity.class.getName(), shadowOf(down).getNextStartedActivity().getComponent().getClassName());
		// Background work is drained and the looper idled, so a late dialog would already show
		// before the check.
		finishBackgroundWork();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void coldBackOfflineUsesStoredMenusAndKeepsTheUsersSetting() throws Exception {
		// Offline with no stored menus, back shows the network error and starts nothing.
		setNetwork(-1);
		coldStart();
		PushArticleActivity first = openBlank(); // never fetched a menu: nothing to show
		first.onBackPressed();
		assertEquals(app.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(first).getNextStartedActivity());

		// This simulates an earlier install with one stored menu and the image setting turned off.
		// Back then opens the tab host offline and leaves the setting false.
		SharedPreferencesUtil.setBoolean(app, "k_sp_install_first", true);
		SharedPreferencesUtil.setBoolean(app, "k_2g3g_image_setting", false); // turned off in More
		Menu m = new Menu();
		m.setName("News");
		m.setFile("news.xml");
		MenuService.newInstance(app).saveOrUpdate(m);
		PushArticleActivity later = openBlank();
		later.onBackPressed();
		assertEquals(SplashActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SharedPreferencesUtil.getBoolean(app, "k_2g3g_image_setting"));
	}
}
