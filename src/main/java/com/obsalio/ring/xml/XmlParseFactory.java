/*
 * Maps a parser type code to a new parser instance.
 */
package com.obsalio.ring.xml;

import cn.dramerix.xml.Parser;

/**
 *该factory可通过传入指定的Parser类型创建不同parser实例 
 *
 */
public class XmlParseFactory {
	
	/**解析content xml文件的parser*/
	public static final int CONTENT_PARSER = 2;
	
	/**
	 * 创建parser的位置
	 * @param parserType 参数为调用者指定的parser类型
	 * @return 返回具体的parser
	 */
	@SuppressWarnings("rawtypes")
	public static Parser creator(int parserType){
		
		Parser parser = null;
		
		switch (parserType) {
			case CONTENT_PARSER:
				parser = new ContentParser();
				break;
			// Any code other than CONTENT_PARSER falls through here, and the method returns null.
			default:
				break;
		}
		return parser;
	}

}
