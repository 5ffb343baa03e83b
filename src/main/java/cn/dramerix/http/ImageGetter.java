/*
 * Downloads one image in the background and hands the decoded bitmap, wrapped in BitmapProgress,
 * to an optional ProgressListener. When a directory is given, the bytes are first saved to disk
 * and the bitmap is decoded from that file; otherwise it is decoded straight from the network
 * stream. Either path can scale through ImageFactory when compression is requested. Any failure,
 * whether a non-200 reply, an IO error or an image that does not decode, reaches the listener as a
 * null result.
 */
package cn.dramerix.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.dramerix.http.entity.BitmapProgress;
import cn.dramerix.tools.ImageFactory;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.SdCardTool;
import cn.dramerix.tools.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片：给定目录时存为 dir + cacheKey 再解码，否则直接从网络流解码
 */
public class ImageGetter extends AsyncTask<String, Void, BitmapProgress> {
	private static final int TIMEOUT = 15000;

	/**
	 * Null when built with the two-argument constructor, which selects decoding from the stream.
	 */
	private final String dir;
	private final String cacheKey;
	private final boolean isCompress;
	/**
	 * Used only when isCompress is true.
	 */
	private final int targetWidth;
	private ProgressListener<BitmapProgress> listener;

	public ImageGetter(String dir, String cacheKey, boolean isCompress, int targetWidth) {
		this.dir = dir;
		this.cacheKey = cacheKey;
		this.isCompress = isCompress;
		this.targetWidth = targetWidth;
	}

	public ImageGetter(boolean isCompress, int targetWidth) {
		this(null, null, isCompress, targetWidth);
	}

	public void setProgressListener(ProgressListener<BitmapProgress> listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			// No entity exists before the download, so the listener gets null here; this task
			// publishes no progress, so its onProgressUpdate is not called.
			listener.onPreExecute(null);
		}
	}

	@Override
	protected BitmapProgress doInBackground(String... urls) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("download image failed, code " + conn.getResponseCode() + ": " + urls[0]);
				return null;
			}
			in = conn.getInputStream();
			Bitmap bitmap;
			if (dir != null) {
				// write closes the input stream itself and logs instead of throwing on failure, so
				// a failed save shows up as a null bitmap from decoding.
				SdCardTool.write(in, dir, cacheKey);
				// Built by plain concatenation, so dir has to end with a path separator for this
				// to name the file write created inside dir.
				String path = dir + cacheKey;
				bitmap = isCompress ? ImageFactory.compressBitmap(path, targetWidth) : BitmapFactory.decodeFile(path);
			} else {
				bitmap = isCompress ? ImageFactory.compressBitmap(in, targetWidth) : BitmapFactory.decodeStream(in);
			}
			// A bitmap that fails to decode yields null, not a BitmapProgress holding null.
			return bitmap == null ? null : new BitmapProgress(bitmap);
		} catch (IOException e) {
			Log.e("download image failed: " + urls[0], e);
			return null;
		} finally {
			// Closing again after write closed the stream does no harm; the connection is
			// disconnected in every outcome.
			StreamUtil.closeSilently(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(BitmapProgress result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}
}
