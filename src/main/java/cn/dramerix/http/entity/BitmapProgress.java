/*
 * Result wrapper carrying the downloaded bitmap from ImageGetter to its listener.
 */
package cn.dramerix.http.entity;

import android.graphics.Bitmap;

/**
 * 图片下载结果
 */
public class BitmapProgress {
	private final Bitmap bitmap;

	public BitmapProgress(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
