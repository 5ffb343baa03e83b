package com.obsalio.ring.sqlite.model;

import cn.dramerix.tools.StringUtil;

import java.util.Comparator;

/**
 * Orders entries by parentFile; entries with an empty parentFile come first, equal to each other.
 */
public class ComparatorArticleList implements Comparator<ArticleList> {
	@Override
	public int compare(ArticleList o1, ArticleList o2) {
		String p1 = o1.getParentFile();
		String p2 = o2.getParentFile();
		if (StringUtil.isEmpty(p2) || StringUtil.isEmpty(p1)) {
			return Boolean.compare(!StringUtil.isEmpty(p1), !StringUtil.isEmpty(p2));
		}
		return o1.getParentFile().compareTo(o2.getParentFile());
	}
}
