/*
 * Loads one article by key, serving the local SQLite copy when it may be used and otherwise
 * starting an ArticleTask that reports back here. Every path ends in call() or onNetWorkError(),
 * which hide the optional loading bar inside the caller's row view before passing on to icall.
 */
package com.obsalio.ring.bo;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import cn.dramerix.base.BaseBo;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.tools.CommonUtils;

import com.obsalio.ring.R;
import com.obsalio.ring.resp.ArticleResp;
import com.obsalio.ring.sqlite.model.Article;
import com.obsalio.ring.sqlite.service.ArticleService;
import com.obsalio.ring.task.ArticleTask;

public class ArticleBo extends BaseBo implements HttpCallBack<ArticleResp> {

    private String key;
    private String url;
    private HttpCallBack<ArticleResp> icall;
    private Article article;
    private View convertView;
    /**
     * Found inside the view passed to request(); it stays null when request() gets no view, so
     * showing and hiding the bar then do nothing.
     */
    View loadingBar;
    public ArticleBo(Activity activity,
                     HttpCallBack<ArticleResp> icall, String key) {
        super(activity);
        this.icall = icall;
        this.mActivity = activity;
        this.key = key;
    }

    public void setParams(String url) {
        this.url = url;
    }

    public void request() {
        request(null);
    }


    public void request(View convertView){
        // Kept so call() can stamp the response with it; a later request() replaces it, so the
        // response carries the view of the most recent request.
        this.convertView = convertView;

        if(this.convertView != null) {
            loadingBar = this.convertView.findViewById(R.id.loading_bar);
            showLoadingBar();
        }
        try {
            ArticleService service = ArticleService
                    .newInstance(mActivity);

            // Any exception here is swallowed, leaving article with its previous value, which is
            // null on the first request.
            article = service.findByKey(key);
        } catch (Exception e) {
        }
        if(CommonUtils.isNetConnectionAvailable(mActivity)){
            // With a network, a cached article is used only when its isOnline value is the string
            // "true"; any other value, or no local copy, starts a fresh download.
            if (article != null && "true".equals(article.getIsOnline())) {
                ArticleResp articleResp = new ArticleResp();
                articleResp.setStatus("0");
                articleResp.setConvertView(this.convertView);
                articleResp.setArticle(article);
                call(articleResp);
            } else {
                // The task reports back through call() in this class, so the bar is hidden before
                // icall sees the result.
                ArticleTask task = new ArticleTask(this, mActivity, url,
                        key);
                task.execute();
            }
        } else {
            // With no network and no local article, this is a network error.
            if(article != null){
                ArticleResp articleResp = new ArticleResp();
                articleResp.setStatus("0");
                articleResp.setConvertView(this.convertView);
                articleResp.setArticle(article);
                call(articleResp);
            } else {
                onNetWorkError();
            }
        }
    }

    public void hideLoadingBar() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void showLoadingBar() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void progress(Object... obj) {

    }

    @Override
    public void onNetWorkError() {
        hideLoadingBar();
        Toast.makeText(mActivity, mActivity.getString(R.string.network_error),
                Toast.LENGTH_SHORT).show();
        icall.onNetWorkError();
    }

    @Override
    public void call(ArticleResp object) {
		hideLoadingBar();
        article = object.getArticle();
		object.setConvertView(convertView);
        icall.call(object);
    }
}
