/*
 * Carries a single MenuEntity, which is set and read through its getter and setter.
 */
package com.obsalio.ring.resp;

import cn.dramerix.http.BaseResp;

import com.obsalio.ring.entity.MenuEntity;

public class MenuResp extends BaseResp {
	private MenuEntity menu;

	public MenuEntity getMenu() {
		return menu;
	}

	public void setMenu(MenuEntity menu) {
		this.menu = menu;
	}
	
}
