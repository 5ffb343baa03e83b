/*
 * Maps JSON text to an object of the given class with one shared Gson instance.
 */
package cn.dramerix.tools;

import com.google.gson.Gson;

/**
 * JSON 工具 (Gson)
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * JSON 转为对象
	 */
	public static <T> T toObject(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
