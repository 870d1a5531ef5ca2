/*
 * Runs a one-time migration when no version code is stored yet. If an endpoint is saved and the
 * 255 flag is unset, a non-US production or staging endpoint is copied into the debug config with
 * PIN verification. The other known endpoints finish without that change. Finishing sets the
 * handled flag and stores version code 291, so later calls skip the whole check.
 */
package com.zaltevo.engage.android.util

import android.content.Context

import com.zaltevo.engage.android.services.Prefs
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.util.log.L

object UpgradeHandler {
    private const val PIN = "pin"
    private const val PRODNONUS = "https://api.intl-service.example"
    private const val PRODUS = "https://api.primary-service.example"
    private const val STAGENONUS = "https://stage-api.intl-service.example"
    private const val NEWTEST = "https://new-test-api.main-service.example"
    private const val STAGEUS = "https://stage-api.main-service.example"

    fun handleUpgradeScenarios(ctx: Context) {

        //no stored version code yet, so the stored endpoint decides the migration
        if (Prefs.getVersionCode(ctx) == 0) {

            // An empty endpoint or an already set flag goes straight to completion, leaving the
            // debug config untouched.
            if (Prefs.getEndPoint(ctx).isNotEmpty() && !Prefs.getHasHandled255Upgrade(ctx)) {
                L.d("Starting 255 upgrade for non us")
                upgrade255(ctx)
            } else {
                upgrade255Complete(ctx)
            }
        }
    }


    private fun upgrade255(ctx: Context) {
        // An endpoint that matches none of the five constants falls through every branch. Neither
        // the flag nor the version code is written, so the check runs again on the next call.
        when (Prefs.getEndPoint(ctx)) {
            PRODNONUS -> {
                setConfigOverrideNonUS255(PRODNONUS, ctx)
            }
            PRODUS -> {
                upgrade255Complete(ctx)
            }
            STAGENONUS -> {
                setConfigOverrideNonUS255(STAGENONUS, ctx)
            }
            NEWTEST -> {
                upgrade255Complete(ctx)
            }
            STAGEUS -> {
                upgrade255Complete(ctx)
            }
        }

    }

    private fun setConfigOverrideNonUS255(endPoint: String, ctx: Context) {
        L.d("Setting config override non-US endpoint detected: $endPoint")
        EngageDebugUtil.setEndpoint(ctx, endPoint)
        EngageDebugUtil.setVerificationType(ctx, PIN)
        upgrade255Complete(ctx)
    }

    private fun upgrade255Complete(ctx: Context) {
        L.d("255 Upgrade Complete")
        Prefs.saveHandled255Upgrade(ctx)

        L.d("Updating Version Code")
        Prefs.setVersionCode(ctx, 291)
    }
}
