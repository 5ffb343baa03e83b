/*
 * Holds one parsed content document: the root's text fields plus its list entries, set and read
 * through plain accessors with no checks. Every field stays null until its setter is called.
 */
package com.obsalio.ring.entity;

import com.obsalio.ring.sqlite.model.ArticleList;

import java.util.List;

/**
 * A parsed content XML: the root's title, about and slogan, and one ArticleList per item.
 */
public class ContentEntity {
	private String title;
	private String about;
	private String slogan;
	/**
	 * Stored as given, without a copy, so later changes to the caller's list show through
	 * getItemList.
	 */
	private List<ArticleList> itemList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public List<ArticleList> getItemList() {
		return itemList;
	}

	public void setItemList(List<ArticleList> itemList) {
		this.itemList = itemList;
	}
}
