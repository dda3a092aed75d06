/*
 * Maps each permission request code to the Android permissions it needs and a message resource.
 * getNeedPermission takes a permission array and returns only those still to be requested.
 */
package com.synerel.mchat.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import com.synerel.mchat.R
import com.synerel.mchat.data.PermissionData

object PermissionUtil {
    const val REQUEST_GALLERY = 0
    const val REQUEST_CAPTURE_CAMERA = 1
    const val REQUEST_SPEECH = 3
    const val REQUEST_PHONE_STATE = 4
    const val REQUEST_SAVE_PIC = 5

    /**
     * Keyed by the REQUEST_ constants, and each entry repeats its key as its request code. The
     * codes are not contiguous: 2 has no entry, so looking it up gives null.
     */
    val permissionData: Map<Int, PermissionData> = HashMap<Int, PermissionData>().apply {
        put(REQUEST_PHONE_STATE, PermissionData(REQUEST_PHONE_STATE, arrayOf(Manifest.permission.READ_PHONE_STATE), R.string.mchat_need_permission_phonestate))
        put(REQUEST_SPEECH, PermissionData(REQUEST_SPEECH, arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), R.string.mchat_need_permission_speech))
        put(REQUEST_GALLERY, PermissionData(REQUEST_GALLERY, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), R.string.mchat_need_permission_gallery))
        put(REQUEST_CAPTURE_CAMERA, PermissionData(REQUEST_CAPTURE_CAMERA, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), R.string.mchat_need_permission_camera))
        put(REQUEST_SAVE_PIC, PermissionData(REQUEST_SAVE_PIC, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), R.string.mchat_need_permission_savepic))
    }

    /**
     * Null or empty input gives an empty array. Otherwise input order is kept, and duplicates stay
     * duplicated.
     */
    fun getNeedPermission(checkPermissions: Array<String>?, context: Context): Array<String> {
        var waitPermission = ArrayList<String>()
        if (checkPermissions != null && checkPermissions.isNotEmpty()) {
            checkPermissions.forEach {
                // Runtime checks apply only when both the device API level and the app's target
                // SDK are at least M. Otherwise every permission counts as granted.
                var shouldCheck = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        Build.VERSION_CODES.M <= ActivityUtil.getTargetSdkVersion(context)) {
                    ActivityCompat.checkSelfPermission(context, it)
                } else {
                    PackageManager.PERMISSION_GRANTED
                }
                if (shouldCheck != PackageManager.PERMISSION_GRANTED) {
                    waitPermission.add(it)
                }
            }
        }
        return waitPermission.toTypedArray()
    }
}
