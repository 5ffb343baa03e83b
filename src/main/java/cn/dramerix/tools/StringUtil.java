package cn.dramerix.tools;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * @return null 或只含空白时为 true
	 */
	public static boolean isEmpty(String str) {
		// trim() drops every character up to U+0020, so a string of only tabs or newlines also
		// counts as empty.
		return str == null || str.trim().length() == 0;
	}
}
