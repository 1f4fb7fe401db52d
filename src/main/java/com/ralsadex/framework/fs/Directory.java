/*
 * Holds one entry of a DirectoryContext: its name under the root, the int key DirectoryManager
 * stores it under, and the retention time used for cleaning. DirectoryManager cleans a directory
 * only when that time is above zero.
 */
package com.ralsadex.framework.fs;

/**
 * 目录描述：名称（相对根目录，空串即根目录本身）、编号和过期时间
 */
public class Directory {

    private final String mName;
    private final int mType;
    private final long mExpiredTime;

    /**
     * @param name        相对根目录的名称，空串表示根目录
     * @param type        目录编号 (DirType.value())
     * @param expiredTime 文件保留时长（毫秒），0 表示永久保留
     */
    public Directory(String name, int type, long expiredTime) {
        mName = name;
        mType = type;
        mExpiredTime = expiredTime;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public long getExpiredTime() {
        return mExpiredTime;
    }
}
