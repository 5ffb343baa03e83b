/*
 * Holds the app's global settings as mutable statics: an API consumer key and redirect URL,
 * SD-card directories for logs, menu images, article pictures and offline packages, and server
 * endpoint URLs in the nested URL class. Each field starts with a built-in default, so it can be
 * read before setup. system_init then overwrites the fields once from string resources, and
 * initSuccess reports whether that has happened. Every directory field hangs off SDCARD_ROOT_DIR,
 * so each is derived from whichever root is current when it is assigned.
 */
package com.obsalio.ring.common;

import android.content.Context;

import cn.dramerix.tools.SdCardTool;

import com.obsalio.ring.R;

public class Config {

    /**
     * Guards system_init so resources are read only on the first call; later calls change nothing.
     */
    private static boolean init_success = false;

    public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static String REDIRECT_URL = "http://www.redirect.example";

    public static String SDCARD_ROOT_DIR = SdCardTool.getSdcardDir() + "/turnxm/";
    public static String SDCARD_LOG_DIR = SDCARD_ROOT_DIR + "/log/";
    public static String SDCARD_MENU_DIR = SDCARD_ROOT_DIR + "/image/menu/";
    public static String SDCARD_ARTICLE_PIC = SDCARD_ROOT_DIR + "/image/article/";
    public static String SDCARD_OFFLINE_PACKAGE = SDCARD_ROOT_DIR + "/offline/";
    public static String SDCARD_OFFLINE_ARTICLE_LIST_TEMP = SDCARD_ROOT_DIR + "/offline/temp/article_list/";
    public static String SDCARD_OFFLINE_ARTICLE_PAGE_TEMP = SDCARD_ROOT_DIR + "/offline/temp/article_page/";
    /**
     * These offline content names are fixed, and system_init leaves them as they are.
     */
    public static final String OFFLINE_RING_LIST = "ring_list";
    public static final String OFFLINE_RING_PIC = "ring_pic";
    public static final String OFFLINE_RING_PAGE = "ring_page";

    public static class URL {
        public static String URL_MENU_CONFIG = "http://menu.example/op/turnxiamen_index";

        public static String URL_NOTIFICATION = "http://connector.example/op/getpush?device=";
        public static String URL_RECORD_CHANNEL = "http://connector.example/op/softregister?";
        public static String URL_CHECK_UPDATE = "http://connector.example/op/softupdate?";
    }

    public static void system_init(Context context) {
        if (!init_success) {
            init_success = true;

            CONSUMER_KEY = context.getString(R.string.config_consumer_key);
            REDIRECT_URL = context.getString(R.string.config_redirect_url);

            // The root is rebuilt first because each directory below appends its resource suffix
            // to this new value rather than to the default root.
            SDCARD_ROOT_DIR = SdCardTool.getSdcardDir() + context.getString(R.string.config_sdcard_root_dir);
            SDCARD_LOG_DIR = SDCARD_ROOT_DIR + context.getString(R.string.config_sdcard_log_dir);
            SDCARD_MENU_DIR = SDCARD_ROOT_DIR + context.getString(R.string.config_sdcard_menu_dir);
            SDCARD_ARTICLE_PIC = SDCARD_ROOT_DIR + context.getString(R.string.config_sdcard_article_pic_dir);
            SDCARD_OFFLINE_PACKAGE = SDCARD_ROOT_DIR + context.getString(R.string.config_sdcard_offline_package);
            SDCARD_OFFLINE_ARTICLE_LIST_TEMP = SDCARD_ROOT_DIR
                    + context.getString(R.string.config_sdcard_offline_article_list_temp);
            SDCARD_OFFLINE_ARTICLE_PAGE_TEMP = SDCARD_ROOT_DIR
                    + context.getString(R.string.config_sdcard_offline_article_page_temp);

            // Endpoint URLs are replaced outright from resources and are not appended to any base.
            URL.URL_MENU_CONFIG = context.getString(R.string.url_menu_config);
            URL.URL_CHECK_UPDATE = context.getString(R.string.url_check_update);
            URL.URL_NOTIFICATION = context.getString(R.string.url_notification);
            URL.URL_RECORD_CHANNEL = context.getString(R.string.url_record_channel);
        }
    }

    public static boolean initSuccess() {
        return init_success;
    }
}
