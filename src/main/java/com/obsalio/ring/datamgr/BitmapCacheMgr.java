/*
 * Provides one shared BitmapCache instance for the app through getInstance, created eagerly when
 * the class loads.
 */
package com.obsalio.ring.datamgr;

import cn.dramerix.tools.BitmapCache;

public class BitmapCacheMgr extends BitmapCache {

    private static BitmapCacheMgr mInstance = new BitmapCacheMgr();

    public static BitmapCacheMgr getInstance() {
        if (null == mInstance) {
            mInstance = new BitmapCacheMgr();
        }

        return mInstance;
    }
}
