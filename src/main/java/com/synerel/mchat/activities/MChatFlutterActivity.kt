/*
 * Hosts a Flutter screen and acts as its native side. One method channel turns Flutter calls into
 * photo picking, camera capture, SQLite work through DatabaseOperator, routing, a proxy lookup and
 * UUIDs, while a second channel maps get, set and delete onto SharedPreferencesUtil. Answers go
 * back through each call's result or, for photos and errors, as events pushed through
 * EventChannelUtil, whose sink is stored when Flutter listens on the event channel. Photo requests
 * use request code 0 for the album and 1 for the camera, shared by doPermissionAction,
 * doAfterPermission and onActivityResult. On creation the intent's route is pushed once the first
 * frame is drawn, and the lifecycle methods keep MChatGlobal.flutterIsActive in step with the
 * screen.
 */
package com.synerel.mchat.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.synerel.mchat.MChatGlobal
import com.synerel.mchat.MChatManager
import com.synerel.mchat.R
import com.synerel.mchat.data.UpdateParam
import com.synerel.mchat.database.DatabaseOperator
import com.synerel.mchat.enums.ArkCacheEnum
import com.synerel.mchat.enums.FromFlutterEventEnum
import com.synerel.mchat.enums.ToFlutterEventEnum
import com.synerel.mchat.http.HttpRequestCallBack
import com.synerel.mchat.http.OkGoHttp
import com.synerel.mchat.utils.EventChannelUtil
import com.synerel.mchat.utils.GifSizeFilter
import com.synerel.mchat.utils.ImageUtil
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.NetworkUtil
import com.synerel.mchat.utils.SharedPreferencesUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterView
import java.io.File
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MChatFlutterActivity : BaseActivity() {
    private val name = "MChatFlutterActivity"
    /**
     * Camera target file, set when permission for request code 1 is granted and read back in
     * onActivityResult; it lives only in this instance's memory.
     */
    private var takePhotoFile: File? = null

    /**
     * Starts one coroutine per path, so several gallery picks are encoded concurrently and their
     * PHOTO events may reach Flutter in a different order from the selection.
     */
    private fun compressAndEncodeGallery(filePaths: List<String>) {
        for (filePath in filePaths) {
            compressAndEncodePhoto(filePath)
        }
    }


    /**
     * Compresses one image and sends it to Flutter as Base64 on GlobalScope, off the calling
     * thread and not bound to this activity's lifecycle. A null or blank encoding and a thrown
     * exception end the same way, with a toast plus an ERROR event naming the path; only a
     * non-blank string becomes a PHOTO event under the key image.
     */
    private fun compressAndEncodePhoto(filePath: String) {
        GlobalScope.launch {
            try {
                val encodeBase64: String? = ImageUtil.compressAndBase64Image(filePath)

                if (encodeBase64.isNullOrBlank()) {
                    showToast(getString(R.string.mchat_open_photo_error))
                    EventChannelUtil.pushToFlutter(
                        ToFlutterEventEnum.ERROR,
                        hashMapOf("description" to "打开图片出错$filePath")
                    )
                } else {
                    EventChannelUtil.pushToFlutter(
                        ToFlutterEventEnum.PHOTO,
                        hashMapOf("image" to encodeBase64)
                    )
                }
            } catch (e: Exception) {
                LogUtil.e("ContentValues", "copy file error file=$filePath", e)
                EventChannelUtil.pushToFlutter(
                    ToFlutterEventEnum.ERROR,
                    hashMapOf("description" to "打开图片出错$filePath")
                )
                showToast(getString(R.string.mchat_open_photo_error))
            }
        }
    }

    /**
     * Reads a positional argument from a Flutter call and gives null when the list is too short,
     * e.g. index 1 of ["SELECT 1"] is null because 1 >= size 1. The cast to the erased T is
     * unchecked, so a value of the wrong type passes here and only fails where the caller uses it.
     */
    private fun <T> getMethodArgument(arguments: List<Any>, index: Int): T? {
        return if (index >= arguments.size) null else arguments[index] as T
    }

    /**
     * Acts on a permission outcome by request code: 0 opens the Matisse album picker and 1 starts
     * the camera, the same codes the TAKE_PHOTO and OPEN_PICTURE_ALBUM handlers pass to
     * doPermissionAction. A refusal is handed to the base class unchanged.
     */
    override fun doAfterPermission(requestCode: Int, granted: Boolean) {
        if (granted) {
            when (requestCode) {
                0 -> {
                    // Allows up to nine counted selections; the GIF filter's size limit of 5 * K *
                    // K is 5,242,880 with Matisse's K of 1024. forResult(0) makes the picked paths
                    // come back to onActivityResult under request code 0.
                    Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)
                        .maxSelectable(9)
                        .maxOriginalSize(10)
                        .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                        .gridExpectedSize(
                            resources.getDimensionPixelSize(R.dimen.grid_expected_size)
                        )
                        .restrictOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        )
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .forResult(0)
                }

                1 -> {
                    //去相机拍照
                    takePhotoFile = ImageUtil.getPhotoFromCamera(this)
                }
            }
        } else {
            super.doAfterPermission(requestCode, false)
        }
    }

    /**
     * Code 0 carries Matisse paths and is read only when the intent is present and the result is
     * RESULT_OK. Code 1 relies on takePhotoFile and encodes it whenever that file exists, without
     * looking at resultCode. Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            //相册图片
            0 -> {
                intent?.let {
                    if (resultCode == Activity.RESULT_OK) {
                        val filePath = Matisse.obtainPathResult(it)
                        compressAndEncodeGallery(filePath)
                    }
                }
            }
            //相机拍照
            1 -> {
                if (takePhotoFile?.exists() == true)
                    takePhotoFile?.absolutePath?.let {
                        compressAndEncodePhoto(it)
                    }
            }
            else -> {}
        }
    }

    /**
     * Reports the fixed name field as this screen's name.
     */
    override fun getName() = name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)
        // flutterIsActive is true from creation and from each start, and false after stop or
        // destroy, so the TO_APP and LEAVE_APP events of this screen's own start and stop reach
        // Flutter.
        MChatGlobal.flutterIsActive = true
        //处理flutter端的方法调用
        MethodChannel(
            flutterView,
            "mchat.synerel.com/method"
        ).setMethodCallHandler { call, result ->
            LogUtil.i("收到消息：${call.method},${call.arguments}")
            // The photo branches answer nothing through result; their images arrive later as PHOTO
            // or ERROR events. FLUTTER_INIT_FINISH has an empty body so that it is matched instead
            // of falling to the else branch.
            when (call.method) {

                FromFlutterEventEnum.TAKE_PHOTO.methodName -> {
                    doPermissionAction(1)
                }

                FromFlutterEventEnum.OPEN_PICTURE_ALBUM.methodName -> doPermissionAction(0)

                FromFlutterEventEnum.DB_CREATE.methodName -> {
                    // Flutter may send one statement as a String or several as a list; a single
                    // one is wrapped, e.g. "CREATE TABLE a(x)" becomes a one-element list. A null
                    // argument returns from the handler before result is used.
                    val sqls = if (call.arguments is String) listOf(call.arguments<String>()) else call.arguments<List<String>>()
                    result.success(DatabaseOperator.createTables(sqls ?: return@setMethodCallHandler))
                }

                FromFlutterEventEnum.DB_REMOVE.methodName -> {
                    // Same String-or-list handling as DB_CREATE, applied to table names.
                    val tableNames = if (call.arguments is String) listOf(call.arguments<String>()) else call.arguments<List<String>>()
                    result.success(DatabaseOperator.dropTables(tableNames ?: return@setMethodCallHandler))
                }

                FromFlutterEventEnum.FLUTTER_INIT_FINISH.methodName -> {
                }

                FromFlutterEventEnum.EXECUTE_DML.methodName -> {
                    // Arguments are positional as [sql, params] and params may be absent, e.g.
                    // ["DELETE FROM t WHERE id = ?", [3]] gives the list [3] while ["DELETE FROM
                    // t"] gives null.
                    val arguments = call.arguments<List<Any>>()
                    val sql = getMethodArgument<String>(arguments, 0) ?: return@setMethodCallHandler
                    val list = getMethodArgument<List<Any>>(arguments, 1)

                    result.success(DatabaseOperator.execDML(sql, list))
                }

                FromFlutterEventEnum.BATCH_EXECUTE_DML.methodName -> {
                    // Position 0 holds the statements and is required; position 1, a list of value
                    // rows, may be absent and is then passed as null.
                    val arguments = call.arguments<List<Any>>()
                    val list = getMethodArgument<List<String>>(arguments, 0) ?: return@setMethodCallHandler
                    val tables = getMethodArgument<List<List<Any?>>>(arguments, 1)

                    result.success(DatabaseOperator.batchExecDML(list, tables))
                }

                FromFlutterEventEnum.EXECUTE_DQL.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val sql = getMethodArgument<String>(arguments, 0) ?: return@setMethodCallHandler
                    val list = getMethodArgument<List<Any>>(arguments, 1)

                    result.success(DatabaseOperator.execDQL(sql, list))
                }

                FromFlutterEventEnum.DB_INSERT.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val tableName = getMethodArgument<String>(arguments, 0)
                    val values = getMethodArgument<Map<String, Any?>>(arguments, 1)

                    // Both the table name and the value map must be present, otherwise nothing is
                    // executed.
                    if (tableName != null && values != null) {
                        result.success(DatabaseOperator.insertData(tableName, values))
                    }
                }

                FromFlutterEventEnum.DB_BATCH_INSERT.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val tableName = getMethodArgument<String>(arguments, 0)
                    val values = getMethodArgument<List<Map<String, Any?>>>(arguments, 1)

                    // Same presence rule as DB_INSERT, with a list of row maps instead of one map.
                    if (tableName != null && values != null) {
                        result.success(DatabaseOperator.batInsertData(tableName, values))

                    }
                }

                FromFlutterEventEnum.DB_UPDATE.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val tableName = getMethodArgument<String>(arguments, 0)
                    // The map must carry a String under conditions and a map under data, e.g.
                    // {"conditions": "id = 1", "data": {"name": "a"}}; a missing or wrongly typed
                    // conditions value makes its cast throw inside the handler.
                    val updateMap = getMethodArgument<HashMap<String, Any?>>(arguments, 1)

                    if (tableName != null && updateMap != null) {
                        val updateParam = UpdateParam()
                        updateParam.apply {
                            conditions = updateMap["conditions"] as String
                            data = updateMap["data"] as HashMap<String, Any?>
                        }
                        result.success(DatabaseOperator.updateData(tableName, updateParam))
                    }
                }

                FromFlutterEventEnum.DB_BATCH_UPDATE.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val tableName = getMethodArgument<String>(arguments, 0)
                    val updates = getMethodArgument<List<HashMap<String, Any?>>>(arguments, 1)

                    // A missing table name or a null or empty update list ends the handler here;
                    // otherwise each map is converted in order under the same conditions and data
                    // rules as DB_UPDATE.
                    if (tableName == null || updates.isNullOrEmpty()) return@setMethodCallHandler

                    val updateParamList = mutableListOf<UpdateParam>()
                    for (updateMap in updates) {
                        val updateParam = UpdateParam()
                        updateParam.apply {
                            conditions = updateMap["conditions"] as String
                            data = updateMap["data"] as HashMap<String, Any?>
                        }

                        updateParamList += updateParam
                    }
                    result.success(DatabaseOperator.batUpdateData(tableName, updateParamList))
                }

                FromFlutterEventEnum.DB_SELECT.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val tableName = getMethodArgument<String>(arguments, 0)
                    val fields = getMethodArgument<String>(arguments, 1)
                    val conditions = getMethodArgument<String>(arguments, 2)

                    // Only the table name is required; fields and conditions go through as null
                    // when absent.
                    if (tableName != null) {
                        result.success(DatabaseOperator.queryData(tableName, fields, conditions))
                    }
                }

                FromFlutterEventEnum.DB_DELETE.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val tableName = getMethodArgument<String>(arguments, 0)
                    val conditions = getMethodArgument<String>(arguments, 1)

                    // Deletion needs both the table name and a conditions string.
                    if (tableName != null && conditions != null) {
                        result.success(DatabaseOperator.deleteData(tableName, conditions))
                    }
                }

                FromFlutterEventEnum.BATCH_INSERT_OR_UPDATE.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    // Position 0 is a list of maps handed whole to batInsertOrUpdate; a missing
                    // list ends the handler.
                    val sqls = getMethodArgument<List<Map<String, Any?>>>(arguments, 0) ?: return@setMethodCallHandler

                    result.success(DatabaseOperator.batInsertOrUpdate(sqls))
                }

                FromFlutterEventEnum.OPEN_DB.methodName -> result.success(DatabaseOperator.openDB())

                FromFlutterEventEnum.CLOSE_DB.methodName -> result.success(DatabaseOperator.closeDB())

                FromFlutterEventEnum.ROUTE_TO.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val route = getMethodArgument<String>(arguments, 0)
                    val parameter = getMethodArgument<Map<String, Any?>>(arguments, 1)
                    // A missing route throws NullPointerException, and when MChatManager.router is
                    // null the navigation is skipped. This branch sends nothing back through
                    // result.
                    MChatManager.router?.gotoSDKOuterPage(
                        route ?: throw NullPointerException(),
                        parameter
                    )
                }

                // Finishing the activity leads to onStop and onDestroy, which clear
                // flutterIsActive.
                FromFlutterEventEnum.BACK_TO_NATIVE.methodName -> finish()

                FromFlutterEventEnum.GET_ADDRESS.methodName -> {
                    val isProxy = NetworkUtil.isWifiProxy(this)
                    // The request is made only behind a Wi-Fi proxy. Without one the answer is null;
                    // a failed request answers with an error.
                    if (isProxy) {
                        LogUtil.i("已开代理")
                        OkGoHttp.httpGet(
                            "https://api.example/proxyipandport", HashMap(),
                            object : HttpRequestCallBack {
                                override fun onStart() {
                                }

                                override fun onFinish() {
                                }

                                override fun onError(code: Int, errorMsg: String?) {
                                    result.error(code.toString(), errorMsg, null)
                                }

                                override fun onSuccess(data: String) {
                                    result.success(data)
                                }

                            })
                    } else {
                        LogUtil.i("没开代理，不请求proxyipandport")
                        result.success(null)
                    }
                }

                FromFlutterEventEnum.UUID.methodName -> {
                    // A random UUID in its 36-character text form of five hyphen-separated hex
                    // groups.
                    result.success(UUID.randomUUID().toString())
                }

                else -> {
                    // An unknown method name is reported twice: as an ERROR event carrying the
                    // name and as notImplemented on the call.
                    EventChannelUtil.pushToFlutter(
                        ToFlutterEventEnum.ERROR,
                        hashMapOf("description" to "接收到的方法名称不正确" + call.method),
                    )
                    result.notImplemented()
                }
            }
        }
        // Key-value storage for Flutter backed by SharedPreferencesUtil, with positional
        // arguments: [key, value] for set and [key] for get and delete. A method name outside
        // these three matches no branch.
        MethodChannel(
            flutterView,
            "ark/cache"
        ).setMethodCallHandler { call, result ->
            LogUtil.i("ark cache收到消息：${call.method},${call.arguments}")
            when (call.method) {

                ArkCacheEnum.SET.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val key = getMethodArgument<String>(arguments, 0)
                    val value = getMethodArgument<String>(arguments, 1)
                    // A value is stored only when both key and value are present.
                    if (key != null && value != null) {
                        SharedPreferencesUtil.instance.put(key, value)
                    }
                }

                ArkCacheEnum.GET.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val key = getMethodArgument<String>(arguments, 0)
                    // toString turns a missing key into the literal text null, so that key is
                    // looked up instead.
                    result.success(SharedPreferencesUtil.instance.getString(key.toString()))
                }

                ArkCacheEnum.DEL.methodName -> {
                    val arguments = call.arguments<List<Any>>()
                    val key = getMethodArgument<String>(arguments, 0)
                    // As with GET, a missing key becomes the text null.
                    SharedPreferencesUtil.instance.remove(key.toString())
                }
            }
        }

        // onListen stores the sink in EventChannelUtil.eventSink and onCancel sets it back to
        // null, so the shared sink exists only while Flutter is listening.
        EventChannel(flutterView, "mchat.synerel.com/event").setStreamHandler(object :
            EventChannel.StreamHandler {
            override fun onCancel(arguments: Any?) {
                LogUtil.i("ContentValues", "EventChannel.onCancel.eventSink:${EventChannelUtil.eventSink}")
                EventChannelUtil.eventSink = null
            }

            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                LogUtil.i("ContentValues", "EventChannel.onListen参数arguments:$arguments,events:$events")
                EventChannelUtil.eventSink = events
            }
        })

        // The start route comes from the intent extra flutterRoute; without it an error is logged
        // and no route is pushed.
        val route = intent.getStringExtra("flutterRoute")
        if (route != null) {
            flutterView.addFirstFrameListener(
                MChatFirstFrameworkListener(
                    flutterView,
                    route
                )
            )
        } else {
            LogUtil.e("route为空")
        }
    }

    /**
     * Pushes the start route once: on the first frame it appends the SDK and app versions, pushes
     * the result and removes itself.
     */
    class MChatFirstFrameworkListener(
        private val flutterView: FlutterView,
        private val route: String
    ) : FlutterView.FirstFrameListener {
        override fun onFirstFrame() {
            LogUtil.i(
                TAG,
                "flutter onFirstFrame,go to route:${route}&sdkVersion=${MChatGlobal.sdkVersion}&appVersion=${MChatGlobal.appVersion}"
            )
            // The versions are joined with &, so the route is expected to carry a query already,
            // e.g. /chat?id=5 becomes /chat?id=5&sdkVersion=S&appVersion=A.
            flutterView.pushRoute(
                "${route}&sdkVersion=${MChatGlobal.sdkVersion}&appVersion=${MChatGlobal.appVersion}"
            )
            // Removing the listener keeps later frames from pushing the route again.
            flutterView.removeFirstFrameListener(this)
        }

        companion object {
            private const val TAG = "MyFirstFrameworkListener"
        }
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy so the base teardown already sees Flutter as inactive.
        MChatGlobal.flutterIsActive = false
        super.onDestroy()
    }

    override fun onStart() {
        MChatGlobal.flutterIsActive = true
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        MChatGlobal.flutterIsActive = false
    }
}
