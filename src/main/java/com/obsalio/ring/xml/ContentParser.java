/*
 * Turns a parsed DOM tree into one ContentEntity whose title, about and slogan come from the root
 * element's attributes, and whose item list holds one ArticleList per direct child that carries
 * attributes. Each recognised attribute is copied with its matching setter; absent ones are
 * skipped, so those fields keep whatever default the entity has. A null root yields an empty list,
 * and otherwise the returned list holds exactly one entry.
 */
package com.obsalio.ring.xml;

import cn.dramerix.xml.Parser;

import com.obsalio.ring.entity.ContentEntity;
import com.obsalio.ring.sqlite.model.ArticleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentParser extends Parser{
	
	@Override
	protected List<?> traverse(Element root) {
		List<ContentEntity> contentlist = new ArrayList<ContentEntity>();
		List<ArticleList> list = new ArrayList<ArticleList>();
		if (root != null) {
			ContentEntity contentEntity = new ContentEntity();
			NamedNodeMap rootNamedNodeMap = root.getAttributes();
			if (rootNamedNodeMap != null) {
				Node rootTitleNode = rootNamedNodeMap.getNamedItem("title");
				if (rootTitleNode != null) {
					contentEntity.setTitle(rootTitleNode.getNodeValue());
				}
				Node rootAboutNode = rootNamedNodeMap.getNamedItem("about");
				if (rootAboutNode != null) {
					contentEntity.setAbout(rootAboutNode.getNodeValue());
				}
				Node rootSloganNode = rootNamedNodeMap.getNamedItem("slogan");
				if (rootSloganNode != null) {
					contentEntity.setSlogan(rootSloganNode.getNodeValue());
				}
			}
			// Only direct children are read; grandchildren are never visited.
			NodeList nodelist = root.getChildNodes();
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node node = nodelist.item(i);
				ArticleList entity = new ArticleList();
				NamedNodeMap namedNodeMap = node.getAttributes();
				// Text and comment nodes, such as the whitespace between tags, have null
				// attributes in DOM and are skipped. So for <content><item id="a"/> <item
				// id="b"/></content>, three children yield two ArticleList entries. An element
				// with no attributes still gets an empty map and is added with every field unset.
				if (namedNodeMap != null) {
					Node idNode = namedNodeMap.getNamedItem("id");
					if (idNode != null) {
						entity.setIdName(idNode.getNodeValue());
					}
					Node srcNode = namedNodeMap.getNamedItem("src");
					if (srcNode != null) {
						entity.setSrc(srcNode.getNodeValue());
					}
					Node sharelinkNode = namedNodeMap.getNamedItem("sharelink");
					if (sharelinkNode != null) {
						entity.setSharelink(sharelinkNode.getNodeValue());
					}
					Node shareheadNode = namedNodeMap.getNamedItem("sharehead");
					if (shareheadNode != null) {
						entity.setSharehead(shareheadNode.getNodeValue());
					}					
					Node summaryNode = namedNodeMap.getNamedItem("summary");
					if (summaryNode != null) {
						entity.setSummary(summaryNode.getNodeValue());
					}
					Node typeNode = namedNodeMap.getNamedItem("type");
					if (typeNode != null) {
						entity.setType(typeNode.getNodeValue());
					}
					Node nameNode = namedNodeMap.getNamedItem("name");
					if (nameNode != null) {
						entity.setName(nameNode.getNodeValue());
					}
					Node groupNode = namedNodeMap.getNamedItem("group");
					if (groupNode != null) {
						entity.setGroup(groupNode.getNodeValue());
					}
					Node dateNode = namedNodeMap.getNamedItem("date");
					if (dateNode != null) {
						entity.setDate(dateNode.getNodeValue());
					}
					Node iconNode = namedNodeMap.getNamedItem("icon");
					if (iconNode != null) {
						entity.setIcon(iconNode.getNodeValue());
					}
					Node iconFileNode = namedNodeMap.getNamedItem("icon_file");
					if (iconFileNode != null) {
						entity.setIconFile(iconFileNode.getNodeValue());
					}
					Node fileNode = namedNodeMap.getNamedItem("file");
					if (fileNode != null) {
						entity.setFile(fileNode.getNodeValue());
					}
					// A child's title attribute goes to its own ArticleList and is independent of
					// the root title read above.
					Node titleNode = namedNodeMap.getNamedItem("title");
					if (titleNode != null) {
						entity.setTitle(titleNode.getNodeValue());
					}
					list.add(entity);
				}
			}
			contentEntity.setItemList(list);
			contentlist.add(contentEntity);
		} else {
			// Collections.emptyList is immutable, so callers must not add to the result in the
			// null-root case.
			contentlist = Collections.emptyList();
		}
		return contentlist;
	}

}
