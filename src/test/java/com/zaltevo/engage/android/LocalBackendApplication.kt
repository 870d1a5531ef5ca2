package com.zaltevo.engage.android

import android.provider.Settings
import com.zaltevo.engage.stubs.EngageServer
import com.zaltevo.engage.stubs.LookupServer
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The app as the tests and the start run it: a device id as a phone has one, and the lookup backend's
 * requests sent to the local stand-in through the client's interceptor (the hosts in the code stay).
 */
class LocalBackendApplication : EngageApplication() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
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
