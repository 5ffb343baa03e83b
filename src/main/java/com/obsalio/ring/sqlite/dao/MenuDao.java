/*
 * Storage contract for Menu rows, keyed by the file value: existence check, update, delete and
 * lookup by key.
 */
package com.obsalio.ring.sqlite.dao;

import cn.dramerix.sqlite.dao.BaseDao;

import com.obsalio.ring.sqlite.model.Menu;

public interface MenuDao extends BaseDao<Menu> {
	boolean isExist(Menu menu);

	void update(Menu menu);

	void delete(Menu menu);

	Menu findByKey(String key);
}
