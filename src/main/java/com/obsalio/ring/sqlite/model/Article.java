package com.obsalio.ring.sqlite.model;

/**
 * An article page, stored in t_article under its file key; isOnline is "true" when it was fetched
 * from the server rather than read from an offline package.
 */
public class Article {
	private int id;
	private String title;
	private String date;
	private String content;
	/**
	 * For offline pages, this is the page file name from the content list, extension included.
	 */
	private String file;
	/**
	 * Kept as text, so an unset value is null rather than false.
	 */
	private String isOnline;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
}
