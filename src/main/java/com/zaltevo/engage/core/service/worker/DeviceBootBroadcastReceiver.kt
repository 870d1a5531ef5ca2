/*
 * Re-schedules the clean and refresh tasks after the device finishes booting; other actions and a
 * null intent are only logged.
 */
package com.zaltevo.engage.core.service.worker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zaltevo.engage.core.util.log.L

internal class DeviceBootBroadcastReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent?) {
        try {
            if (null == intent) {
                L.d("intent received and it is null")
                return
            }
            // Only ACTION_BOOT_COMPLETED triggers scheduling, because alarms are cleared on reboot
            // and jobs not marked persisted are dropped.
            if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                L.d("Boot completed, starting the clean up task again")
                WorkerHelper.scheduleCleanAndRefreshTasks(context)
            } else {
                L.d("action is not correct, received ${intent.action}")
            }
        } catch (e: NullPointerException) {
            // Only a NullPointerException is caught here; other exceptions reach the system.
            L.e(e)
        }
    }

}
