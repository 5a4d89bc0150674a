/*
 * Recursive delete and a stream copy helper, used by the HTTP and upload code.
 */
package cn.com.pelrara.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileOperation {

	/**
	 * 删除文件或目录(连同其中所有内容)
	 * @return 删除后是否已不存在
	 */
	public static boolean deleteFile(String path) {
		return delete(new File(path));
	}

	/**
	 * Children go first so each directory is empty before it is deleted; listFiles is null for a
	 * plain file, which skips the loop.
	 */
	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * 把输入流的内容全部写入输出流
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}
}
