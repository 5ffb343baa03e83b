package com.obsalio.ring.sqlite.service;

import android.content.Context;

import cn.dramerix.tools.Log;

import com.obsalio.ring.sqlite.dao.ArticleListDao;
import com.obsalio.ring.sqlite.dao.impl.ArticleListDaoImpl;
import com.obsalio.ring.sqlite.model.ArticleList;

import java.util.List;

/**
 * Single shared service; the DAO is stored in a static field when the first instance is built.
 */
public class ArticleListService {

	private static ArticleListDao articleListDao = null;
	private static ArticleListService articleListService = null;

	private ArticleListService(Context context) {
		ArticleListService.articleListDao = ArticleListDaoImpl.newInstance(context);
	}

	public static ArticleListService newInstance(Context context) {
		if (null == articleListService) {
			articleListService = new ArticleListService(context);
		}
		return articleListService;
	}

	/**
	 * 查询所有的文章、目录<br>
	 * select * from t_article_list <br>
	 * @return
	 */
	public List<ArticleList> findAll() {
		return articleListDao.find();
	}

	/**
	 * 根据parentFile查询子目录<br>
	 * select * from t_article_list where parentfile = ? <br>
	 * @param parentFile
	 * @return
	 */
	public List<ArticleList> findByParentKey(String parentFile) {
		return articleListDao.findByParentKey(parentFile);
	}

	/**
	 * 查询file字段,file字段要保证唯一性<br>
	 * select * from t_article_list where file = ?
	 * @param file
	 * @return
	 */
	public ArticleList findByKey(String file) {
		return articleListDao.findByKey(file);
	}

	/**
	 * 保存或更新<br>
	 * @param entity
	 */
	public synchronized void saveOrUpdate(ArticleList entity) {
		if (entity == null) {
			Log.e("ArticleList object is null");
			return;
		}

		// An entry counts as present when a row with the same file already exists; otherwise a new
		// row is inserted.
		if (isExist(entity)) {
			articleListDao.update(entity);
		} else {
			articleListDao.insert(entity);
		}
	}

	/**
	 * 判断表中是否存在记录<br>
	 * select * from t_article_list where file = ?<br>
	 * @param entity
	 * @return
	 */
	public synchronized boolean isExist(ArticleList entity) {
		return articleListDao.isExist(entity);
	}

	/**
	 * 删除记录
	 * @param entity
	 */
	public void remove(ArticleList entity) {
		if (entity == null) {
			Log.e("ArticleList object is null");
			return;
		}
		articleListDao.delete(entity);
	}
	
	/**
	 * 删除所有记录<br>
	 */
	public void removeAll() {
		articleListDao.deleteAll();
	}
}
