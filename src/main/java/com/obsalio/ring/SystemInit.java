/*
 * Sets up shared state for a context: gets the MenuDataMgr and ArticleDataMgr singletons, creates
 * the menu and article-list SQLite services, then runs Config.system_init.
 */
package com.obsalio.ring;

import android.content.Context;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.datamgr.MenuDataMgr;
import com.obsalio.ring.sqlite.service.ArticleListService;
import com.obsalio.ring.sqlite.service.MenuService;

public class SystemInit {
	
	public static void init(Context context) {
		
		MenuDataMgr.getInstance();
		ArticleDataMgr.getInstance();
		
		MenuService.newInstance(context);
		ArticleListService.newInstance(context);
		
		Config.system_init(context);
	}
}
