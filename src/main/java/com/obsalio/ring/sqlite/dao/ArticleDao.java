/*
 * Storage contract for Article rows, keyed by the file value: existence check, update, delete and
 * lookup by key.
 */
package com.obsalio.ring.sqlite.dao;

import cn.dramerix.sqlite.dao.BaseDao;

import com.obsalio.ring.sqlite.model.Article;

public interface ArticleDao extends BaseDao<Article> {
	boolean isExist(Article article);

	void update(Article article);

	void delete(Article article);

	Article findByKey(String key);
}
