/*
 * Follows the same loading flow as ImageLoader, with the same directory, cache, placeholder and
 * 2G/3G wifi-only deletion, but its Context overload takes the default icon from the caller. It
 * also overrides setImageView so that a non-null bitmap is scaled to the screen width, keeping its
 * aspect ratio, before the parent displays it. zoomIn does the scaling with a Matrix. The screen
 * width is read through the inherited mContext, so that field must have been set by the Context
 * overload first.
 */
package com.obsalio.ring.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import cn.dramerix.http.ProgressListener;
import cn.dramerix.http.entity.BitmapProgress;
import cn.dramerix.tools.AppHelper;
import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.ImageFactory;
import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.R;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.BitmapCacheMgr;

import java.io.File;

public class ImageLoaderGrid extends ImageFactory {

    /**
     * Built when the class loads, and getInstance hands out this one object.
     */
    private static ImageLoaderGrid mInstance = new ImageLoaderGrid();

    public static ImageLoaderGrid getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderGrid();
        }
        return mInstance;
    }



    @Override
    public String getOperateDir() {
        return Config.SDCARD_ARTICLE_PIC;
    }

    @Override
    public void cacheBitmap(Bitmap cache, String cacheKey) {
        BitmapCacheMgr.getInstance().saveBitmap(cacheKey, cache);
    }

    @Override
    public Bitmap getCache(String cacheKey) {
        return BitmapCacheMgr.getInstance().getBitmap(cacheKey);
    }

    @Override
    public int bitmapResourceIdDef() {
        //默认显示的图片,不设置的话，控件会继续显示之前的图片
        return R.drawable.default_image;
    }

    @SuppressWarnings("unused")
    public Bitmap loadBitmap(Context context, final View imageViewOrAnimDrawable,
                                 final String url, final String cacheKey, final int resourceIdDefaultIcon) {
        mContext = context;
        // Unlike ImageLoader, this passes on the caller's resourceIdDefaultIcon instead of
        // bitmapResourceIdDef().
        return super.loadBitmap(imageViewOrAnimDrawable, url, cacheKey, resourceIdDefaultIcon);
    }

    @Override
    protected Bitmap loadBitmap(final View imageViewOrAnimDrawable,
                                final String url, final String cacheKey, final ProgressListener<BitmapProgress> progressListener,
                                final boolean isCompress, int targetWidth, int resourceIdDefaultIcon) {

        String pathImage = getOperateDir() + "/" + cacheKey;

        // 如果网络状态为2g/3g 不显示图片
        if (CommonUtils.is3g2g(mContext)) {
            boolean wifiOnly = SharedPreferencesUtil.getBoolean(mContext,
                    "k_2g3g_image_setting");// 仅在wifi状态下显示图片
            if (wifiOnly) {
                // 删除图片
                File imgFile = new File(pathImage);
                if (imgFile.exists()) {
                    imgFile.delete();
                }
            }
        }

        Bitmap bitmap = null;
        try {
            // Exceptions are printed and swallowed, and the method then returns null.
            bitmap = super.loadBitmap(imageViewOrAnimDrawable, url, cacheKey, progressListener, isCompress, targetWidth, resourceIdDefaultIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void setImageView(String pathOrResourceId, View imageViewOrAnimDrawable, Bitmap bitmap,int id) {
        // A null bitmap skips the parent call entirely, so the view is left as it was.
        if (bitmap != null) {
            Bitmap displayBitmap = bitmap;
            int screenWidth = AppHelper.getScreenWidth(mContext);
            int bitmapWidth = bitmap.getWidth();
            // Rescales only when the widths differ. With a 1080 screen and a 540-wide bitmap the
            // factor is 2.0, so a 540x300 image becomes 1080x600.
            if (screenWidth != bitmapWidth) {
                displayBitmap = zoomIn(bitmap, screenWidth);
                bitmapWidth = displayBitmap.getWidth();
                int height = displayBitmap.getHeight();
                System.out.println("height" + height);
                System.out.println("bitmapWidth:" + bitmapWidth);
            }
            // Passes the rescaled bitmap, or the original one when it already matches the screen
            // width.
            super.setImageView(pathOrResourceId, imageViewOrAnimDrawable, displayBitmap,id);
        }
    }

    /**
     * 将图片缩放到与屏幕宽度一样
     */
    private Bitmap zoomIn(Bitmap bmp, int screenWidth) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        Matrix matrix = null;
        Bitmap displayBitmap = null;

        if (screenWidth > bmpWidth) {
            // The factor is screen width over bitmap width, applied to both axes so the aspect
            // ratio is kept, with filtering turned on.
            float s = (float) screenWidth / bmpWidth;// 把图片扩大到等于屏幕宽度
            matrix = new Matrix();
            matrix.postScale(s, s); // 长和宽放大缩小的比例
            displayBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                    matrix, true);
        } else { // 屏幕比图片小，把图片缩小到屏幕宽度
            // Uses the same formula for shrinking, so a 1440-wide image on a 1080 screen gets
            // factor 0.75.
            float s = (float) screenWidth / bmpWidth;// 把图片缩小到等于屏幕宽度
            matrix = new Matrix();
            matrix.postScale(s, s); // 长和宽放大缩小的比例
            displayBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                    matrix, true);
        }
        return displayBitmap;
    }
}
