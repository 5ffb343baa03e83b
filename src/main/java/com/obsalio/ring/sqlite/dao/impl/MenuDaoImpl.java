/*
 * Menu DAO over t_menu with a private constructor and a lazily created shared instance that is
 * exposed only as MenuDao; lookups, deletes and updates all key on the file column.
 */
package com.obsalio.ring.sqlite.dao.impl;

import android.content.Context;

import cn.dramerix.sqlite.dao.impl.BaseDaoImpl;
import cn.dramerix.tools.Log;

import com.obsalio.ring.sqlite.DBHelper;
import com.obsalio.ring.sqlite.dao.MenuDao;
import com.obsalio.ring.sqlite.model.Menu;

import java.util.List;

public class MenuDaoImpl extends BaseDaoImpl<Menu> implements MenuDao {

	private static MenuDaoImpl menuDao = null;

	private MenuDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * The first call builds the instance with its own DBHelper; later calls return that same
	 * instance and ignore their Context.
	 */
	public static MenuDao newInstance(Context context) {
		if (null == menuDao) {
			menuDao = new MenuDaoImpl(context);
		}
		return menuDao;
	}

	@Override
	public boolean isExist(Menu menu) {
		String sql = "select * from t_menu where file = ?";
		return menuDao.isExist(sql, new String[]{menu.getFile()});
	}

	@Override
	public void delete(Menu menu) {
		String sql = "delete from t_menu where file = ?";
		menuDao.execSql(sql, new String[]{menu.getFile()});
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
	}

	@Override
	public Menu findByKey(String key) {
		String sql = "select * from t_menu where file = ?";
		List<Menu> menuList = rawQuery(sql, new String[]{key});
		// Returns the first row for this file, or null when the query gives null or no rows.
		if (null != menuList && menuList.size() > 0) {
			return menuList.get(0);
		}
		return null;
	}

	@Override
	public void update(Menu entity) {
		if (null == entity) {
			Log.e("Menu object is null");
			return;
		}
		Menu stored = findByKey(entity.getFile());
		// A stored row with the same file lends its id to entity before the base update; otherwise
		// entity keeps its own id.
		if (null != stored) {
			entity.setId(stored.getId());
		}
		super.update(entity);
	}
}
