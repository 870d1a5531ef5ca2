package com.zaltevo.engage.android

import android.content.SharedPreferences
import android.provider.Settings
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.stubs.EngageServer
import com.zaltevo.engage.stubs.LookupServer
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The app as the tests and the start run it: a device id as a phone has one, the lookup backend's
 * requests sent to the local stand-in through the client's interceptor and the SDK's through its
 * endpoint setting (the hosts in the code stay).
 */
class LocalBackendApplication : EngageApplication() {
    /**
     * The SDK's endpoint setting: where the app points it at the config's host (by clearing it) or at
     * the PIN endpoint, it is pointed at the local Engage stand-in instead.
     */
    private val endpointSetting = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == "endpoint" && prefs.getString(key, "") in listOf("", "https://pin-endpoint.example/")) {
            EngageDebugUtil.setEndpoint(this, LocalServers.engage.url())
        }
    }

    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        getSharedPreferences("DebugUtil", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(endpointSetting)
        super.onCreate()
    }

    override fun remoteConfigBuilder() = super.remoteConfigBuilder().addInterceptor { chain ->
        val local = LocalServers.lookup.url().toHttpUrl()
        val request = chain.request()
        chain.proceed(
            request.newBuilder()
                .url(request.url.newBuilder().scheme(local.scheme).host(local.host).port(local.port).build())
                .build(),
        )
    }
}

/** The local stand-ins, started once per test JVM. */
object LocalServers {
    val engage: EngageServer by lazy { EngageServer().apply { start() } }
    val lookup: LookupServer by lazy { LookupServer().apply { start() } }
}
