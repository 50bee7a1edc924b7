/*
 * Empties the app's internal cache directory, deleting files and subfolders depth first while the
 * directory itself stays.
 */
package cn.torrofen.actapp.tools;

import android.content.Context;

import java.io.File;

/**
 * 缓存清理
 *
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)，缓存目录本身保留
	 */
	public void cleaninternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Recurses first because File.delete fails on a non-empty directory.
				deleteContents(f);
			}
			f.delete();
		}
	}
}
