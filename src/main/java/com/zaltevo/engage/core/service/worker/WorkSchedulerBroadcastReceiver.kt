/*
 * Receives the repeating alarm broadcasts and passes the job class name to
 * WorkerHelper.handleBroadcastedWork; a null context or intent ends the call.
 */
package com.zaltevo.engage.core.service.worker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zaltevo.engage.core.util.log.L

internal class WorkSchedulerBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == context || null == intent) {
            L.e("context or intent is null, must not be null")
            return
        }
        // The extra may be missing, in which case null is passed on unchanged.
        val className = intent.getStringExtra("work_scheduler_extra_class_name")
        WorkerHelper.handleBroadcastedWork(context, className)
    }
}
