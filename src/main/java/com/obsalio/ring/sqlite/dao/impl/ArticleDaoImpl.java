/*
 * Article DAO over table t_article, shared through a lazily created instance that has its own
 * DBHelper; every query here matches on the file column.
 */
package com.obsalio.ring.sqlite.dao.impl;

import android.content.Context;

import cn.dramerix.sqlite.dao.impl.BaseDaoImpl;
import cn.dramerix.tools.Log;

import com.obsalio.ring.sqlite.DBHelper;
import com.obsalio.ring.sqlite.dao.ArticleDao;
import com.obsalio.ring.sqlite.model.Article;

import java.util.List;

public class ArticleDaoImpl extends BaseDaoImpl<Article> implements ArticleDao {

	/**
	 * newInstance sets this shared instance, and the query methods call through it, so newInstance
	 * must run before any of them is used.
	 */
	private static ArticleDaoImpl articleDao = null;

	public ArticleDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	public static ArticleDaoImpl newInstance(Context context) {
		if (null == articleDao) {
			articleDao = new ArticleDaoImpl(context);
		}
		return articleDao;
	}

	@Override
	public boolean isExist(Article article) {
		String sql = "select * from t_article where file = ?";
		return articleDao.isExist(sql, new String[]{article.getFile()});
	}

	@Override
	public void delete(Article article) {
		String sql = "delete from t_article where file = ?";
		articleDao.execSql(sql, new String[]{article.getFile()});
	}

	@Override
	public Article findByKey(String key) {
		String sql = "select * from t_article where file = ?";
		List<Article> articleList = articleDao.rawQuery(sql, new String[]{key});
		// A null or empty result gives null; when several rows share a file, the first one
		// returned by the query wins.
		if (null != articleList && articleList.size() > 0) {
			return articleList.get(0);
		}
		return null;
	}

	@Override
	public void update(Article article) {
		if (null == article) {
			Log.e("Article is null");
			return;
		}
		Article entity = findByKey(article.getFile());
		// When a row with this file already exists, its id is copied onto the argument before the
		// base update; otherwise the argument keeps its own id.
		if (null != entity) {
			article.setId(entity.getId());
		}
		super.update(article);
	}

}
