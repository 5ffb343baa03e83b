/*
 * Reads a menu XML stream into a MenuEntity. parse builds a DOM with external entities turned off
 * where the parser allows it, then traverse copies the root's about and title and makes one Menu
 * per direct child element from its attributes. Missing attributes leave the matching field unset.
 * Any failure is printed and logged, and parse then returns null.
 */
package com.obsalio.ring.xml;

import cn.dramerix.tools.Log;

import com.obsalio.ring.entity.MenuEntity;
import com.obsalio.ring.sqlite.model.Menu;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuParser{

	public MenuEntity parse(InputStream stream) {
		MenuEntity entity = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Turning off external general and parameter entities keeps the parser from pulling in
			// outside resources named in the document. If the factory rejects a feature, parsing
			// goes on with its defaults.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// the platform parser may not support these features
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(stream);
			Element root = document.getDocumentElement();
			entity = traverse(root);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("解析xml异常，异常为：" + ex);
		}

		return entity;
	}

	/**
	 * With a null root this returns a MenuEntity with no about, title or menus set, not null.
	 */
	protected MenuEntity traverse(Element root) {
		List<Menu> list = new ArrayList<Menu>();
		MenuEntity entity = new MenuEntity();
		if (root != null) {
			// hasAttribute keeps the setter from being called when the attribute is absent.
			if(root.hasAttribute("about")){
				String about = root.getAttribute("about");
				entity.setAbout(about);
			}
			if(root.hasAttribute("title")){
				String title = root.getAttribute("title");
				entity.setTitle(title);
			}			
			NodeList nodelist = root.getChildNodes();
			int length = nodelist.getLength();
			for(int i = 0;i < length;i++){
				Node node = nodelist.item(i);
				Menu menu = new Menu();
				NamedNodeMap nodes = node.getAttributes();
				// Non-element children such as whitespace text have null attributes and are
				// skipped, so only elements become menu entries, in document order.
				if(nodes != null){
					Node srcNode = nodes.getNamedItem("src");
					if(srcNode != null){
						menu.setSrc(srcNode.getNodeValue());
					}
					Node typeNode = nodes.getNamedItem("type");
					if(typeNode != null){
						menu.setType(typeNode.getNodeValue());
					}
					Node nameNode = nodes.getNamedItem("name");
					if(nameNode != null){
						menu.setName(nameNode.getNodeValue());
					}
					Node iconNode = nodes.getNamedItem("icon");
					if(iconNode != null){
						menu.setIcon(iconNode.getNodeValue());
					}
					Node iconFile = nodes.getNamedItem("icon_file");
					if(iconFile != null){
						menu.setIconFile(iconFile.getNodeValue());
					}
					Node slogan = nodes.getNamedItem("slogan");
					if(slogan != null){
						menu.setSlogan(slogan.getNodeValue());
					}
					Node file = nodes.getNamedItem("file");
					if (file != null) {
						menu.setFile(file.getNodeValue());
					}
					Node icon2 = nodes.getNamedItem("icon2");
					if (icon2 != null) {
						menu.setIcon2(icon2.getNodeValue());
					}
					Node icon2File = nodes.getNamedItem("icon2_file");
					if (icon2File != null) {
						menu.setIcon2File(icon2File.getNodeValue());
					}
					list.add(menu);
				}
			}
			entity.setMenus(list);
		}
			
		return entity;
	}

}
