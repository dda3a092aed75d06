/*
 * Runs a background poll that decides when to open and close the PushModel connection. Every 2
 * seconds it reads ProcessLiveUtil.isAlive() and the "mchat.background" preference, and it
 * switches the connection when the pair of values changes. pushOpen records the last switch so
 * that open and close each run once per change. onCreate starts the poll as a coroutine Job and
 * onDestroy cancels it, so the loop lives only as long as the service.
 */
package com.synerel.mchat.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.synerel.mchat.model.PushModel
import com.synerel.mchat.utils.LogUtil
import com.synerel.mchat.utils.ProcessLiveUtil
import com.synerel.mchat.utils.SharedPreferencesUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MChatService : Service() {

    /**
     * Records whether open() was the last call made. The poll compares it with the current state
     * so it only calls open or close on a change, not on every tick.
     */
    var pushOpen = false

    /** The poll started in onCreate; onDestroy cancels it. */
    private var job: Job? = null

    /**
     * A null binder means clients cannot bind, so the service runs only when it is started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        LogUtil.i("MChatService.onCreate")
        super.onCreate()
        // Polls every 2 seconds for as long as the service runs.
        job = GlobalScope.launch {
            while (true) {
                delay(2000)
                val alive = ProcessLiveUtil.isAlive()
                val background = SharedPreferencesUtil.instance.getBoolean("mchat.background")
                LogUtil.i("alive:${alive},background:${background},pushOpen:${pushOpen}")

                // Open when the process is not alive or is in the background. For example,
                // alive=true and background=true gives open, and alive=false and background=false
                // also gives open. Close only when it is alive and in the foreground. Any other
                // combination leaves pushOpen as it is.
                if ((!alive || background) && !pushOpen) {
                    //进行长连接
                    PushModel.instance.open()
                    pushOpen = true
                } else if (alive && !background && pushOpen) {
                    PushModel.instance.close()
                    pushOpen = false
                }
            }
        }
    }

    override fun onDestroy() {
        LogUtil.i("MChatService.onDestroy")
        // delay is cancellable, so the loop ends at its next suspension.
        job?.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.i("MChatService.onStartCommand")
        // Uses the framework's default restart behaviour.
        return super.onStartCommand(intent, flags, startId)
    }
}
