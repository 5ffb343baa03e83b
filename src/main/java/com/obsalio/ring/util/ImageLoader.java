/*
 * Loads article images through ImageFactory, using the SD-card article picture directory, the
 * shared BitmapCacheMgr memory cache and a default placeholder drawable. The public Context
 * overload stores the Context in the inherited mContext before delegating. The overridden
 * loadBitmap relies on that field for its network and preference checks. On a 2G/3G connection
 * with the wifi-only image preference on, the file stored for the key is deleted before the parent
 * load runs.
 */
package com.obsalio.ring.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.dramerix.http.ProgressListener;
import cn.dramerix.http.entity.BitmapProgress;
import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.ImageFactory;
import cn.dramerix.tools.SharedPreferencesUtil;

import com.obsalio.ring.R;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.BitmapCacheMgr;

import java.io.File;

public class ImageLoader extends ImageFactory {

    /**
     * Created when the class loads, so getInstance normally returns this same object.
     */
    private static ImageLoader mInstance = new ImageLoader();

    public static ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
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
                                 final String url, final String cacheKey) {
        mContext = context;
        return super.loadBitmap(imageViewOrAnimDrawable, url, cacheKey, bitmapResourceIdDef());
    }

    @Override
    protected Bitmap loadBitmap(final View imageViewOrAnimDrawable,
                                final String url, final String cacheKey, final ProgressListener<BitmapProgress> progressListener,
                                final boolean isCompress, int targetWidth, int resourceIdDefaultIcon) {

        // Files are stored at the operate directory plus "/" and the key, so key abc.jpg maps to
        // the article picture directory followed by /abc.jpg.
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
        // Any exception from the parent load is printed and swallowed, so the caller gets null
        // rather than an exception.
        try {
            bitmap =  super.loadBitmap(imageViewOrAnimDrawable, url, cacheKey, progressListener, isCompress, targetWidth, resourceIdDefaultIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
