/*
 * Robolectric tests for three app behaviours: the gift screen's layout and return button, the
 * crash handler that setup installs, and the channel registration the welcome screen sends. The
 * crash test swaps the default handler before building an activity, so the handler installed
 * during setup treats the test's lambda as the one to hand the exception to; the finally block
 * restores the old one. The registration test fills telephony and network state first, then waits
 * for the stub server to record one registration and checks its fields.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obsalio.ring.common.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GiftCrashRecordTest extends AppTestBase {

	@Test
	public void goodGiftOpensWithLayoutAndTopBar() {
		// The screen has a top bar and title, and its return button finishes it.
		GoodGiftActivity gift = Robolectric.buildActivity(GoodGiftActivity.class).setup().get();
		assertNotNull(gift.findViewById(R.id.top));
		assertNotNull(gift.findViewById(R.id.top_title));
		gift.findViewById(R.id.btn_return).performClick();
		assertTrue(gift.isFinishing());
	}

	@Test
	public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Set before the activity is built, so the handler that setup puts in place passes
		// exceptions on to this lambda.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			Robolectric.buildActivity(GoodGiftActivity.class).setup();
			RuntimeException crash = new IllegalStateException("boom on screen");
			// Calls whatever handler is default after setup, the one the app installed.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, handedOn.size());
			assertSame(crash, handedOn.get(0));
			// Exactly one log file is expected, holding the exception text and the name of the
			// thread it came from.
			File[] logs = new File(Config.SDCARD_LOG_DIR).listFiles();
			assertEquals(1, logs.length);
			String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
			assertTrue(log, log.contains("IllegalStateException: boom on screen"));
			assertTrue(log, log.contains(Thread.currentThread().getName()));
		} finally {
			// Restoring the earlier handler keeps the one installed here out of later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void splashRecordsChannelWithDeviceFields() throws Exception {
		startServer();
		// Mobile access, so the record's access_type reads "mobile".
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setImei("356938035643809");
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setSimOperatorName("China Mobile");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The registration is sent in the background; the test polls until the server has recorded
		// one.
		waitFor(() -> server.registrations().size() == 1);
		Map<String, String> r = server.registrations().get(0);
		assertEquals(app.getString(R.string.umeng_channel_id), r.get("channel"));
		assertEquals(app.getPackageName(), r.get("appid"));
		assertEquals(app.getString(R.string.app_name), r.get("app_name"));
		assertEquals("356938035643809", r.get("imei"));
		// The mac field is expected to hold the same value as the IMEI set above.
		assertEquals("356938035643809", r.get("mac"));
		assertEquals("460001234567890", r.get("imsi"));
		assertEquals("China Mobile", r.get("carieer"));
		assertEquals("mobile", r.get("access_type"));
		assertEquals(Build.VERSION.RELEASE, r.get("os_version"));
		assertEquals(Build.BRAND, r.get("brand"));
		assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), r.get("screen_width"));
		assertEquals("", r.get("lat"));
	}
}
