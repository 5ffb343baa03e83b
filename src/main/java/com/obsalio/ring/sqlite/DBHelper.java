/*
 * SQLite helper that hands MyDBHelper the database file name, schema version 3 and the model
 * classes Menu, ArticleList and Article; each DAO below builds its own instance of it.
 */
package com.obsalio.ring.sqlite;

import android.content.Context;

import cn.dramerix.sqlite.util.MyDBHelper;

import com.obsalio.ring.sqlite.model.Article;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.sqlite.model.Menu;

public class DBHelper extends MyDBHelper {
	private static final String DBNAME = "rqq_v1.db";
	private static final int DBVERSION = 3;

	@SuppressWarnings("unchecked")
	private static final Class<?>[] clazz = {Menu.class, ArticleList.class, Article.class};

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}
}
