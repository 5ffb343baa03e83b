/*
 * Runs a RecordChannelTask that calls back into this object; only a successful response is acted
 * on, by logging it, while failures, progress and network errors pass silently.
 */
package com.obsalio.ring.bo;

import android.app.Activity;

import cn.dramerix.base.BaseBo;
import cn.dramerix.http.BaseResp;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.tools.Log;

import com.obsalio.ring.task.RecordChannelTask;

public class RecordBo extends BaseBo implements HttpCallBack<BaseResp>{

    public RecordBo(Activity activity){
        super(activity);
    }
    public void record(){
        // Each call starts a new task.
        RecordChannelTask task = new RecordChannelTask(this, mActivity);
        task.execute();
    }

    @Override
    public void call(BaseResp object) {
        if(object.isSuccess()){
            Log.i("Record channel successfully!");
        }
    }

    @Override
    public void progress(Object... obj) {

    }

    @Override
    public void onNetWorkError() {

    }
}
