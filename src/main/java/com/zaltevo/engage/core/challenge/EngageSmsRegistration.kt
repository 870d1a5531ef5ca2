/*
 * Passes a code to the Engage API's finishRegistration, but only when EngageApp is initialized and
 * an API instance exists; otherwise the code is dropped.
 */
package com.zaltevo.engage.core.challenge

import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageServiceLocator
import com.zaltevo.engage.core.util.log.L

object EngageSmsRegistration {

    @JvmStatic
    fun completeWithCode(code: String) {
        L.v("completeWithCode")
        if (EngageApp.isInitialized()) {
            L.d("finishing challenge")
            EngageServiceLocator.getEngageApi()?.finishRegistration(code)
        }
    }
}
