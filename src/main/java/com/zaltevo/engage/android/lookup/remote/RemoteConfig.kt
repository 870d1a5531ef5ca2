/*
 * Bundles the Gson instance, the OkHttp client and the two base URLs used by the remote layer.
 * Because the constructor is private, only RemoteConfigBuilder can create one. The builder sets
 * the Gson options and timeouts when it is constructed and lets interceptors be added. build()
 * then makes the client.
 */
package com.zaltevo.engage.android.lookup.remote

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class RemoteConfig private constructor(
    val gson: Gson,
    val httpClient: OkHttpClient,
    val licenseUrl: String,
    val registrationUrl: String,
) {
    class RemoteConfigBuilder(

        private val configLicenseUrl: String,
        private val configRegistrationUrl: String,
        connectionTimeout: TimeBundle = TimeBundle(1, TimeUnit.MINUTES),
        writeTimeout: TimeBundle = TimeBundle(1, TimeUnit.MINUTES),
        readTimeout: TimeBundle = TimeBundle(1, TimeUnit.MINUTES)
    ) {
        private val gson: Gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        private val httpClientBuilder: OkHttpClient.Builder =
            OkHttpClient.Builder()
                .connectTimeout(connectionTimeout.duration, connectionTimeout.unit)
                .writeTimeout(writeTimeout.duration, writeTimeout.unit)
                .readTimeout(readTimeout.duration, readTimeout.unit)

        fun addInterceptor(interceptor: Interceptor): RemoteConfigBuilder {
            httpClientBuilder.addInterceptor(interceptor)
            return this
        }

        /**
         * Each call builds a new OkHttpClient with the interceptors added so far, so interceptors
         * added later do not change configs that were already built.
         */
        fun build(): RemoteConfig {
            return RemoteConfig(
                gson,
                httpClientBuilder.build(),
                configLicenseUrl,
                configRegistrationUrl
            )
        }

        data class TimeBundle(val duration: Long, val unit: TimeUnit)
    }
}
