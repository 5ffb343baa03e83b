package com.obsalio.ring.sqlite.model;

import java.io.Serializable;

/**
 * One menu tab from the menu XML, stored in t_menu; file is the key of its content list.
 * icon and icon2 are the normal and focused icon urls, iconFile and icon2File their cached files.
 */
public class Menu implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String src;
	private String type;
	private String name;
	private String icon;
	private String iconFile;
	private String slogan;
	/**
	 * save2sqlite uses this file as both the list to parse and the parent name, so the top-level
	 * list entries carry it as parentFile.
	 */
	private String file;
	private String icon2;
	private String icon2File;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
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

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public String getIcon2File() {
		return icon2File;
	}

	public void setIcon2File(String icon2File) {
		this.icon2File = icon2File;
	}
}
