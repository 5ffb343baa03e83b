/*
 * Reads an XML document from a path, a File or an InputStream into a DOM, then passes its root
 * element to the subclass's traverse, which builds the list returned to the caller. Each overload
 * makes its own factory and builder, so calls share no state. Before the builder is made, external
 * general and parameter entities are turned off where the parser supports it. Any exception from
 * setup, parsing or traversal is logged and becomes an empty list instead of reaching the caller.
 */
package cn.dramerix.xml;

import cn.dramerix.tools.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 解析数据的抽象类
 * 
 */
public abstract class Parser
{
	/**
	 * Subclasses turn the root element into the result list; it runs inside each try, so its own
	 * exceptions also end as an empty list.
	 */
	protected abstract List<?> traverse(Element element) ;
	/**
	 * <pre>
	 * 解析数据方法
	 * path   xml文件路径 
	 * </pre>
	 * @return List
	 *     解析的出的数据，建议如果有使用的话此list最好强制转换，请写上注释，方便以后使用时期别的
	 */
	public List<?> parse(String path)
	{
		Document doc;
		List<?> list;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Features must be set before newDocumentBuilder, since the builder is configured from
			// the factory when it is created.
			disableExternalEntities(factory);

			DocumentBuilder builder = factory.newDocumentBuilder();

			// DocumentBuilder.parse(String) takes the string as a URI for the content, so a bare
			// path is resolved as a URI.
			doc = builder.parse(path);

			Element root = doc.getDocumentElement();

			list = traverse(root);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("解析xml异常，异常为：" + e);
			// Collections.emptyList is immutable, so a caller that adds to a failed result gets
			// UnsupportedOperationException.
			list = Collections.emptyList();
		}
		return list;
	}
	/**
	 * <pre>
	 * 解析数据方法
	 * file   xml文件 文件对象
	 * </pre>
	 * @return List
	 *     解析的出的数据，建议如果有使用的话此list最好强制转换，请写上注释，方便以后使用时期别的
	 */
	public List<?> parse(File file)
	{
		Document doc;
		List<?> list;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
			Element root = doc.getDocumentElement();
			list = traverse(root);
		}
		catch (Exception e)
		{
			// This overload only logs the exception; the path overload also prints the stack
			// trace.
			Log.e("解析xml异常，异常为：" + e);
			list = Collections.emptyList();
		}
		return list;
	}
	/**
	 * <pre>
	 * 解析数据方法
	 * stream xml数据输入流
	 * </pre>
	 * @return List
	 *     解析的出的数据，建议如果有使用的话此list最好强制转换，请写上注释，方便以后使用时期别的
	 */
	public List<?> parse(InputStream stream)
	{
		Document doc;
		List<?> list;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(stream);
			Element root = doc.getDocumentElement();
			list = traverse(root);
		}
		catch (Exception e)
		{
			Log.e("解析xml异常，异常为：" + e);
			list = Collections.emptyList();
		}
		return list;
	}

	/**
	 * 关闭外部实体解析，解析器不支持该设置时保持默认
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory)
	{
		try
		{
			// If the first feature is unsupported it throws, and the second is then never set.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// 解析器不支持时忽略
		}
	}

}
