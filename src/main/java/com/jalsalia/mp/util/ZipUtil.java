/*
 * Unpacks zip archives from app assets or file paths into a destination directory, optionally
 * decrypting the archive first. The public entry points unzipAsset and decryptAndUnzip either
 * stream the archive straight into unzipFromStream, or read it into memory and decrypt it with
 * AesCipher. In the second case they write the plain archive into the StoragePathUtils.getH5Dir()
 * directory and unzip that file through unzipFile. unzipFromStream wipes and recreates the
 * destination before extracting, and skips any entry whose canonical path falls outside it. I/O
 * errors during extraction are logged and rethrown, while failures writing or reading the
 * intermediate files are only logged.
 */
package com.jalsalia.mp.util;

import android.content.res.AssetManager;

import com.common.log.Logger;
import com.jalsalia.mp.app.MPApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ZipUtil {

    /**
     * 解压缩功能.
     * 将源文件中的zip文件解压到目标路径下
     * str目标路径
     * 是否覆盖旧文件
     */
    private static void unzipFromStream(InputStream inputStream, String desPath, boolean overrideOld) throws IOException {
        // Any existing destination is deleted first, so when the wipe succeeds the overrideOld
        // checks below only meet files and folders made earlier in this same extraction, such as a
        // parent created by mkdirs or a repeated entry name.
        File file = new File(desPath);
        if (file.exists()) deleteRecursively(file);
        file.mkdirs();
        ZipInputStream zais = null;
        try {
            zais = new ZipInputStream(inputStream);
            File baseDir = new File(desPath);
            ZipEntry zipEntry;
            String szName;
            // One 1 MiB buffer is reused for every entry.
            byte[] buffer = new byte[1024 * 1024];
            // getNextEntry positions the stream at the next entry's data and returns null after
            // the last one.
            while ((zipEntry = zais.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = zipEntry.getName();
                    //创建解压目录,若存在不重新创建
                    szName = desPath + File.separator + szName;
                    file = new File(szName);
                    // Entries that resolve outside desPath, such as a name "../x" giving
                    // desPath/../x, are skipped without error.
                    if (!isInsideDir(baseDir, file)) continue;
                    if (!overrideOld && file.exists()) continue;
                    file.mkdir();
                } else {
                    szName = zipEntry.getName();
                    //创建解压文件,若存在不重新创建
                    szName = desPath + File.separator + szName;
                    file = new File(szName);
                    if (!isInsideDir(baseDir, file)) continue;
                    if (!overrideOld && file.exists()) continue;
                    // Parents are created because a file entry may come before, or without, an
                    // entry for its own directory.
                    File fileTemp = file.getParentFile();
                    fileTemp.mkdirs();
                    file.createNewFile();
                    //将解压文件写入本地os
                    FileOutputStream fos = new FileOutputStream(file);
                    int len;
                    // read on a ZipInputStream returns -1 at the end of the current entry, which
                    // ends this loop without reading into the next entry.
                    while ((len = zais.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
            }
        } catch (IOException e) {
            Logger.error(e, "unzipFromStream");
            // 解压失败告知调用方
            throw e;
        } finally {
            // Both the zip stream and the caller's stream are closed here, so the caller must not
            // reuse inputStream; errors while closing are only logged.
            try {
                if (zais != null) {
                    zais.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.error(e, "unzipFromStream finally");
            }
        }
    }

    /**
     * 解压缩功能.
     * 将源文件中的zip文件解压到目标路径下
     * str目标路径
     * 是否覆盖旧文件
     */
    private static void unzipFile(String srcPath, String desPath, boolean overrideOld) throws IOException {
        // A missing source file throws FileNotFoundException here, before unzipFromStream runs, so
        // the destination is not wiped in that case; the opened stream is closed by
        // unzipFromStream.
        File file = new File(srcPath);
        InputStream inputStream = new FileInputStream(file);
        unzipFromStream(inputStream, desPath, overrideOld);
    }

    /**
     * 解压缩功能.
     * 将源文件中的zip文件解压到目标路径下
     * str目标路径
     * 是否覆盖旧文件
     */
    public static void unzipAsset(String assetFileName, String desPath, boolean needDecrypt, boolean overrideOld) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AssetManager assetManager = MPApplication.getInstance().getAssets();
        InputStream inputStream = assetManager.open(assetFileName);
        if (needDecrypt) {
            // The whole encrypted asset is held in memory because decryption works on a byte
            // array.
            byte[] bytes = readStreamToBytes(inputStream);
            decryptToFile(bytes, assetFileName);
            // Must match where decryptToFile wrote the plain archive: the getH5Dir() directory
            // plus assetFileName.
            String path = StoragePathUtils.getH5Dir() + File.separator + assetFileName;
            unzipFile(path, desPath, overrideOld);
        } else {
            unzipFromStream(inputStream, desPath, overrideOld);
        }
    }

    private static void decryptToFile(byte[] bytes, String fileName) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key bytes come from this string through the platform default charset.
        String keyString = "YOUR_AES_KEY_16B";
        byte[] decryptData = AesCipher.decrypt(bytes, keyString.getBytes());
        // The decrypted bytes replace any file of the same name in getH5Dir(); a write error is
        // only logged, so callers go on to open that path regardless.
        writeBytesToFile(decryptData, StoragePathUtils.getH5Dir(), fileName);
    }

    private static void writeBytesToFile(byte[] bytes, String dir, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            File dest = new File(dir);
            if (!dest.exists()) dest.mkdirs();
            // FileOutputStream truncates an existing file, so earlier content is replaced rather
            // than appended to.
            File file = new File(dir + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            Logger.error(e, "ZipUtil byte2File");
        } finally {
            // Closing bos flushes its buffer and closes fos as well; the later fos.close() then
            // has no effect.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    Logger.error(e1, "ZipUtil byte2File");
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    Logger.error(e1, "ZipUtil byte2File");
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The separator in the
     * prefix test keeps a sibling that shares the prefix out: with base /data/h5, /data/h5/a
     * passes but /data/h5x fails.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * 删除文件递归
     */
    private static boolean deleteRecursively(File file) {
        // A plain file or an empty directory is deleted directly; list() returns null when the
        // path is not a readable directory.
        if (file.isFile() || (file.list() != null && file.list().length == 0)) {
            return file.delete();
        }
        // Child results are ignored, so a child that stays behind makes the final delete fail and
        // the method return false.
        for (File f : file.listFiles()) {
            deleteRecursively(f);
        }
        // The emptied directory is renamed to its own path with the current milliseconds appended,
        // so .../h5 becomes .../h5 followed by digits, and that renamed copy is deleted; if
        // renaming fails it is deleted in place.
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (file.renameTo(to)) {
            return to.delete();
        } else {
            return file.delete();
        }
    }

    /**
     * Reads in 100-byte chunks until read reports no more data; the stream is left open for the
     * caller.
     */
    private static byte[] readStreamToBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int len;
        while ((len = is.read(buffer, 0, 100)) > 0) {
            baos.write(buffer, 0, len);
        }
        return baos.toByteArray();
    }

    /**
     * Returns null when the file cannot be opened or read, after logging; decryptAndUnzip passes
     * that value on as is.
     */
    private static byte[] readFileToBytes(String path) {
        byte[] buffer = null;
        try {
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (IOException e) {
            Logger.error(e, "ZipUtil file2Byte");
        }
        return buffer;
    }

    public static void decryptAndUnzip(String path, String desPath, boolean needDecrypt, boolean overrideOld) throws IOException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Decrypted data always goes to the same cache.zip in getH5Dir(), overwriting the result
        // of any earlier call, and path is redirected to it; without decryption the given path is
        // unzipped directly.
        if (needDecrypt) {
            // file -> bytes
            byte[] data = readFileToBytes(path);
            // decrypt data
            decryptToFile(data, "cache.zip");
            path = StoragePathUtils.getH5Dir() + File.separator + "cache.zip";
        }
        unzipFile(path, desPath, overrideOld);
    }
}
