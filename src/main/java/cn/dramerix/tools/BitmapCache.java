/*
 * Keeps decoded bitmaps in memory by key and evicts the least recently used once their total byte
 * size passes an eighth of the maximum heap.
 */
package cn.dramerix.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存 (LRU，最多占用可用内存的 1/8)
 */
public class BitmapCache {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Measured in bytes, the same unit as the budget.
			return value.getByteCount();
		}
	};

	public void saveBitmap(String key, Bitmap bitmap) {
		// LruCache rejects null keys and values with NullPointerException, so such calls are
		// ignored.
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public Bitmap getBitmap(String key) {
		return key == null ? null : cache.get(key);
	}
}
