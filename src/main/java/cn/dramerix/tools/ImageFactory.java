/*
 * Loads a bitmap into a view from three tiers in turn: an in-memory cache supplied by subclasses,
 * a file in a subclass-chosen directory when external storage is mounted, and finally a network
 * download through ImageGetter. The public loadBitmap overloads fill in defaults and all funnel
 * into the protected seven-argument version. Subclasses provide the memory cache, the default
 * resource id and the directory. A disk file is named by appending the cache key directly to
 * getOperateDir, so that directory string has to end with a path separator.
 */
package cn.dramerix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.dramerix.http.ImageGetter;
import cn.dramerix.http.ProgressListener;
import cn.dramerix.http.entity.BitmapProgress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageFactory {
	
	protected Context mContext;

	/**
	 * loadBitmap never calls this, so the cacheKey callers pass is used unchanged as both the
	 * memory key and the file name; this helper lets callers derive such a key from a URL.
	 */
	public final String getKey(final String str) {
		return MD5.getMD5Str(str);
	}

	public final String getFilePath(final String name) {
		return getOperateDir() + name;
	}

	/**
	 * Uses the default resource id, so it goes through the overload that installs a listener to
	 * set the view and memory-cache the download.
	 */
	public Bitmap loadBitmap(final View view, final String url, final String cacheKey) {
		return loadBitmap(view, url, cacheKey, bitmapResourceIdDef());
	}
	
	/**
	 * The caller's listener is the only one attached, so a downloaded bitmap reaches neither the
	 * view nor the memory cache unless that listener does it. Memory and disk hits still set the
	 * view.
	 */
	public Bitmap loadBitmap(final View view, final String url, final String cacheKey, ProgressListener<BitmapProgress> listener) {
		return loadBitmap(view, url, cacheKey, listener, false, 0, bitmapResourceIdDef());
	}

	public Bitmap loadBitmap(final View view, final String url, final String cacheKey, final int resourceId) {
		return loadBitmap(view, url, cacheKey, new ProgressListener<BitmapProgress>() {

			@Override
			public void onPreExecute(BitmapProgress entity) {
			}

			@Override
			public void onPostExecute(BitmapProgress entity) {
				// A null entity leaves the view as it was, while an entity with a null bitmap
				// makes setImageView fall back to the resource id.
				if (entity != null) {
					setImageView(cacheKey, view, entity.getBitmap(), resourceId);
					cacheBitmap(entity.getBitmap(), cacheKey);
				}
			}

			@Override
			public void onProgressUpdate(BitmapProgress entity) {
			}
		}, false, 0, resourceId);
	}
	
	public Bitmap loadBitmap(final View view, final String url, final String cacheKey, final boolean isCompress, final int targetWidth) {
		return loadBitmap(view, url, cacheKey, isCompress, targetWidth, bitmapResourceIdDef());
	}
	
	public Bitmap loadBitmap(final View view, final String url, final String cacheKey, final boolean isCompress, final int targetWidth, final int resourceId) {
		return loadBitmap(view, url, cacheKey, new ProgressListener<BitmapProgress>() {

			@Override
			public void onPreExecute(BitmapProgress entity) {
			}

			@Override
			public void onPostExecute(BitmapProgress entity) {
				if (entity != null) {
					setImageView(cacheKey, view, entity.getBitmap(), resourceId);
					cacheBitmap(entity.getBitmap(), cacheKey);
				}
			}

			@Override
			public void onProgressUpdate(BitmapProgress entity) {
			}
		}, isCompress, targetWidth, resourceId);
	}
	
	/**
	 * Returns a bitmap only on a memory or disk hit. It returns null when it starts a download,
	 * whose result arrives only through the listener. It also returns null for a null view or
	 * empty url, without looking at either cache.
	 */
	protected Bitmap loadBitmap(final View view, final String url, final String cacheKey, final ProgressListener<BitmapProgress> listener, final boolean isCompress,
			final int targetWidth, final int resourceId) {
		Bitmap ret = null;
		if (view == null) {
			Log.i("loadBitmap view is null.");
		} else if (StringUtil.isEmpty(url)) {
			Log.i("loadBitmap url is null.");
		} else {
			// 判断内存是否有缓存图片
			ret = getCache(cacheKey);
			if (ret != null) {
				// 有缓存
				setImageView(cacheKey, view, ret, resourceId);
			} else {
				// 内存没有图片缓存
				// 判断sd卡 或者 cache文件是否有缓存图片
				ret = readFile(cacheKey, isCompress, targetWidth);
				// A disk hit is promoted into memory so the next call for this key stops at
				// getCache.
				if (ret != null) {
					// sd卡或者cache有缓存
					// 重新设置图片
					setImageView(cacheKey, view, ret, resourceId);
					// 添加到内存缓存
					cacheBitmap(ret, cacheKey);
				} else {
					// sd卡或者cache没有缓存
					// 下载图片
					loadBitmapNetWork(url, cacheKey, listener, isCompress, targetWidth);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null when storage is unmounted or the file is missing or undecodable, which makes
	 * the caller fall through to a download.
	 */
	protected final Bitmap readFile(final String cacheKey, final boolean isCompress, final int targetWidth) {
		Bitmap ret = null;
		if (SdCardTool.isMounted()) {
			final String pathName = getFilePath(cacheKey);
			if (isCompress) {
				ret = compressBitmap(pathName, targetWidth);
			} else {
				ret = decodeFile(pathName);
			}
		}
		return ret;
	}

	/**
	 * An empty url starts nothing, so the listener is never called. With storage mounted, the
	 * getter receives the cache directory and key. Otherwise it receives only the compression
	 * settings. Both branches forward each callback to the listener only when it is non-null.
	 */
	protected final void loadBitmapNetWork(final String url, final String cacheKey, final ProgressListener<BitmapProgress> listener, final boolean isCompress,
			final int targetWidth) {
		if (!StringUtil.isEmpty(url)) {
			Log.d("download bitmap, url: " + url);
			if (SdCardTool.isMounted()) {
				// 下载图片
				ImageGetter downloaderAsyncTask = new ImageGetter(getOperateDir(), cacheKey, isCompress, targetWidth);
				downloaderAsyncTask.setProgressListener(new ProgressListener<BitmapProgress>() {

					@Override
					public void onPreExecute(BitmapProgress entity) {
						if (listener != null) {
							listener.onPreExecute(entity);
						}
					}

					@Override
					public void onProgressUpdate(BitmapProgress entity) {
						if (listener != null) {
							listener.onProgressUpdate(entity);
						}
					}

					@Override
					public void onPostExecute(BitmapProgress entity) {
						if (listener != null) {
							listener.onPostExecute(entity);
						}
					}
				});
				downloaderAsyncTask.execute(url);
			} else {
				Log.w("sdcard unmounted.");
				ImageGetter downloaderAsyncTask = new ImageGetter(isCompress, targetWidth);
				downloaderAsyncTask.setProgressListener(new ProgressListener<BitmapProgress>() {

					@Override
					public void onPreExecute(BitmapProgress entity) {
						if (listener != null) {
							listener.onPreExecute(entity);
						}
					}

					@Override
					public void onProgressUpdate(BitmapProgress entity) {
						if (listener != null) {
							listener.onProgressUpdate(entity);
						}
					}

					@Override
					public void onPostExecute(BitmapProgress entity) {
						if (listener != null) {
							listener.onPostExecute(entity);
						}
					}
				});
				downloaderAsyncTask.execute(url);
			}
		}
	}
	
	/*
	 * ############################################### 
	 * Abstract
	 * ###############################################
	 */
	/**
	 * 查询图片的内存缓存
	 * @param key 图片关键字KEY
	 * @return 图片缓存
	 */
	public abstract Bitmap getCache(final String key);
	
	/**
	 * 保存 图片的内存缓存
	 * @param item 图片缓存
	 * @param key 图片关键字KEY
	 */
	public abstract void cacheBitmap(final Bitmap item, final String key);
	
	/**
	 * ImageView默认的图片资源ID
	 * @return 图片资源ID
	 */
	public abstract int bitmapResourceIdDef();

	/**
	 * 图片的缓存文件夹路径
	 * @return 缓存文件夹路径
	 */
	public abstract String getOperateDir();

	/*
	 * ---------------------------------------------------------
	 * Decode
	 * ---------------------------------------------------------
	 */
	protected final Bitmap decodeFile(final String filePath) {
		// BitmapFactory yields null rather than throwing when the file cannot be decoded.
		return BitmapFactory.decodeFile(filePath);
	}
	
	/*
	 * ---------------------------------------------------------
	 * Set ImageView
	 * ---------------------------------------------------------
	 */
	protected void setImageView(final String cacheKey, final View imageView, final Bitmap newBitmap, int resourceId) {
		// A null newBitmap shows resourceId, or the default when resourceId is 0. Only a real
		// bitmap forces the view to VISIBLE. Views that are not ImageViews get the image as their
		// background instead.
		if (imageView != null) {
			if (newBitmap == null) {
				if (resourceId == 0) {
					resourceId = bitmapResourceIdDef();
				}
				if (imageView instanceof ImageView) {
					((ImageView) imageView).setImageResource(resourceId);
				} else {
					imageView.setBackgroundResource(resourceId);
				}
			} else {
				if (imageView instanceof ImageView) {
					((ImageView) imageView).setImageBitmap(newBitmap);
				} else {
					BitmapDrawable d = new BitmapDrawable(newBitmap);
					imageView.setBackgroundDrawable(d);
				}
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * ---------------------------------------------------------
	 * Compress
	 * ---------------------------------------------------------
	 */
	public static final Bitmap compressBitmap(InputStream is, final int targetWidth) {
		Bitmap ret = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			byte[] data = baos.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// A bounds-only decode returns null and just fills outWidth, so ret gets its real
			// value only on the second decode.
			ret = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int scaling = 0;
			// targetWidth must be positive. The sample size is the integer
			// ratio: a width of 1000 with targetWidth 300 gives 3, while a width of 200 gives 1 (no
			// scaling).
			if (opts.outWidth > targetWidth) {
				scaling = opts.outWidth / targetWidth;
			}
			// This covers images no wider than the target and an outWidth of -1 after a failed
			// bounds decode, both of which decode at full size.
			if (scaling <= 0) {
				scaling = 1;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scaling;
			ret = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (IOException e) {
			Log.e(e.getMessage(), e);
		} finally {
			StreamUtil.closeSilently(is);
			StreamUtil.closeSilently(baos);
			is = null;
			baos = null;
		}
		return ret;
	}

	/**
	 * Does the same two-pass sizing, but reads the file header twice instead of buffering. For
	 * example, a 1000-pixel width with targetWidth 400 gives sample size 2, which decodes roughly
	 * a 500-pixel-wide bitmap.
	 */
	public static final Bitmap compressBitmap(final String pathName, final int targetWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opts);
		int scaling = 0;
		if (opts.outWidth > targetWidth) {
			scaling = opts.outWidth / targetWidth;
		}
		if (scaling <= 0) {
			scaling = 1;
		}
		opts.inSampleSize = scaling;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, opts);
	}

}
