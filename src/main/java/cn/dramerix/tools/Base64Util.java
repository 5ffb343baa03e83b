package cn.dramerix.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 工具
 */
public class Base64Util {

	/**
	 * Base64 解码为 UTF-8 字符串，null 返回 null
	 */
	public static String decode2String(String str) {
		if (str == null) {
			return null;
		}
		// Malformed input throws IllegalArgumentException rather than returning null.
		return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
