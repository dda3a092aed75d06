/*
 * Measures the attachment directory recursively and, once it reaches the threshold, empties it and
 * deletes all download records so the database matches the emptied folder. clearCacheIfLarge
 * drives the flow: getDirSize sums file lengths, then deleteChildren removes the contents
 * depth-first while keeping the top directory itself.
 */
package com.jalsalia.mp.cache;

import com.orhanobut.logger.Logger;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.db.AttachmentDao;
import com.jalsalia.mp.util.StoragePathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CacheCleaner {

    /**
     * 取得目录文件大小
     */
    public static long getDirSize(File dir) throws IOException {
        // Adds each plain file's length at this level plus the recursive total of every
        // subdirectory.
        long dirSize = 0;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                dirSize += getDirSize(file);
            } else {
                dirSize += file.length();
            }
        }
        return dirSize;
    }

    public static void clearCacheIfLarge() {
        File cacheDir = new File(StoragePathUtils.getAttachmentDir());
        long size = 0;
        try {
            // A failure is only logged and size stays 0, so nothing is deleted on error.
            size = getDirSize(cacheDir);
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }
        // 超过100M，清空缓存文件
        if (size >= 104857600L) {
            deleteChildren(cacheDir);
            // 同时删除下载记录
            AttachmentDao.getInstance(MPApplication.getInstance()).deleteAll();
        }
    }

    /**
     * 取得文件大小
     */
    public static long getFileSize(File f) throws IOException {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            try {
                // A missing file returns 0; the stream is closed in finally even if available()
                // throws.
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            // Children are emptied first because File.delete fails on a directory that still has
            // contents.
            deleteChildren(file);
            file.delete();
        }
    }

}
