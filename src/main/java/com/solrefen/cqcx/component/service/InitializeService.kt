/*
 * A started service that returns no binder. It logs once and stops itself at once;
 * START_NOT_STICKY keeps the system from restarting it after it is killed.
 */
package com.solrefen.cqcx.component.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.android.base.helper.Logger

class InitializeService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log("InitializeService", "started")
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, InitializeService::class.java))
        }
    }
}
