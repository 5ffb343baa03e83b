/*
 * Robolectric tests that start HomeActivity for one menu against the stub server and check what
 * its pull-to-refresh list or grid shows, what it stores and what it requests. The helpers read a
 * row's visible text and shown bitmap, match a pixel against a stub image, count logged server
 * requests and drive a finger over the refresh wrapper. Most tests follow one order: start the
 * server, open the screen for a menu, wait until rows are laid out, then check rows, storage,
 * images or refresh state. Two tests stop the server or ask for a list it lacks, to show stored
 * rows still appear and the indicators stop.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.sqlite.service.ArticleListService;
import com.obsalio.ring.util.ImageLoader;
import com.obsalio.ring.util.ImageLoaderGrid;
import com.obsalio.ring.widget.PullToRefreshBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Content tabs: HomeActivity started as the tab host starts it, against the server from stubs/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentListTest extends AppTestBase {

	/**
	 * Returns the list inside the pull-to-refresh wrapper with that id. Tests use the wrapper for
	 * gestures, scroll and header checks, and the inner view for counts, rows and clicks.
	 */
	private static AbsListView list(HomeActivity a, int id) {
		return ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * A hidden text view gives null rather than its text, so the row checks can tell a row with no
	 * group header apart from one whose header is shown.
	 */
	private static String text(View row, int id) {
		TextView t = row.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/**
	 * Gives null while the image view holds no bitmap drawable, so callers can poll until a loaded
	 * picture is in place.
	 */
	private static Bitmap shown(View row, int id) {
		Object d = ((ImageView) row.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * The point (8,8) is also the one pixel() reads from the stub file, so a match means that stub
	 * picture is on screen.
	 */
	private static boolean shows(View row, int id, int color) {
		Bitmap b = shown(row, id);
		return b != null && b.getPixel(8, 8) == color;
	}

	/**
	 * Decodes the stub server's file straight from disk to get the colour the screen should show.
	 */
	private static int pixel(String img) {
		return BitmapFactory.decodeFile("stubs/server/data/img/" + img).getPixel(8, 8);
	}

	/**
	 * Counts exact matches of path plus query in the server's log. For example, "/list?f=news.xml"
	 * == 2 means the first load and one refresh.
	 */
	private long requests(String path) {
		return server.requests().stream().filter(path::equals).count();
	}

	/** A finger on the wrapper: down, down by dy in steps, up. */
	private static void pull(View w, int dy) {
		// Down at y=10, then moves from y=20 to dy in 10 px steps, then up at dy. For dy=100 that
		// is one down, nine moves and one up; a dy under 20 sends no move at all.
		touch(w, MotionEvent.ACTION_DOWN, 10);
		for (int y = 20; y <= dy; y += 10) {
			touch(w, MotionEvent.ACTION_MOVE, y);
		}
		touch(w, MotionEvent.ACTION_UP, dy);
	}

	private static void touch(View w, int action, int y) {
		// Down time 0, x fixed at 50 and meta state 0; only y and the action change between
		// events. Recycling after the dispatch returns the event to the pool.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0);
		w.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Reads the header label inside the wrapper, which tells the pull state from the refreshing
	 * state.
	 */
	private static String header(View w) {
		return ((TextView) w.findViewById(R.id.pull_to_refresh_text)).getText().toString();
	}

	/**
	 * The table menu shows the list's slogan as title, four rows with group headers and a detail
	 * line, and saves the rows under the list key.
	 */
	@Test
	public void tableShowsServerListWithGroupsAndSloganAndStoresIt() throws Exception {
		startServer();
		HomeActivity a = open(menu("Table", "news.xml"));
		AbsListView lv = list(a, R.id.home_listview);
		// Waits for both the adapter count and the laid-out children, so getChildAt below returns
		// real rows.
		waitFor(() -> lv.getCount() == 4 && lv.getChildCount() == 4);

		assertEquals("Top stories from the harbour", text(a.getWindow().getDecorView(), R.id.home_title));
		// Rows 0 and 2 show a group header; rows 1 and 3 have it hidden, so text() gives null for
		// them.
		String[][] rows = { { "Harbour ferry adds evening runs", "Today" }, { "Old market reopens after repairs", null },
				{ "Rain expected over the weekend", "Earlier" }, { "More local stories", null } };
		for (int i = 0; i < 4; i++) {
			assertEquals(rows[i][0], text(lv.getChildAt(i), R.id.list_title));
			assertEquals(rows[i][1], text(lv.getChildAt(i), R.id.list_group_title));
		}
		assertEquals("Three more stories from around town.", text(lv.getChildAt(3), R.id.list_detail));
		// Storage is polled, since the saved rows may land after the screen shows them.
		waitFor(() -> ArticleListService.newInstance(app).findByParentKey("news.xml").size() == 4);
		// Index 2 is the row whose header reads "Earlier", and the stored row keeps that group.
		assertEquals("Earlier", ArticleListService.newInstance(app).findByParentKey("news.xml").get(2).getGroup());
	}

	/**
	 * The ImageList menu fills the grid and hides the list; the Listview menu shows gift rows with
	 * a picture, title and content.
	 */
	@Test
	public void imageListShowsGridAndListviewShowsGiftRows() throws Exception {
		startServer();
		HomeActivity g = open(menu("ImageList", "photos.xml"));
		AbsListView gv = list(g, R.id.home_gridview);
		int red = pixel("red.png");
		// The fourth cell showing red means its image load is done, not just its text.
		waitFor(() -> gv.getChildCount() == 4 && shows(gv.getChildAt(3), R.id.grid_item_img, red));
		assertEquals(View.GONE, g.findViewById(R.id.home_listview).getVisibility());
		assertEquals("Lanterns in the old street", text(gv.getChildAt(3), R.id.grid_item_title));

		HomeActivity l = open(menu("Listview", "gifts.xml"));
		AbsListView lv = list(l, R.id.home_listview);
		// ImageLoaderGrid scales the 96 px picture to the screen width.
		int width = l.getResources().getDisplayMetrics().widthPixels;
		waitFor(() -> lv.getChildCount() > 1 && shown(lv.getChildAt(1), R.id.gift_list_img) != null
				&& shown(lv.getChildAt(1), R.id.gift_list_img).getWidth() == width);
		assertEquals("Woven bamboo baskets", text(lv.getChildAt(1), R.id.gift_list_title));
		assertEquals("Made by hand in the hill villages.", text(lv.getChildAt(1), R.id.gift_list_content));
	}

	/**
	 * Pulling under the threshold springs back without a request; pulling past it refreshes, holds
	 * the header open, then closes it and tells the adapter.
	 */
	@Test
	public void pullPastHeaderRefetchesAndEndsRefresh() throws Exception {
		startServer();
		HomeActivity a = open(menu("Table", "news.xml"));
		AbsListView lv = list(a, R.id.home_listview);
		View w = a.findViewById(R.id.home_listview);
		waitFor(() -> lv.getChildCount() == 4);
		// h is the height of the wrapper's first child, the header; both pull distances are set in
		// terms of it.
		int h = ((ViewGroup) w).getChildAt(0).getHeight();

		pull(w, h); // half the header: no refresh
		// After the short pull the wrapper is back at scroll 0 and the label still asks to pull.
		assertEquals(0, w.getScrollY());
		assertEquals(app.getString(R.string.pull_to_refresh_pull_label), header(w));

		lv.performItemClick(lv.getChildAt(1), 1, 1); // an article opened first: the refresh still tells the list
		boolean[] told = { false };
		// Registered after the click, so the flag records only a change caused by the refresh.
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		// A pull of 4h passes the threshold: the label turns to refreshing and the wrapper stays
		// at -h, the header's full height.
		pull(w, 4 * h);
		assertEquals(app.getString(R.string.pull_to_refresh_refreshing_label), header(w));
		assertEquals(-h, w.getScrollY());
		// A second list request plus scroll back to 0 marks the end of the refresh.
		waitFor(() -> requests("/list?f=news.xml") == 2 && w.getScrollY() == 0);
		assertEquals(app.getString(R.string.pull_to_refresh_pull_label), header(w));
		assertEquals(4, lv.getCount());
		assertTrue(told[0]);
		assertEquals(View.GONE, a.findViewById(R.id.loading_bar).getVisibility());
	}

	@Test
	public void clickOpensArticleOrSubList() throws Exception {
		startServer();
		HomeActivity a = open(menu("Table", "news.xml"));
		AbsListView lv = list(a, R.id.home_listview);
		waitFor(() -> lv.getChildCount() == 4);

		// Row 1 is an article: the intent carries the row itself, the list key and the position.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent art = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), art.getComponent().getClassName());
		assertEquals("news_2.html", ((ArticleList) art.getSerializableExtra("k_article_info")).getFile());
		assertEquals("news.xml", art.getStringExtra("k_file_key"));
		assertEquals(1, art.getIntExtra("k_content_pos", -1));

		// Row 3 leads to a list of its own, so it starts another HomeActivity instead of the
		// reader.
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		Intent sub = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), sub.getComponent().getClassName());
		// The started intent is built into an activity, which shows the top bar with the row title
		// and the three rows of the sub-list.
		HomeActivity b = Robolectric.buildActivity(HomeActivity.class, sub).setup().get();
		assertEquals(View.VISIBLE, b.findViewById(R.id.top).getVisibility());
		assertEquals("More local stories", text(b.getWindow().getDecorView(), R.id.top_title));
		AbsListView sl = list(b, R.id.home_listview);
		waitFor(() -> sl.getChildCount() == 3);
		assertEquals("School choir wins regional prize", text(sl.getChildAt(0), R.id.list_title));
	}

	@Test
	public void imagesDownloadThenComeFromFileThenMemory() throws Exception {
		startServer();
		HomeActivity a = open(menu("Table", "news.xml"));
		AbsListView lv = list(a, R.id.home_listview);
		int blue = pixel("blue.png");
		waitFor(() -> lv.getChildCount() > 0 && shows(lv.getChildAt(0), R.id.list_icon, blue));
		// Equal lengths show the download was written in full under the article picture folder.
		assertEquals(new File("stubs/server/data/img/blue.png").length(), new File(Config.SDCARD_ARTICLE_PIC, "blue.png").length());

		File pic = new File(Config.SDCARD_ARTICLE_PIC, "x.png");
		// Red is stored as x.png, so the loader can find the file without asking the server.
		Files.copy(new File("stubs/server/data/img/red.png").toPath(), pic.toPath());
		ImageView v = new ImageView(app);
		String url = server.base() + "/img/red.png";
		Bitmap fromFile = ImageLoader.getInstance().loadBitmap(app, v, url, "x.png");
		assertEquals(pixel("red.png"), fromFile.getPixel(8, 8));
		// The loader also puts the bitmap it returns on the given view.
		assertSame(fromFile, ((BitmapDrawable) v.getDrawable()).getBitmap());
		// With the file deleted, the same Bitmap instance still comes back, so it came from
		// memory; zero red.png requests show neither call used the network.
		pic.delete();
		assertSame(fromFile, ImageLoader.getInstance().loadBitmap(app, v, url, "x.png"));
		assertEquals(0, requests("/img/red.png"));
	}

	@Test
	public void mobileWith2g3gSettingDropsStoredFileBeforeLoading() throws Exception {
		startServer();
		String url = server.base() + "/img/red.png";
		File dir = new File(Config.SDCARD_ARTICLE_PIC);
		dir.mkdirs();
		// Four stored copies, one name per load call, so each call starts with its own stored
		// file.
		for (String n : Arrays.asList("a.png", "b.png", "c.png", "d.png")) {
			Files.copy(new File("stubs/server/data/img/red.png").toPath(), new File(dir, n).toPath());
		}
		ImageView v = new ImageView(app);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// Mobile network with the setting off: the stored file is used.
		assertNotNull(ImageLoader.getInstance().loadBitmap(app, v, url, "a.png")); // setting off: kept
		SharedPreferencesUtil.setBoolean(app, "k_2g3g_image_setting", true);
		// With the setting on, both loaders give null instead of the stored picture. The wait then
		// sees two server fetches, and both names exist again afterwards.
		assertNull(ImageLoader.getInstance().loadBitmap(app, v, url, "b.png"));
		assertNull(ImageLoaderGrid.getInstance().loadBitmap(app, v, url, "c.png", R.drawable.default_image_big));
		waitFor(() -> requests("/img/red.png") == 2 && new File(dir, "b.png").exists() && new File(dir, "c.png").exists());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// On wifi the stored file is used although the setting is still on.
		assertNotNull(ImageLoader.getInstance().loadBitmap(app, v, url, "d.png")); // wifi: kept
	}

	@Test
	public void serverDownShowsStoredItemsToastAndStopsIndicators() throws Exception {
		startServer();
		Menu m = menu("Table", "news.xml");
		// The menu is made while the server runs; stopping it afterwards makes every later load
		// fail.
		server.stop();
		storeOneItem("news.xml");

		HomeActivity a = open(m);
		AbsListView lv = list(a, R.id.home_listview);
		// Checked without waiting: the stored row is there as soon as the screen opens.
		assertEquals(1, lv.getCount());
		assertEquals("Stored story", ((ArticleList) lv.getItemAtPosition(0)).getName());
		// The failed load shows one network-error toast and leaves the single stored row.
		waitFor(() -> ShadowToast.shownToastCount() == 1 && lv.getChildCount() == 1);
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.loading_bar).getVisibility());

		View w = a.findViewById(R.id.home_listview);
		// A refresh against the stopped server shows a second toast, resets the header, hides the
		// bar and keeps the row.
		pull(w, 4 * ((ViewGroup) w).getChildAt(0).getHeight());
		waitFor(() -> ShadowToast.shownToastCount() == 2 && w.getScrollY() == 0);
		assertEquals(app.getString(R.string.pull_to_refresh_pull_label), header(w));
		assertEquals(View.GONE, a.findViewById(R.id.loading_bar).getVisibility());
		assertEquals(1, lv.getCount());
	}

	private void storeOneItem(String listFile) {
		// Saves one Item row under the list key through the data manager, so a screen for that
		// list has stored content before any reply.
		ArticleList stored = new ArticleList();
		stored.setName("Stored story");
		stored.setFile("stored.html");
		stored.setType("Item");
		ArticleDataMgr.getInstance().saveDataSqlite(app, listFile, Arrays.asList(stored));
	}

	@Test
	public void replyWithoutListKeepsStoredItemsAndStopsIndicators() throws Exception {
		startServer();
		storeOneItem("gone.xml"); // a list the server no longer has
		HomeActivity a = open(menu("Table", "gone.xml"));
		View w = a.findViewById(R.id.home_listview);
		// Waits until the first request has been answered and the loading bar is hidden.
		waitFor(() -> requests("/list?f=gone.xml") == 1 && a.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		pull(w, 4 * ((ViewGroup) w).getChildAt(0).getHeight());
		// The pull must send a second request and close the header, though the reply still has no
		// list.
		waitFor(() -> requests("/list?f=gone.xml") == 2 && w.getScrollY() == 0);
		assertEquals(View.GONE, a.findViewById(R.id.loading_bar).getVisibility());
		assertEquals("Stored story", ((ArticleList) list(a, R.id.home_listview).getItemAtPosition(0)).getName());
	}
}
