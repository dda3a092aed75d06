/*
 * Prepares photos for upload or storage. compressImageFile detects the format from the file's
 * first bytes with getType and passes GIFs through unchanged. Other formats are decoded, have
 * their EXIF rotation undone through readPictureDegree and rotateBitmap, and are then compressed
 * by compressBitmap. compressBitmap and saveBitmap share one loop that lowers quality in steps of
 * ten until the output fits FILE_MAX_SIZE. Failures are logged and become null or false instead of
 * exceptions.
 */
package com.synerel.mchat.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log

import com.synerel.mchat.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.MessageFormat

object ImageUtil {
    private const val WIDTH = 960
    private const val HEIGHT = 1280

    /**
     * 1048576 bytes is 1024 × 1024; the compression loops stop once the output is at or below this
     * size or once quality reaches 0, so the result can still be larger.
     */
    private const val FILE_MAX_SIZE = 1048576 // 图片最大size

    private val TAG = "ImageUtil"

    /**
     * Type codes returned by getType, which returns -1 for an unrecognised header;
     * compressImageFile compares its result against these codes.
     */
    var TYPE_GIF = 0
    var TYPE_JPG = 1
    var TYPE_PNG = 2
    var TYPE_BMP = 3
    var TYPE_TIF = 4
    /**
     * Maps the EXIF orientation tag to clockwise degrees; flipped, normal or missing orientations
     * and unreadable files all give 0, so the image is left as decoded.
     */
    private fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            LogUtil.e(TAG, "readPictureDegree error", e)
        }

        return degree
    }

    /**
     * Returns a rotated copy and recycles the input, so callers must use only the returned bitmap;
     * when the angle is 0, or the copy runs out of memory, the input itself comes back unrecycled.
     */
    private fun rotateBitmap(angle: Int, bitmap: Bitmap): Bitmap {
        // 旋转图片 动作
        if (angle == 0) {
            return bitmap
        }

        var returnBm: Bitmap? = null
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // 旋转图片 动作
        matrix.postRotate(angle.toFloat())
        try {
            // 创建新图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: OutOfMemoryError) {
            LogUtil.e(TAG, "OutOfMemoryError error", e)
        }

        if (returnBm == null) {
            returnBm = bitmap
        }
        // The identity check keeps the fallback case from recycling the bitmap that is about to be
        // returned.
        if (bitmap != returnBm) {
            bitmap.recycle()
        }
        return returnBm
    }

    /**
     * Returns lowercase hex with two characters per byte, or null for a null or empty array.
     */
    fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder()
        if (src == null || src.size <= 0) {
            return null
        }
        for (b in src) {
            // Masking removes sign extension: byte -1 becomes 255 and prints as ff, while byte 10
            // prints as a and is padded to 0a.
            val v = b.toInt() and 0xFF
            val hv = Integer.toHexString(v)
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    /**
     * 压缩并转化图片为base64字符串
     *
     * @param filePath 原图路径
     * @return base64字符串
     */
    fun compressAndBase64Image(filePath: String): String? {
        val data = compressImageFile(filePath) ?: return null
        return FileUtil.encodeBase64(data)
    }

    /**
     * 根据要求压缩图片大小
     *
     * @param bitmap  图片
     * @param format  压缩格式
     * @return 压缩后的字节数组 otherwise
     */
    fun compressBitmap(bitmap: Bitmap?, format: Bitmap.CompressFormat): ByteArray? {
        if (bitmap == null) {
            return null
        }
        val outStream = ByteArrayOutputStream()
        try {
            // Quality starts at 90 because it drops before the first compress, and the last try is
            // 0, so there are at most ten attempts; PNG ignores the quality value, so an oversized
            // PNG repeats the same encoding each time.
            var options = 100
            do {
                // 每次都清空
                outStream.reset()
                options -= 10
                bitmap.compress(format, options, outStream)
            } while (options > 0 && outStream.toByteArray().size > FILE_MAX_SIZE)
            return outStream.toByteArray()
        } catch (e: Exception) {
            LogUtil.e(TAG, "compressBitmap error", e)
        } finally {
            try {
                outStream.close()
            } catch (e: Exception) {
                LogUtil.e(TAG, "compressBitmap error", e)
            }

        }

        return null
    }

    /**
     * 压缩图片
     *
     * @param filePath 文件绝对路径
     * @return
     */
    fun compressImageFile(filePath: String): ByteArray? {
        // 文件的绝对路径
        val srcFile = File(filePath)
        // Returns null for a missing file, an unrecognised header, an undecodable image or a
        // failed compression; the result is the compressed bytes, not a written file.
        if (!srcFile.exists()) {
            return null
        }
        Log.i(
            TAG, MessageFormat.format("compressImage old file path={0} size={1}",
            filePath, srcFile.length())
        )
        val type = getType(FileUtil.fileTo100Bytes(srcFile))
        if (type == -1) {
            return null
        }
        var dataCompress: ByteArray? = null
        var bmTemp: Bitmap
        if (type == TYPE_GIF) {
            // gif不压缩
            dataCompress = FileUtil.file2Byte(srcFile)
        } else if (type == TYPE_PNG) {
            bmTemp = getBitmap(filePath) ?: return null
            // The pre-rotation bitmap is already recycled inside rotateBitmap when a copy was
            // made; only bmTemp is recycled here.
            bmTemp = rotateBitmap(readPictureDegree(filePath), bmTemp)
            dataCompress = compressBitmap(bmTemp, Bitmap.CompressFormat.PNG)
            // 回收资源
            if (!bmTemp.isRecycled) {
                bmTemp.recycle()
            }
        } else {
            // Every type other than GIF and PNG, including BMP and TIF, is re-encoded as JPEG
            // here.
            bmTemp = getBitmap(filePath) ?: return null
            bmTemp = rotateBitmap(readPictureDegree(filePath), bmTemp)
            dataCompress = compressBitmap(bmTemp, Bitmap.CompressFormat.JPEG)
            // 回收资源
            if (!bmTemp.isRecycled) {
                bmTemp.recycle()
            }
        }

        if (dataCompress != null) {
            Log.i(
                TAG,
                MessageFormat.format("compressImage new file path={0} size={1}",
                    filePath, dataCompress.size)
            )
        } else {
            Log.e(TAG, "compressImage error filePath" + filePath)
        }

        return dataCompress
    }

    // 获取图片原图不压缩，无法解码时为 null
    fun getBitmap(path: String): Bitmap? {
        val newOpts = BitmapFactory.Options()
        // 开始读入图片，此时把options.inJustDecodeBounds 设为false
        newOpts.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, newOpts)
    }

    /**
     * 从摄像头获取图片
     *
     * @param context 上下文
     * @return 照片文件
     */
    fun getPhotoFromCamera(context: Activity): File? {
        // Without mounted external storage, a toast is shown and null is returned without
        // launching anything.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val fileDir = File(FileUtil.getStorageDirectory(context.getApplicationContext()))
            fileDir.mkdirs()

            // 保存图片的文件名
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val significantFile = File(fileDir, fileName)

            var imageUri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentValues = ContentValues(1)
                contentValues.put(MediaStore.Images.Media.DATA, significantFile.absolutePath)
                imageUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            } else {
                imageUri = Uri.fromFile(significantFile)
            }

            // 启动camera activity
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)

            // Request code 1: the caller's onActivityResult must match it, and the returned File
            // holds the photo only after the camera reports success.
            context.startActivityForResult(intent, 1)

            return significantFile
        } else {
            ToastUtil.showShortToast(
                context,
                context.getString(R.string.mchat_sdcard_not_exist)
            )
            return null
        }
    }

    /**
     * 写入图片
     *
     * @param bmp
     * @param savePath
     */
    fun saveBitmap(bmp: Bitmap?, savePath: String, format: Bitmap.CompressFormat): Boolean {
        // Uses the same quality loop as compressBitmap and overwrites savePath; returns false for
        // a null bitmap, an empty path or any exception, which is swallowed without logging.
        if (bmp == null || TextUtils.isEmpty(savePath)) {
            return false
        }
        var rs = false
        val compressStream = ByteArrayOutputStream()
        var outputStream: FileOutputStream? = null
        try {
            var options = 100
            do {
                // 每次都清空
                compressStream.reset()
                options -= 10
                bmp.compress(format, options, compressStream)
            } while (options > 0 && compressStream.toByteArray().size > FILE_MAX_SIZE)

            outputStream = FileOutputStream(savePath, false)
            compressStream.writeTo(outputStream)
            compressStream.flush()
            rs = true
        } catch (e: Exception) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: Exception) {
                    // A failed close returns false from finally, which overrides rs and skips
                    // closing compressStream.
                    return false
                }

            }
            try {
                compressStream.close()
            } catch (e: Exception) {
                LogUtil.e(TAG, "saveBitmap error", e)
            }

        }
        return rs
    }

    /**
     * 按960*1280的最大尺寸缩放图片
     *
     * @param path 文件路径
     * @return
     */
    fun scaleImage(path: String): Bitmap {
        val options = BitmapFactory.Options()
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val outWidth = options.outWidth
        val outHeight = options.outHeight
        var rate = 1
        // Example: 2000×1300 gives wRate ceil(2.08)=3 and hRate ceil(1.02)=2, so rate is 3, which
        // the next step raises to 4 for a 500×325 result; 3000×4000 gives 4 directly.
        if (outWidth > WIDTH || outHeight > HEIGHT) {
            val wRate = Math.ceil((outWidth.toFloat() / WIDTH).toDouble()).toInt()
            val hRate = Math.ceil((outHeight.toFloat() / HEIGHT).toDouble()).toInt()
            rate = maxOf(wRate, hRate)
        }

        // Odd sample sizes above 1 are raised to the next even number; 1 stays 1, so images within
        // 960×1280 are decoded at full size.
        if (rate > 1 && rate % 2 != 0) {
            rate++
        }

        options.inJustDecodeBounds = false
        options.inSampleSize = rate
        val bitmap = BitmapFactory.decodeFile(path, options)
        LogUtil.i(
            TAG, MessageFormat.format("scaleImage from width={0} height={1} to width={2} height={3} ratio={4}",
            outWidth, outHeight, options.outWidth, options.outHeight, options.inSampleSize)
        )
        return bitmap
    }

    // 根据文件的前几个字节来判断文件类型
    fun getType(data: ByteArray): Int {
        // Copies the first four bytes, so data shorter than four bytes makes System.arraycopy
        // throw; the zero byte serves only as offset 0.
        val byte: Byte = 0
        val length: Int = 4
        val b = ByteArray(length)
        System.arraycopy(data, byte.toInt(), b, byte.toInt(), b.size)
        var type = -1
        // 大写转换
        val hexStr = bytesToHexString(b)!!.toUpperCase()
        when {
            hexStr.startsWith("FFD8FF") -> type = TYPE_JPG
            hexStr.startsWith("89504E47") -> type = TYPE_PNG
            hexStr.startsWith("47494638") -> type = TYPE_GIF
            hexStr.startsWith("49492A00") -> type = TYPE_TIF
            hexStr.startsWith("424D") -> type = TYPE_BMP
        }
        return type
    }
}
