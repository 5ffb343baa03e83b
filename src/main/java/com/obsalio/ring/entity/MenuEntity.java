package com.obsalio.ring.entity;

import com.obsalio.ring.sqlite.model.Menu;

import java.util.List;

/**
 * A parsed menu XML: the about page url, the title and the menu tabs in document order.
 */
public class MenuEntity {
	private String about;
	private String title;
	private List<Menu> menus;

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Menu> getMenus() {
		return menus;
	}

	/**
	 * The given list is stored as is, so later changes the caller makes to it show through here.
	 */
	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}
}
