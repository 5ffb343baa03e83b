/*
 * Downloads a content list from a URL, caches its article items under fileKey and forwards every
 * response to the caller. request() shows the activity's progress bar and starts a GetContentTask
 * with this object as callback; call() hides the bar, refreshes ArticleDataMgr in memory at once,
 * writes SQLite on a background thread, then passes the response on.
 */
package com.obsalio.ring.bo;

import cn.dramerix.base.BaseBo;
import cn.dramerix.http.HttpCallBack;

import com.obsalio.ring.RingBaseActivity;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.entity.ContentEntity;
import com.obsalio.ring.resp.ContentResp;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.task.GetContentTask;

import java.util.List;

public class ContentBo extends BaseBo implements HttpCallBack<ContentResp> {
    private String url;
    /**
     * Typed as RingBaseActivity so the progress-bar methods can be called; it hides the inherited
     * field of the same name.
     */
    private RingBaseActivity mActivity;
    private HttpCallBack<ContentResp> icall;
    private String fileKey;

    public ContentBo(RingBaseActivity activity, String url, String fileKey, HttpCallBack<ContentResp> icall) {
        super(activity);
        this.icall = icall;
        this.url = url;
        this.mActivity = activity;
        this.fileKey =fileKey;
    }

    public void request() {
        mActivity.showProgressBar();
        GetContentTask task = new GetContentTask(this, url);
        task.execute();
    }

    @Override
    public void call(ContentResp object) {
        mActivity.hideProgressBar();
        if(object.isSuccess()){
            final ContentEntity entity = object.getmContentEntity();
            if(entity != null){
                final ArticleDataMgr articleMgr = ArticleDataMgr.getInstance();
                final List<ArticleList> list = entity.getItemList();
                // A null or empty list skips both the refresh and the save, so items cached
                // earlier stay.
                if(list != null && list.size() > 0) {
                    articleMgr.refresh(mActivity, fileKey, list);
                    // The in-memory refresh runs first on the calling thread, so icall already
                    // sees the new list; only the SQLite write goes to its own thread.
                    new Thread() {
                        @Override
                        public void run() {
                            articleMgr.saveDataSqlite(mActivity, fileKey, list);
                        }
                    }.start();
                }
            }

        }
        if (icall != null) {
            icall.call(object);
        }
    }

    @Override
    public void progress(Object... obj) {
        if (icall != null) {
            icall.progress(obj);
        }
    }

    @Override
    public void onNetWorkError() {
        if (icall != null) {
            icall.onNetWorkError();
        }
    }
    
}
