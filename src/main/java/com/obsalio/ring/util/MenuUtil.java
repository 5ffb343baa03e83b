package com.obsalio.ring.util;

import android.content.Context;

import cn.dramerix.tools.SharedPreferencesUtil;

public class MenuUtil {

    // 获取about
    public static String getAbout(Context mContext) {
        return SharedPreferencesUtil.getValue(mContext, "k_sp_about");
    }

    // 保存about
    public static void saveAbout(Context mContext, String couTextNum) {
        SharedPreferencesUtil.setValue(mContext, "k_sp_about", couTextNum);
    }

}
