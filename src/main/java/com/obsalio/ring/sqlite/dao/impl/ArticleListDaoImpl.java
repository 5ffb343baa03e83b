/*
 * ArticleList DAO over t_article_list, reached only through newInstance because the constructor is
 * private. Rows are found by their file column or, for a directory listing, by parentfile.
 */
package com.obsalio.ring.sqlite.dao.impl;

import android.content.Context;

import cn.dramerix.sqlite.dao.impl.BaseDaoImpl;
import cn.dramerix.tools.Log;

import com.obsalio.ring.sqlite.DBHelper;
import com.obsalio.ring.sqlite.dao.ArticleListDao;
import com.obsalio.ring.sqlite.model.ArticleList;

import java.util.List;

public class ArticleListDaoImpl extends BaseDaoImpl<ArticleList> implements
		ArticleListDao {

	/**
	 * Set lazily by newInstance, which keeps the first Context it is given; the query methods call
	 * through this field.
	 */
	private static ArticleListDaoImpl articleListDao = null;

	private ArticleListDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	public static ArticleListDaoImpl newInstance(Context context) {
		if (null == articleListDao) {
			articleListDao = new ArticleListDaoImpl(context);
		}
		return articleListDao;
	}

	@Override
	public boolean isExist(ArticleList articleList) {
		String sql = "select * from t_article_list where file = ?";
		return articleListDao.isExist(sql, new String[] { articleList
				.getFile() });
	}

	@Override
	public void delete(ArticleList articleList) {
		String sql = "delete from t_article_list where file = ?";
		articleListDao.execSql(sql, new String[] { articleList.getFile() });
	}

	@Override
	public List<ArticleList> findByParentKey(String parentKey) {
		String sql = "select * from t_article_list where parentfile = ?";
		// Returns the rows whose parentfile equals parentKey, which are the direct children of
		// that entry, in query order.
		return articleListDao.rawQuery(sql, new String[] { parentKey });
	}

	@Override
	public ArticleList findByKey(String key) {
		String sql = "select * from t_article_list where file = ?";
		List<ArticleList> list = articleListDao.rawQuery(sql,
				new String[] { key });
		// Null and empty results both map to null; only the first matching row is returned.
		if (null != list && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public void update(ArticleList articleList) {
		if (null == articleList) {
			Log.e("ArticleList object is null");
			return;
		}
		ArticleList entity = findByKey(articleList.getFile());
		// Copying the stored id means the entity passed to the base update carries the existing
		// row's id; if no row has this file, the argument's id is passed on unchanged.
		if (null != entity) {
			articleList.setId(entity.getId());
		}
		super.update(articleList);
	}
}
