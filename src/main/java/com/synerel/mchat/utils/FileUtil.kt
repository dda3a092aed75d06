/*
 * Copies image files after checking their header bytes, converts files and bytes to and from
 * Base64, reads whole files or their first 100 bytes, and picks a storage directory. copyImage
 * depends on fileTo100Bytes and ImageUtil to detect the type and then either copies the file or
 * re-encodes it. The readers log errors instead of throwing and return an empty array on failure.
 */
package com.synerel.mchat.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {
    private var TAG = "FileUtil"

    /**
     * Returns false only when the header is not a recognised image type. It returns true when
     * oldFile does not exist, even though nothing is written in that case.
     */
    @Throws(IOException::class)
    fun copyImage(oldFile: File, newFile: File): Boolean {

        if (oldFile.exists()) {
            Log.i(TAG, "copyImage old file size=" + oldFile.length())

            // Type detection needs only the leading bytes, so the whole file is not loaded.
            val byteArray = fileTo100Bytes(oldFile)
            val type = ImageUtil.getType(byteArray)

            if (type == -1) {//不是图片格式
                return false
            } else if (type == ImageUtil.TYPE_GIF) {//gif格式
                // GIF files are copied unchanged in 1024-byte chunks and skip scaleImage.
                val fis = FileInputStream(oldFile)
                val fos = FileOutputStream(newFile)
                val bytes = ByteArray(1024)
                var len: Int
                while (true) {
                    len = fis.read(bytes)
                    if (len == -1) {
                        break
                    }
                    fos.write(bytes, 0, len)
                }
                fis.close()
                fos.close()
            } else if (type == ImageUtil.TYPE_PNG) {//png格式
                // PNG files are scaled and saved again as PNG. recycle frees the bitmap's pixel
                // memory once it has been saved.
                val bitmap = ImageUtil.scaleImage(oldFile.absolutePath)
                ImageUtil.saveBitmap(bitmap, newFile.absolutePath, Bitmap.CompressFormat.PNG)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            } else {
                // Every other recognised type is written as JPEG.
                val bitmap = ImageUtil.scaleImage(oldFile.absolutePath)
                ImageUtil.saveBitmap(bitmap, newFile.absolutePath, Bitmap.CompressFormat.JPEG)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            Log.i(TAG, "copyImage new file size=" + newFile.length())
        }
        return true
    }

    /**
     * 将base64字符编码转换成文件保存
     */
    @Throws(IOException::class)
    fun decoderBase64File(base64Code: String, savePath: String) {
        // Bad Base64 input makes decode throw. The file at savePath is overwritten.
        val buffer = Base64.decode(base64Code, Base64.NO_WRAP)
        val out = FileOutputStream(savePath)
        out.write(buffer)
        out.close()
    }

    /**
     * 将字节数组编码成base64
     */
    fun encodeBase64(bytes: ByteArray): String {
        // NO_WRAP keeps line breaks out of the output.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * 将文件转换成base64字符串
     */
    fun encodeBase64File(file: File): String {
        // If file2Byte cannot read the file, it returns an empty array and there is nothing to
        // encode.
        return Base64.encodeToString(file2Byte(file), Base64.NO_WRAP)
    }

    /**
     * 将文件转换成byte数组
     */
    fun file2Byte(file: File): ByteArray {
        // Stays empty if any exception occurs while reading. The error is logged, not thrown.
        var resultByte = byteArrayOf()

        var fis: FileInputStream? = null
        var baos: ByteArrayOutputStream? = null
        try {
            fis = FileInputStream(file)
            baos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len = 0
            while (true) {
                // read returns -1 at end of file, and each chunk up to that point is appended.
                len = fis.read(buffer)
                if (len == -1) {
                    break
                }
                baos.write(buffer, 0, len)
            }
            resultByte = baos.toByteArray()
        } catch (e: Exception) {
            LogUtil.e(TAG, "file2Byte error name=${file.absolutePath}", e)
        } finally {
            try {
                fis!!.close()
                baos!!.close()
            } catch (e: Exception) {
                LogUtil.e(TAG, "file2Byte error name=${file.absolutePath}", e)
            }
        }

        return resultByte
    }

    /**
     * 读取文件的前100个字节
     */
    fun fileTo100Bytes(file: File): ByteArray {
        var resultByte = byteArrayOf()

        var fis: FileInputStream? = null
        var baos: ByteArrayOutputStream? = null
        try {
            fis = FileInputStream(file)
            baos = ByteArrayOutputStream()
            // A single read fills at most 100 bytes and may return fewer. For example, a 40-byte
            // file yields 40 bytes and an empty file yields an empty array.
            val buffer = ByteArray(100)
            val len = fis.read(buffer)
            if (len != -1) {
                baos.write(buffer, 0, len)
            }
            resultByte = baos.toByteArray()
        } catch (e: Exception) {
            LogUtil.e(TAG, "fileTo100Bytes error name=${file.absolutePath}", e)
        } finally {
            try {
                fis!!.close()
                baos!!.close()
            } catch (e: Exception) {
                LogUtil.e(TAG, "fileTo100Bytes error name=${file.absolutePath}", e)
            }
        }

        return resultByte
    }


    fun getStorageDirectory(context: Context): String {
        // If either listed throwable occurs, state is null, and the check below then falls back to
        // the internal path.
        var state: String?
        try {
            state = Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            state = null
        } catch (e: IncompatibleClassChangeError) {
            state = null
        }

        // permission was denied, the SD card was not present
        val permissionCheck = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
        var storageDirectory: String? = null

        // Both conditions are needed. If the card is mounted but the permission is denied, the
        // internal path is used.
        if (Environment.MEDIA_MOUNTED == state && permissionCheck == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            storageDirectory = (Environment.getExternalStorageDirectory().toString()
                    + "/Android/data/" + context.packageName + "/files")
        }

        if (storageDirectory == null) {
            // This fallback ends with "/" and the external path does not, so callers that join
            // paths must allow for both forms.
            storageDirectory = "/data/data/" + context.packageName + "/files/"
        }

        return storageDirectory
    }

}
