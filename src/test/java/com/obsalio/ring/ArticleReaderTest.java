/*
 * Drives the article screen end to end under Robolectric. Most tests open the News list from a
 * local content server, click an item, and start the intent HomeActivity produces. They check that
 * the page's WebView loads the bundled template and that the news interface supplies title, date
 * and body. They also check that the side buttons move one page and hide at the ends, that sharing
 * sends the shown article, and how the screen behaves with the server stopped, with no network,
 * and with an article already stored.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obsalio.ring.adapter.GalleryAdapter;
import com.obsalio.ring.sqlite.model.Article;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.sqlite.service.ArticleService;
import com.obsalio.ring.widget.ScrollOnePageGallery;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ArticleReaderTest extends AppTestBase {

	/** The news interface of the page shown, once its WebView has loaded the template. */
	private static Object shownNews(ArticleActivity act) throws Exception {
		// Both conditions are needed: the selected page view must exist before its WebView can be
		// found, and the last loaded URL stays null until that WebView is asked to load something.
		waitFor(() -> gallery(act).getSelectedView() != null && shadowOf(browser(act)).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/show_article.html", shadowOf(browser(act)).getLastLoadedUrl());
		// The object registered under "news" is what the template's script calls. The tests invoke
		// its methods by reflection or cast it to GalleryAdapter.ShowNews.
		return shadowOf(browser(act)).getJavascriptInterface("news");
	}

	private static WebView browser(ArticleActivity act) {
		return gallery(act).getSelectedView().findViewById(R.id.article_browser);
	}

	private static int visibility(ArticleActivity act, int id) {
		// Idles first so visibility changes posted by a click or a selection have run before the
		// value is read.
		shadowOf(Looper.getMainLooper()).idle();
		return act.findViewById(id).getVisibility();
	}

	@Test
	public void clickedArticleOpensInGalleryAndTemplateReadsIt() throws Exception {
		// clickInHome waits for the four list entries and clicks position 1, so the gallery should
		// hold all four with the second selected.
		ArticleActivity act = open(clickInHome(1));
		GalleryAdapter adapter = (GalleryAdapter) gallery(act).getAdapter();
		assertEquals(4, adapter.getCount());
		// Position 2 is the third entry, news_3.html, just as position 1 is news_2.html below.
		assertEquals("news_3.html", ((ArticleList) adapter.getItem(2)).getFile());
		assertEquals(1, gallery(act).getSelectedItemPosition());

		// the template puts what the news interface gives into its elements
		String html = new String(Files.readAllBytes(Paths.get("src/main/assets/show_article.html")), "UTF-8");
		// The template text is checked on its own, and the interface methods are called by the
		// test itself rather than through the page's script.
		assertTrue(html.contains("news[name]()"));
		assertTrue(html.contains("document.title = news_(\"getTitle\");\n"
				+ "document.getElementById(\"title\").textContent = document.title;\n"
				+ "document.getElementById(\"time\").textContent = news_(\"getTime\");\n"
				+ "document.getElementById(\"body\").innerHTML = news_(\"getBody\");"));
		Object news = shownNews(act);
		String[] got = new String[3];
		String[] calls = { "getTitle", "getTime", "getBody" };
		for (int k = 0; k < 3; k++) {
			Method method = news.getClass().getMethod(calls[k]);
			// Each getter must carry @JavascriptInterface, or page script cannot call it on API 17
			// and later.
			assertTrue(calls[k], method.isAnnotationPresent(JavascriptInterface.class));
			got[k] = (String) method.invoke(news);
		}
		assertEquals("Old market reopens after repairs", got[0]);
		assertEquals("2024-05-06", got[1]);
		// The body's link is expected in its newtab: form, pointing at the server's
		// /page/news_2.html and opening with target _blank.
		String link = "href=\"newtab:" + server.base() + "/page/news_2.html\" target=\"_blank\"";
		assertTrue(got[2], got[2].contains("Forty stalls are trading again") && got[2].contains(link));

		// The article is saved in the background, so the test waits for its row to appear before
		// reading it.
		waitFor(() -> ArticleService.newInstance(app).findByKey("news_2.html") != null);
		Article stored = ArticleService.newInstance(app).findByKey("news_2.html");
		// isOnline is the string "true", not a boolean, for an article fetched from the server.
		assertEquals("true", stored.getIsOnline());
		assertTrue(stored.getContent().contains(link));
	}

	@Test
	public void buttonsMoveOnePageHideAtEndsAndShareTheShownArticle() throws Exception {
		ArticleActivity act = open(clickInHome(0));
		View left = act.findViewById(R.id.article_left_btn), right = act.findViewById(R.id.article_right_btn);
		// The screen starts at item 0, so the left button is hidden.
		assertEquals(View.INVISIBLE, visibility(act, R.id.article_left_btn));
		right.performClick();
		assertEquals(1, gallery(act).getSelectedItemPosition());
		assertEquals(View.VISIBLE, visibility(act, R.id.article_left_btn));
		assertEquals(View.VISIBLE, visibility(act, R.id.article_right_btn));
		// Three clicks from item 1 would pass the last index, 3. The selection stops there,
		// showing extra clicks at the end do nothing.
		right.performClick();
		right.performClick();
		right.performClick();
		assertEquals(3, gallery(act).getSelectedItemPosition());
		assertEquals(View.INVISIBLE, visibility(act, R.id.article_right_btn));
		left.performClick();
		assertEquals(2, gallery(act).getSelectedItemPosition());
		assertEquals(View.VISIBLE, visibility(act, R.id.article_right_btn));

		// a swipe ends the way the gallery reports any move: a new selected item
		gallery(act).setSelection(1);
		// Idling lets the selection listener run, so the share button below acts on item 1's
		// article.
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.top_right).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The expected text is weibo_share_content formatted with the title, followed directly by
		// the article's page URL.
		assertEquals(act.getString(R.string.weibo_share_content, "Old market reopens after repairs")
				+ server.base() + "/page/news_2.html", send.getStringExtra(Intent.EXTRA_TEXT));

		// after a sideways drag, the next touch goes to the page again
		touch(gallery(act), MotionEvent.ACTION_DOWN, 100);
		// Moving from x=100 to 160 at a fixed y makes a sideways drag.
		touch(gallery(act), MotionEvent.ACTION_MOVE, 160);
		touch(gallery(act), MotionEvent.ACTION_UP, 160);
		// Once the drag has ended, a fresh ACTION_DOWN must not be intercepted, so the page under
		// it receives the touch.
		assertFalse(touch(gallery(act), MotionEvent.ACTION_DOWN, 100));
	}

	/** Dispatches a touch at (x, 100); true when the gallery keeps it from its pages. */
	private static boolean touch(ScrollOnePageGallery g, int action, int x) {
		// Down time and meta state are 0; y stays at 100 so only x varies between calls.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0);
		g.dispatchTouchEvent(e);
		// Asks onInterceptTouchEvent again after dispatch; its answer for the same event is taken
		// as whether the gallery keeps the touch.
		return g.onInterceptTouchEvent(e);
	}

	@Test
	public void serverDownOrOfflineWithNothingStoredToastsAndStoredArticleIsShownOffline() throws Exception {
		Intent i = clickInHome(0);
		// clickInHome has already stored the list, so only the article fetch meets the stopped
		// server.
		server.stop();
		ArticleActivity act = Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// Exactly one toast for the failed fetch, and the gallery gets no adapter at all.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(gallery(act).getAdapter());
		setNetwork(-1);
		Robolectric.buildActivity(ArticleActivity.class, i).setup();
		// With no network, the second screen toasts during setup itself, so the count is checked
		// right away without waiting.
		assertEquals(2, ShadowToast.shownToastCount());

		Article stored = new Article();
		// news_1.html is the entry at position 0, the one this intent opens, so the offline screen
		// shows this stored title instead of toasting.
		stored.setFile("news_1.html");
		stored.setTitle("Stored ferry news");
		stored.setIsOnline("false");
		ArticleService.newInstance(app).saveOrUpdate(stored);
		ArticleActivity offline = open(i);
		assertEquals("Stored ferry news", ((GalleryAdapter.ShowNews) shownNews(offline)).getTitle());
		// pages that can't be had, offline or with the server down, end their loading bar
		gallery(offline).setSelection(1);
		// Item 1 has nothing stored and there is no network, so its loading bar is already gone
		// without waiting.
		assertEquals(View.GONE, loadingBar(offline));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Back on wifi but with the server still stopped, item 2's fetch fails in the background;
		// waitFor covers that attempt before the bar is hidden.
		gallery(offline).setSelection(2);
		waitFor(() -> loadingBar(offline) == View.GONE);
	}

	private static int loadingBar(ArticleActivity act) {
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the bar inside the currently selected page view, after idling so pending updates
		// have run.
		return gallery(act).getSelectedView().findViewById(R.id.loading_bar).getVisibility();
	}
}
