/*
 * Declares the remote entry point's setup from an Application and RemoteConfig, and its
 * registration-service accessor.
 */
package com.zaltevo.engage.android.lookup.remote

import android.app.Application
import com.zaltevo.engage.android.lookup.remote.services.FoRegistrationService

interface IFoRemote {
    fun getRegistrationService(): FoRegistrationService

    fun initialize(app: Application, config: RemoteConfig)
}
