/*
 * fileToZip packs a list of files into one zip archive, and deleteDir empties the upload folder,
 * recursing into subfolders. The two welfare paths name single files in the app's files directory.
 */
package com.ralvotix.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.ralvotix.app.BaseApp;

/**
 * The fields are set when the class is first used, which is after BaseApp.onCreate.
 * APP_PATH is a working dir for the upload zips; the cache files live outside it.
 */
public class FileUtils {
	public static final String APP_PATH = BaseApp.getAppContext().getCacheDir()
			.getAbsolutePath() + "/upload/";
	public static final String WELFARE_EXCHANGE_LIST_PATH = BaseApp.getAppContext()
			.getFilesDir().getAbsolutePath() + "/welfare_exchange_list";
	public static final String WELFARE_MONEY_PATH = BaseApp.getAppContext()
			.getFilesDir().getAbsolutePath() + "/welfare_money";

	/**
	 * Writes dir/name.zip (creating dir) with one entry per file, named by the file's name.
	 * Returns false when a file cannot be read or the zip cannot be written.
	 */
	public static boolean fileToZip(List<String> files, String dir, String name) {
		new File(dir).mkdirs();
		ZipOutputStream zip = null;
		try {
			zip = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".zip")));
			byte[] buffer = new byte[8192];
			for (String path : files) {
				File file = new File(path);
				// Only the file name is kept, so two inputs with the same name in different
				// folders make putNextEntry throw a ZipException, caught below as an IOException.
				zip.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						zip.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
			// Closing writes the archive's central directory, without which the zip cannot be
			// read.
			zip.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e1) {
				}
			}
			// Whatever was written before the error stays on disk as a partial zip.
			return false;
		}
	}

	/**
	 * Deletes everything under APP_PATH (the upload zips), keeping APP_PATH itself.
	 */
	public static void deleteDir() {
		// listFiles returns null when APP_PATH is missing or not a folder; then there is nothing
		// to delete.
		File[] children = new File(APP_PATH).listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
	}

	private static void delete(File file) {
		// Children go first because a folder must be empty to be deleted; for a plain file
		// listFiles is null.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
