/*
 * Runs a background request to a URL and turns the JSON reply into an Article. The reply's
 * "content" object holds Base64 title, date and HTML body; these are decoded, and links that carry
 * a target attribute get a "newtab:" prefix. When a key is given, the article is also saved to the
 * local database on a separate thread. Any exception marks the response with status "-1", and the
 * request is released in every case.
 */
package com.obsalio.ring.task;

import android.content.Context;

import cn.dramerix.base.BaseTask;
import cn.dramerix.http.BaseResp;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.http.HttpRequest;
import cn.dramerix.tools.Base64Util;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.resp.ArticleResp;
import com.obsalio.ring.sqlite.model.Article;
import com.obsalio.ring.sqlite.service.ArticleService;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleTask extends BaseTask<Void, Void, ArticleResp> {
	private String url;
	/**
	 * Stored as the article's file value, and a non-empty key is also what turns on saving to the
	 * database.
	 */
	private String key;

	public ArticleTask(HttpCallBack<ArticleResp> iCall,
			Context context, String url, String key) {
		super(iCall, context);
		this.url = url;
		this.key = key;
	}

	@Override
	protected BaseResp doInBackground(Void... params) {
		HttpRequest request = new HttpRequest(ArticleResp.class);
		ArticleResp resp = new ArticleResp();
		try {
			// execute replaces the placeholder response, so the object created above only survives
			// when execute itself throws.
			resp = (ArticleResp) request.execute(url);
			if (resp.isSuccess()) {
				String result = resp.getHttpResult();
				if (!StringUtil.isEmpty(result)) {
					// The body must be an object whose "content" member is itself an object; any
					// other shape throws and ends in the catch with status "-1".
					JSONObject child = (JSONObject) new JSONObject(result)
							.get("content");

					Article article = new Article();
					// Each of the three fields must be present and Base64 encoded; a missing field
					// throws before anything is saved.
					String content = Base64Util.decode2String(child
							.getString("content"));
					String title = Base64Util.decode2String(child
							.getString("title"));
					String date = Base64Util.decode2String(child
							.getString("date"));
					article.setTitle(title);
					article.setDate(date);
					article.setContent(parseLinkHref(content));
					article.setFile(key);
					article.setIsOnline("true");
					// With an empty key the article is still returned to the caller but never
					// stored.
					if (!StringUtil.isEmpty(key)) {
						save2DB(article);
					}
					// The save thread may still be running with this same Article when the
					// response goes back to the caller.
					resp.setArticle(article);
				}
			}
		} catch (Exception e) {
			Log.e("请求详细页面异常！"+e);
			resp.setStatus("-1");
		}finally{
			request.release();
		}
		return resp;
	}
	
	/**
	 * Rewrites only anchors whose target attribute is non-empty, so <a target="_blank"
	 * href="p.html"> becomes href="newtab:p.html" and plain anchors stay as they are; empty input
	 * returns "".
	 */
	private static String parseLinkHref(String content) {
		if (!StringUtil.isEmpty(content)) {
			Document doc = Jsoup.parse(content);
			Elements elements = doc.select("a");
			for (Element element : elements) {
				String srcKey = element.attr("target");
				if (!StringUtil.isEmpty(srcKey)) {
					String hrefStr = element.attr("href");
					element.attr("href", "newtab:" + hrefStr);
				}
			}
			// Serializes the whole parsed document, including the html and body wrapper that Jsoup
			// adds around a fragment.
			return doc.toString();
		}
		return "";
	}

	/**
	 * Starts the save on its own thread and does not wait, so doInBackground returns before the
	 * row is written, and failures inside saveOrUpdate are not caught here.
	 */
	private void save2DB(final Article article) {
		new Thread() {
			@Override
			public void run() {
				ArticleService articleService;
				articleService = ArticleService.newInstance(mContext);
				articleService.saveOrUpdate(article);
			}
		}.start();
	}
}
