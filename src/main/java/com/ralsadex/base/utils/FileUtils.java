/*
 * Adds helpers for paths, sizes, file types and block reads on top of the framework FileUtils; the
 * name helpers work on the text after the last '/', so they serve URLs as well as file paths.
 */
package com.ralsadex.base.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

/**
 * 文件工具；目录创建、预分配等见framework.util.FileUtils
 */
public class FileUtils extends com.ralsadex.framework.util.FileUtils {

	/**
	 * Lowercase and without the dot, matching what getFileType returns; isImage compares them
	 * exactly.
	 */
	private static final String[] IMAGE_TYPES = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	/**
	 * uri对应的本地文件路径：file://直接取路径，content://从媒体库查询
	 */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Stays null when the query gives no cursor or no row.
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}

	public static boolean checkFilePathExists(String path) {
		return !StringUtils.isEmpty(path) && new File(path).exists();
	}

	/** 文件大小，字节 */
	public static float getFileSize(String path) {
		// File.length gives 0 for a missing file, so both size methods return 0 then.
		return new File(path).length();
	}

	public static long getFileLength(String path) {
		return new File(path).length();
	}

	/**
	 * 文件类型：小写扩展名（不含"."），没有扩展名返回""
	 */
	public static String getFileType(String path) {
		String name = getFileName(path);
		// Example: "/a/b.JPG" gives the name "b.JPG", a dot at 1 and "jpg"; "/a/.bashrc" gives
		// "bashrc", while getPathName keeps ".bashrc".
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static boolean isImage(String type) {
		// Case-sensitive, and null simply returns false.
		return Arrays.asList(IMAGE_TYPES).contains(type);
	}

	/**
	 * 路径或url的最后一段，如 http://host/a/b.jpg 返回 b.jpg
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// With no '/', lastIndexOf gives -1 and the whole string is kept; a trailing '/' gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 不含扩展名的文件名，如 /a/b.jpg 返回 b
	 */
	public static String getPathName(String path) {
		String name = getFileName(path);
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// dot <= 0 keeps names that have no dot or start with one.
		return dot <= 0 ? name : name.substring(0, dot);
	}

	/**
	 * 从offset开始读取最多size字节，文件末尾不足size时返回实际读到的字节
	 */
	public static byte[] getBlock(long offset, File file, int size) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long left = raf.length() - offset;
			// An offset at or past the end returns null rather than an empty array.
			if (left <= 0) {
				return null;
			}
			// Example: a 100-byte file with offset 96 and size 10 gives left = 4 and a 4-byte
			// block, which readFully fills exactly.
			byte[] block = new byte[(int) Math.min(size, left)];
			raf.seek(offset);
			raf.readFully(block);
			return block;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (raf != null) {
				try {
					// Close failures are ignored, so a block already read is still returned.
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
