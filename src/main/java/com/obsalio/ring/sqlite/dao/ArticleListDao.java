/*
 * Storage contract for ArticleList rows, keyed by file, plus a lookup of child rows by parent file
 * so entries can be listed like directory paths.
 */
package com.obsalio.ring.sqlite.dao;

import cn.dramerix.sqlite.dao.BaseDao;

import com.obsalio.ring.sqlite.model.ArticleList;

import java.util.List;

public interface ArticleListDao extends BaseDao<ArticleList> {
	boolean isExist(ArticleList articleList);

	void update(ArticleList articleList);

	void delete(ArticleList articleList);

	/**
	 * 根据parentKey查找记录,列出目录所有子路径
	 * @param parentKey
	 * @return
	 */
	List<ArticleList> findByParentKey(String parentKey);

	/**
	 * 根据key查找记录<br>
	 * @param key
	 * @return
	 */
	ArticleList findByKey(String key);
}
