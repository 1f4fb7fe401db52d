/*
 * Static file-system helpers that create missing directories and preallocate files of a chosen
 * length.
 */
package com.ralsadex.framework.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 创建目录，包括不存在的上级目录
     */
    public static void mkdir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 创建一个指定大小的空文件（预分配空间），上级目录不存在时一并创建
     */
    public static void createEmptyFile(String path, long size) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Mode rw creates the file when it is absent. setLength grows a shorter file or truncates
        // a longer one, so a 10 MB file with size 4096 ends up 4096 bytes.
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.setLength(size);
        } finally {
            raf.close();
        }
    }
}
