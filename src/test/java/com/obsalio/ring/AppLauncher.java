package com.obsalio.ring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ContentServer;

/**
 * The start: runs the content server from stubs/ on its default address and the app in
 * Robolectric from the manifest's launcher activity, following each screen the app starts (and,
 * on the tab host, its current tab as the host would show it). For each screen it prints the
 * visible texts and saves a PNG under target/screens. Not a test (surefire does not pick it up):
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		// Port 18080 and no startServer(): the app's URLs stay as they are, so the server has to
		// listen where they already point.
		server = ContentServer.start(18080, new File("stubs/server/data"));
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Follows at most three screens, even when every screen starts another one.
		for (int step = 1; next != null && step <= 3; step++) {
			Class<?> cls = Class.forName(next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
			// The condition turns true after 3 s, so this idles the main looper for that long
			// while the screen loads. waitFor gives up at 10 s, so this wait must stay under that.
			long end = System.currentTimeMillis() + 3000;
			waitFor(() -> System.currentTimeMillis() > end);
			show(screen, step);
			next = shadowOf(screen).getNextStartedActivity();
			// A tab host does not start its tab through startActivity, so no next activity is
			// recorded. The current tab's content intent is followed instead.
			if (next == null && screen instanceof TabActivity) {
				TabActivity host = (TabActivity) screen;
				next = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(host.getTabHost().getCurrentTabTag()))
						.getContentAsIntent();
			}
		}
	}

	private void show(Activity screen, int step) throws Exception {
		String name = screen.getClass().getSimpleName();
		System.out.println("== " + step + " " + name);
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		DisplayMetrics dm = screen.getResources().getDisplayMetrics();
		// Measures and lays out at the exact screen size so the bitmap gets the whole screen,
		// whatever layout the decor view had before.
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + step + "-" + name + ".png");
		// Creates target/screens on the first run.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	private static void printTexts(View view) {
		// isShown() is false for a hidden view and for everything under a hidden parent, so the
		// whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
