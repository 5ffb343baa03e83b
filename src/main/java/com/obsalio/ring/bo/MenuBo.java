/*
 * Fetches the menu configuration, stores it in MenuDataMgr both in memory and in SQLite, and
 * relays each callback to an optional listener; isRunning() and cancel() act on the most recent
 * task.
 */
package com.obsalio.ring.bo;

import android.app.Activity;
import android.os.AsyncTask;

import cn.dramerix.base.BaseBo;
import cn.dramerix.http.HttpCallBack;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.MenuDataMgr;
import com.obsalio.ring.entity.MenuEntity;
import com.obsalio.ring.resp.MenuResp;
import com.obsalio.ring.task.MenuTask;

public class MenuBo extends BaseBo implements HttpCallBack<MenuResp>{

    private MenuTask task;
    private HttpCallBack<MenuResp> iCall;

    public MenuBo(Activity activity, HttpCallBack<MenuResp> call){
        super(activity);
        iCall = call;
    }

    public void request(){
        task = new MenuTask(mActivity, this, Config.URL.URL_MENU_CONFIG);
        task.execute();
    }

    public boolean isRunning(){
        // False before the first request() and once that task has finished.
        return task != null && task.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    public void cancel(){
        if(task != null){
            // Passing true asks to interrupt the task's thread if it is already running.
            task.cancel(true);
        }
    }

    @Override
    public void call(MenuResp response) {
        if(response.isSuccess()){
            final MenuEntity entity = response.getMenu();
            // refresh runs even when the entity is null; only the SQLite save needs a non-null
            // entity.
            MenuDataMgr.getInstance().refresh(mActivity, entity);
            if(entity != null){
                MenuDataMgr.getInstance().
                saveDataSqlite(mActivity, entity.getMenus());
            }
        }
        // Forwarded whether or not the request succeeded.
        if(iCall != null){
            iCall.call(response);
        }
    }

    @Override
    public void progress(Object... obj) {
        if(iCall != null) {
            iCall.progress(obj);
        }
    }

    @Override
    public void onNetWorkError() {
        if(iCall != null) {
            iCall.onNetWorkError();
        }
    }
}
