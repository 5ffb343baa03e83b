/*
 * Starts a version check whose result goes straight to the caller's callback, never through this
 * object.
 */
package com.obsalio.ring.bo;

import android.app.Activity;

import cn.dramerix.base.BaseBo;
import cn.dramerix.http.HttpCallBack;

import com.obsalio.ring.resp.VersionResp;
import com.obsalio.ring.task.CheckVersionTask;

public class CheckVersionBo extends BaseBo {

    public static final String VERSION_UPDATE = "1";

    private HttpCallBack<VersionResp> icall;

    public CheckVersionBo(Activity activity, HttpCallBack<VersionResp> icall) {
        super(activity);
        this.icall = icall;
    }

    /**
     * Each call creates and executes a fresh CheckVersionTask.
     */
    public void checkVersion() {
        CheckVersionTask task = new CheckVersionTask(icall, mActivity);
        task.execute();
    }

}
