package com.zaltevo.engage.android

import android.app.Application
import com.zaltevo.engage.android.lookup.remote.RemoteConfig
import com.zaltevo.engage.android.lookup.remote_generic.Constants
import com.zaltevo.engage.android.lookup.remote_generic.FoRemoteGeneric

/** The app's start: the lookup, registration and licence clients are set up before any screen uses them. */
open class EngageApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FoRemoteGeneric.initialize(this, remoteConfigBuilder().build())
    }

    /** The backend's client settings; one backend serves lookup, registration and licence. */
    open fun remoteConfigBuilder(): RemoteConfig.RemoteConfigBuilder =
        RemoteConfig.RemoteConfigBuilder(Constants.URL_LOOKUP, Constants.URL_LOOKUP)
}
