/*
 * Service over the shared ArticleDaoImpl singleton. saveOrUpdate chooses between update and insert
 * by checking whether a row with the article's file exists; the other methods forward to the DAO,
 * with null guards on the writes.
 */
package com.obsalio.ring.sqlite.service;

import android.content.Context;

import cn.dramerix.tools.Log;

import com.obsalio.ring.sqlite.dao.impl.ArticleDaoImpl;
import com.obsalio.ring.sqlite.model.Article;

public class ArticleService {

	private static ArticleDaoImpl articleDao = null;
	private static ArticleService articleService = null;
	
	private ArticleService(Context context) {
		ArticleService.articleDao = ArticleDaoImpl.newInstance(context);
	}

	public static ArticleService newInstance(Context context) {
		if (null == articleService) {
			articleService = new ArticleService(context);
		}
		return articleService;
	}
	
	/**
	 * 是否存在记录<br>
	 * @param article
	 * @return
	 */
	public boolean isExist(Article article) {
		return articleDao.isExist(article);
	}

	/**
	 * 根据条件进行查询<br>
	 * @param key
	 * @return
	 */
	public Article findByKey(String key) {
		return articleDao.findByKey(key);
	}

	/**
	 * 保存或更新数据<br>
	 * @param article
	 */
	public synchronized void saveOrUpdate(Article article) {
		if (null == article) {
			Log.e("article is null");
			return;
		}
		// Because the method is synchronized on the service, this check and the write cannot
		// interleave with another saveOrUpdate call, though isExist and remove are not
		// synchronized.
		if (isExist(article)) {
			articleDao.update(article);
		} else {
			articleDao.insert(article);
		}
	}	

	/**
	 * 删除记录<br>
	 * @param article
	 */
	public void remove(Article article){
		if (null == article) {
			Log.e("article is null");
			return;
		}
		articleDao.delete(article);
	}	

	/**
	 * 删除所有记录<br>
	 */
	public void removeAll(){
		articleDao.deleteAll();
	}
}
