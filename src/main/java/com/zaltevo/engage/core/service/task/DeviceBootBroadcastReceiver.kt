/*
 * A broadcast receiver that reacts to the system boot-completed broadcast by asking the
 * Koin-provided ServiceLifecycle to schedule the periodic work again. Other actions and a null
 * intent are only logged.
 */
package com.zaltevo.engage.core.service.task

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zaltevo.engage.core.repo.ServiceLifecycle
import com.zaltevo.engage.core.util.log.L
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class DeviceBootBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            try {
                if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                    L.d("Boot completed, starting the clean up task again")
                    val lifecycle: ServiceLifecycle = get()
                    lifecycle.schedulePeriodicWork(context)
                } else {
                    L.d("action is not correct, received ${intent.action}")
                }
            } catch (e: NullPointerException) {
                L.e(e)
            }
        } else {
            L.d("intent received and it is null")
        }
    }
}
