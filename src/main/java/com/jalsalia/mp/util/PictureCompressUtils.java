/*
 * Compresses a picture to JPEG in an "upload" folder under external storage and returns a new
 * PictureItem for the result. The input item is not modified.
 */
package com.jalsalia.mp.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.bean.PictureItem;

import java.io.File;

public class PictureCompressUtils {
    /**
     * Synchronized, so only one compression runs at a time across callers.
     */
    public synchronized static PictureItem compressPicture(PictureItem item) {
        //压缩图片
        File oriFile = new File(item.getPath());
        File cacheDir = new File(Environment.getExternalStorageDirectory(), MPApplication.getInstance().getPackageName() + File.separator + "upload");
        File compressedFile = new image.compress.lib.ImageCompressor.CompressorBuilder(MPApplication.getInstance())
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(cacheDir.getAbsolutePath())
                .build().compressToFile(oriFile);
        String compressedFileName = compressedFile.getName();
        // The suffix keeps its dot, so "abc.jpg" gives ".jpg" and the file is renamed to the
        // current milliseconds, e.g. "12345.jpg".
        String fileSuffix = compressedFileName.substring(compressedFileName.lastIndexOf("."));
        File newFile = new File(cacheDir, String.valueOf(System.currentTimeMillis()) + fileSuffix);
        compressedFile.renameTo(newFile);

        //压缩后的图
        PictureItem itemCompressed = new PictureItem();
        itemCompressed.setPath(newFile.getAbsolutePath());
        itemCompressed.setName(newFile.getName());
        itemCompressed.setSize(newFile.length());
        return itemCompressed;
    }
}
