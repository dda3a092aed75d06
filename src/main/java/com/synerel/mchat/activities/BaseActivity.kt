/*
 * Base for the module's Flutter-hosting activities: it logs lifecycle steps under a name each
 * subclass supplies, runs a runtime-permission flow keyed by request code, and plays an enter
 * animation after each launch. A caller starts with doPermissionAction. Either the system result
 * comes back through onRequestPermissionsResult, or nothing is missing and doAfterPermission runs
 * at once with granted true. Subclasses override doAfterPermission to act on the outcome; the
 * default reacts only to a denial, by offering the app's settings screen.
 */
package com.synerel.mchat.activities

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.synerel.mchat.R
import com.synerel.mchat.data.PermissionData
import com.synerel.mchat.enums.ToFlutterEventEnum
import com.synerel.mchat.utils.ActivityUtil
import com.synerel.mchat.utils.EventChannelUtil
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.PermissionUtil
import com.synerel.mchat.utils.ToastUtil

import io.flutter.app.FlutterActivity

abstract class BaseActivity : FlutterActivity() {
    /**
     * Read once when the activity is constructed, then looked up by request code at every step of
     * the permission flow.
     */
    private val permissionData = PermissionUtil.permissionData

    abstract fun getName(): String

    override fun onResume() {
        LogUtil.i(getName(), "onResume")
        super.onResume()
    }

    override fun onRestart() {
        LogUtil.i(getName(), "onRestart")
        super.onRestart()
    }

    override fun onStop() {
        LogUtil.i(getName(), "onStop")
        super.onStop()
    }

    override fun onStart() {
        LogUtil.i(getName(), "onStart")
        super.onStart()
    }

    override fun onDestroy() {
        LogUtil.i(getName(), "onDestroy")
        super.onDestroy()
    }

    protected fun showToast(msg: String) {
        // Posted to the UI thread so it can be called from background callbacks.
        runOnUiThread {
            ToastUtil.showShortToast(applicationContext, msg)
        }
    }

    /**
     * Returns true only when a system request was sent, so the outcome arrives later in
     * onRequestPermissionsResult. With an empty table or nothing missing, it calls
     * doAfterPermission(requestCode, true) directly.
     */
    fun doPermissionAction(requestCode: Int): Boolean {
        if (!permissionData.isEmpty()) {
            val permissionInfo: PermissionData? = permissionData[requestCode]
            val needPermissions = PermissionUtil.getNeedPermission(permissionInfo?.needPermissions, this)
            if (needPermissions.size != 0) {
                ActivityCompat.requestPermissions(this, needPermissions, requestCode)
                return true
            }
        }
        doAfterPermission(requestCode, true)
        return false
    }

    private fun goToSetting(msg: Int) {
        AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(R.string.mchat_confirm) { _, _ ->
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }
                .setNegativeButton(R.string.mchat_cancel) { _, _ -> }
                .create().show()
    }

    // 执行权限操作，如果拒绝，去提醒用户去设置
    open fun doAfterPermission(requestCode: Int, granted: Boolean) {
        if (!granted) {
            val permissionInfo: PermissionData? = permissionData[requestCode]
            if (permissionInfo != null) {
                goToSetting(permissionInfo.toSettingString)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (permissionData.isEmpty()) return

        // An unknown request code gives an empty array, so no events are sent and
        // doAfterPermission receives true.
        val needPermissions: Array<String> = permissionData[requestCode]?.needPermissions ?: arrayOf()


        // 未在本次结果中出现的权限按其当前状态计(请求被打断时结果为空)
        val result = HashMap<String, Int>()
        // For example, if CAMERA and WRITE_EXTERNAL_STORAGE are needed and only CAMERA appears in
        // the result, WRITE_EXTERNAL_STORAGE keeps its checkSelfPermission value.
        needPermissions.forEach { result[it] = ContextCompat.checkSelfPermission(this, it) }
        for (i in permissions.indices) {
            result[permissions[i]] = grantResults[i]
        }

        var finallyResult: Boolean = true
        needPermissions.forEach {
            // 0 is PackageManager.PERMISSION_GRANTED. One denied permission fails the whole
            // request, but events are still sent for every listed permission.
            val res = result[it] == 0
            if (!res) {
                finallyResult = false
            }
            val permission: String? = when (it) {
                android.Manifest.permission.CAMERA -> {
                    "camera"
                }
                // Both storage permissions map to the same name, so needing both sends two storage
                // events, each with its own flag.
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                    "storage"
                }
                else -> null
            }
            permission?.let {
                EventChannelUtil.pushToFlutter(ToFlutterEventEnum.CHECK_PERMISSION, hashMapOf("permission" to it, "flag" to res))
            }
        }

        doAfterPermission(requestCode, finallyResult)
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Runs after the launch, so every start from this class gets the enter animation,
        // including the settings screen opened by goToSetting.
        ActivityUtil.enterAnim(this)
        LogUtil.i("启动flutter activity")
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        ActivityUtil.enterAnim(this)
    }
}
