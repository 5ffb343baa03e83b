/*
 * Wipes locally stored data in four steps: temporary offline-download files, menu icons, the
 * SD-card article picture directory, and the article database.
 */
package com.obsalio.ring.util;

import android.content.Context;

import cn.dramerix.tools.SdCardTool;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.datamgr.MenuDataMgr;
import com.obsalio.ring.offline.OfflineDownloadManager;

/**
 * 清理数据
 *
 */
public class ClearUtil {

    /**
     * The steps run in a fixed sequence, and a step that throws stops the ones after it.
     */
    public static void clearCache(Context context) {
        //clear temp
        OfflineDownloadManager.getInstance().clearTemp();
        //clear icon
        MenuDataMgr.getInstance().deleteMenuIcon();
        //清空图片
        SdCardTool.deleteAll(Config.SDCARD_ARTICLE_PIC);
        //清空数据库
        ArticleDataMgr.getInstance().clearSqliteData(context);
    }

}
