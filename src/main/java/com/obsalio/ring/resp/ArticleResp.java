/*
 * Carries an Article together with a View, so whoever reads the response gets both the data and
 * the view stored with it.
 */
package com.obsalio.ring.resp;

import android.view.View;

import cn.dramerix.http.BaseResp;

import com.obsalio.ring.sqlite.model.Article;

public class ArticleResp extends BaseResp{
	private Article article;
	private View convertView;
	
	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public View getConvertView() {
		return convertView;
	}

	public void setConvertView(View convertView) {
		this.convertView = convertView;
	}
	
}
