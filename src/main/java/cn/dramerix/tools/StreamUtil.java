/*
 * Closes a stream without throwing: a null argument is skipped, and an IOException goes to Log.w.
 */
package cn.dramerix.tools;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public class StreamUtil {

	/**
	 * 关闭流，忽略 null 与异常
	 */
	public static void closeSilently(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.w("close failed: " + e);
			}
		}
	}
}
