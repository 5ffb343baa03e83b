/*
 * Service over the shared MenuDao that lists all menus, removes one or all of them, and saves a
 * menu by checking for an existing file before choosing update or insert. Both the service and the
 * DAO are lazily created singletons.
 */
package com.obsalio.ring.sqlite.service;

import android.content.Context;

import cn.dramerix.tools.Log;

import com.obsalio.ring.sqlite.dao.MenuDao;
import com.obsalio.ring.sqlite.dao.impl.MenuDaoImpl;
import com.obsalio.ring.sqlite.model.Menu;

import java.util.List;

public class MenuService {

	private static MenuDao menuDao = null;
	private static MenuService menuService = null;
	
	private MenuService(Context context) {
		MenuService.menuDao = MenuDaoImpl.newInstance(context);
	}

	public static MenuService newInstance(Context context) {
		if (null == menuService) {
			menuService = new MenuService(context);
		}
		return menuService;
	}
	
	/**
	 * 查询所有的目录<br>
	 * select * from t_menu <br>
	 * @return
	 */
	public List<Menu> findAll() {
		return menuDao.find();
	}
	
	/**
	 * 保存或更新<br>
	 * @param menu
	 */
	public void saveOrUpdate(Menu menu) {
		if (menu == null) {
			Log.e("menu is null");
			return;
		}
		// An existing row with the same file leads to an update that reuses that row's id;
		// otherwise a new row is inserted. Unlike ArticleService.saveOrUpdate, this method is not
		// synchronized.
		if (isExist(menu)) {
			menuDao.update(menu);
		} else {
			menuDao.insert(menu);
		}
	}

	/**
	 * 判断是否存在此记录
	 * select * from t_menu where file = ?
	 * @param menu
	 * @return
	 */
	public boolean isExist(Menu menu){
		return menuDao.isExist(menu);
	}
	
	/**
	 * 删除记录<br>
	 * @param menu
	 */
	public void remove(Menu menu){
		if (menu == null) {
			Log.e("menu is null");
			return;
		}
		menuDao.delete(menu);
	}
	
	/**
	 * 删除所有记录
	 */
	public void removeAll(){
		menuDao.deleteAll();
	}
}
