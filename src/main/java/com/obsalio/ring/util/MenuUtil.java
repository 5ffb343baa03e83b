/*
 * Reads and writes the about text as a string preference stored under the key k_sp_about.
 */
package com.obsalio.ring.util;

import android.content.Context;

import cn.dramerix.tools.SharedPreferencesUtil;

public class MenuUtil {

    // 获取about
    public static String getAbout(Context context) {
        return SharedPreferencesUtil.getValue(context, "k_sp_about");
    }

    // 保存about
    public static void saveAbout(Context context, String about) {
        SharedPreferencesUtil.setValue(context, "k_sp_about", about);
    }

}
