/*
 * Fetches menu XML, parses it into a MenuEntity, and, when the SD card is mounted, caches both
 * icons of each menu under the menu directory. Each cached file is named by the MD5 of its icon
 * URL and is downloaded again only when it is missing or empty. Progress strings are published
 * before the request and once per menu. Icon download uses a connection field shared between the
 * two download methods, so downloads must run one at a time.
 */
package com.obsalio.ring.task;

import android.content.Context;

import cn.dramerix.base.BaseTask;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.http.HttpRequest;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.MD5;
import cn.dramerix.tools.SdCardTool;
import cn.dramerix.tools.StreamUtil;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.R;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.entity.MenuEntity;
import com.obsalio.ring.resp.MenuResp;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.xml.MenuParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MenuTask extends BaseTask<Void, String, MenuResp> {
	/**
	 * Set by download(String) and disconnected in the finally of download(String, File), so it
	 * only lives for one icon.
	 */
	private HttpURLConnection conn;
	private String url;

	public MenuTask(Context context,
			HttpCallBack<MenuResp> iCall, String url) {
		super(iCall, context);
		this.url = url;
	}

	@Override
	protected MenuResp doInBackground(Void... v) {
		HttpRequest request = new HttpRequest(MenuResp.class);
		MenuResp resp = new MenuResp();
		MenuEntity entity = new MenuEntity();
		List<Menu> menus = new ArrayList<Menu>();
		// The first tip is published before the request, so the UI shows loading while the network
		// call runs.
		String progressTip = mContext.getString(R.string.common_loading);
		publishProgress(progressTip);
		try {
			resp = (MenuResp) request.execute(url);
			String httpResult = resp.getHttpResult();
			// An empty body skips parsing and caching, and the status execute set is kept.
			if (!StringUtil.isEmpty(httpResult)) {
				ByteArrayInputStream input = new ByteArrayInputStream(httpResult
						.trim().getBytes());
				MenuParser parse = new MenuParser();
				entity = parse.parse(input);
				resp.setMenu(entity);
				menus = entity.getMenus();

				boolean mounted = SdCardTool.isMounted();
				if (menus != null) {
					if (mounted) {
						int size = menus.size();
						String progressFormat = mContext.getString(R.string.menu_loadprogress);
						for (int i = 0; i < size; i++) {
							Menu menu = menus.get(i);
							// The format gets a 1-based index and the total, so the third of five
							// menus passes 3 and 5.
							progressTip = String.format(progressFormat, i + 1, size);
							publishProgress(progressTip);
							// download icon
							String cacheKey = MD5.getMD5Str(menu.getIcon());
							// Hashing the URL means the same icon URL maps to the same file on
							// every run.
							File file = createFile(Config.SDCARD_MENU_DIR, cacheKey);
							// A zero-length file counts as missing, so an icon whose earlier
							// download left an empty file is fetched again.
							if (!file.exists() || file.length() <= 0) {
								download(menu.getIcon(), file);
							}
							// download second icon
							cacheKey = MD5.getMD5Str(menu.getIcon2());
							file = createFile(Config.SDCARD_MENU_DIR, cacheKey);
							if (!file.exists() || file.length() <= 0) {
								download(menu.getIcon2(), file);
							}
						}
					}
				}
				// Set once the menu has parsed, even if some icon downloads failed, because
				// download logs and swallows its own errors.
				resp.setStatus("0");
			}
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
			// Only a menu that did not parse is a failure; icon errors keep status "0" as above.
			if (resp.getMenu() == null) {
				resp.setStatus("-1");
			}
		}finally{
			request.release();
		}
		return resp;
	}

	/**
	 * Makes the directory if it is absent, but does not create the file itself.
	 */
	private File createFile(String cacheDir, String fileName) {
		File dir = new File(cacheDir);
		if (!dir.exists())
			dir.mkdirs();
		return new File(cacheDir, fileName);
	}

	/**
	 * Returns null when the file cannot be opened, after deleting any leftover file, so the caller
	 * can skip that icon.
	 */
	private FileOutputStream createOutputStream(File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e(e.getMessage() + ", file absolutePath:"
					+ file.getAbsolutePath(), e);
			deleteFile(file);
		}
		return out;
	}

	/**
	 * Copies the stream in 1 KB chunks. On an I/O error the partial file is deleted so a later run
	 * retries, and the finally closes the file and disconnects on every path, early returns
	 * included.
	 */
	private void download(String url, File file) {
		FileOutputStream f = createOutputStream(file);
		if (f == null) {
			return; // 缓存文件打不开，跳过这个图标，继续下一个
		}
		try {
			InputStream in = download(url);
			// Opening the output stream already created an empty file, so a failed connection
			// leaves a zero-length file that the size check retries next time.
			if (in == null) {
				return;
			}
			int fix = 0;
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) > 0) {
				f.write(buffer, 0, len);
				fix += len;
			}
		} catch (MalformedURLException e) {
			Log.e(e.getMessage(), e);
			deleteFile(file);
		} catch (IOException e) {
			Log.e(e.getMessage(), e);
			deleteFile(file);
		} finally {
			StreamUtil.closeSilently(f);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Opens a GET connection, keeps it in conn for later disconnect, and returns its stream; it
	 * returns null after logging a bad URL or I/O failure.
	 */
	private InputStream download(String url) {
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			return conn.getInputStream();
		} catch (MalformedURLException e) {
			Log.e(e.getMessage(), e);
		} catch (IOException e) {
			Log.e(e.getMessage(), e);
		}
		return null;
	}

	private void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
