/*
 * A record of one content-list entry, with one plain field per attribute and no logic of its own.
 * Implementing Serializable lets an instance be written into an Intent or Bundle extra, field by
 * field. All String fields are null and id is 0 until their setters run.
 */
package com.obsalio.ring.sqlite.model;

import java.io.Serializable;

/**
 * One entry of a content list, stored in t_article_list; parentFile is the file key of the list
 * that holds it, idName the id attribute of the XML element (id is the row id).
 */
public class ArticleList implements Serializable {
	/**
	 * Kept fixed so instances serialized earlier still read back. Changing this value makes old
	 * serialized forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The table row id, separate from idName. It defaults to 0 for an entry not yet stored.
	 */
	private int id;
	private String idName;
	private String src;
	private String sharelink;
	private String sharehead;
	private String summary;
	private String type;
	private String name;
	private String group;
	private String date;
	private String icon;
	private String iconFile;
	/**
	 * The key that names this entry's article page. In ArticleReaderTest the third entry of the
	 * News list has file news_3.html, and the article stored for the second is found by
	 * news_2.html.
	 */
	private String file;
	private String title;
	private String parentFile;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getSharelink() {
		return sharelink;
	}

	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}

	public String getSharehead() {
		return sharehead;
	}

	public void setSharehead(String sharehead) {
		this.sharehead = sharehead;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconFile() {
		return iconFile;
	}

	public void setIconFile(String iconFile) {
		this.iconFile = iconFile;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentFile() {
		return parentFile;
	}

	public void setParentFile(String parentFile) {
		this.parentFile = parentFile;
	}
}
