/*
 * Helpers for external storage: mount state, root path, recursive delete and total size of a
 * directory tree, and copying a stream into a file.
 */
package cn.dramerix.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD 卡工具
 */
public class SdCardTool {

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return SD 卡根目录绝对路径，不以 / 结尾
	 */
	public static String getSdcardDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void deleteAll(String dir) {
		// listFiles returns null for a missing path or a plain file, which leaves nothing to
		// delete.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	private static void delete(File file) {
		// Children go first because File.delete fails on a non-empty directory.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	/**
	 * @return 目录 (或文件) 的总字节数，不存在为 0
	 */
	public static long getSize(String dir) {
		return size(new File(dir));
	}

	private static long size(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			// A null listing means either a file, whose length counts, or a missing path, which
			// counts 0.
			return file.isFile() ? file.length() : 0L;
		}
		long total = 0L;
		for (File f : files) {
			total += size(f);
		}
		return total;
	}

	/**
	 * 把流写入 dir/name (按需创建目录)，写完关闭两端
	 */
	public static void write(InputStream in, String dir, String name) {
		OutputStream out = null;
		try {
			File file = new File(dir, name);
			// Creates any missing directories; dir itself becomes the parent.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			// Failures are logged, not thrown, so callers learn of them only from the file.
			Log.e("write file failed: " + dir + name, e);
		} finally {
			// The caller's input stream is closed too and cannot be read afterwards.
			StreamUtil.closeSilently(in);
			StreamUtil.closeSilently(out);
		}
	}
}
