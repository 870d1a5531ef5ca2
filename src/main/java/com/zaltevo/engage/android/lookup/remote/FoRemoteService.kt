/*
 * Keeps one Retrofit proxy per service interface, keyed by the interface's class name. Each proxy
 * is built against its own base URL and uses the config's Gson converter and HTTP client.
 * createService must run for a class before getService can return it.
 */
package com.zaltevo.engage.android.lookup.remote

import com.zaltevo.engage.core.util.log.L
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class FoRemoteService(var config: RemoteConfig) {
    /**
     * Keeps registration order, and entries are never removed.
     */
    private val servicesMap: MutableMap<String, Any> = LinkedHashMap()

    private fun getRetrofitBuilder(): Retrofit.Builder {
        return Retrofit.Builder()
            .addConverterFactory(
                AnnotatedConverterFactory.Builder()
                    .add(
                        AnnotatedConverterFactory.Json::class.java,
                        GsonConverterFactory.create(config.gson)
                    )
                    .build()
            )
            .client(config.httpClient)
    }

    fun <T> createService(service: Class<T>, url: String) {
        // A later registration with a different URL is ignored, so the first base URL stays in
        // use.
        if (servicesMap.containsKey(service.name)) {
            L.w("Service ${service.name} has already been registered, skipping")
            return
        }
        val newService = getRetrofitBuilder().baseUrl(url).build().create(service)
        servicesMap[service.name] = newService as Any
        L.d("Service ${service.name} is registered")
    }

    fun <T> getService(service: Class<T>): T {
        if (!servicesMap.containsKey(service.name)) {
            // Throws a plain Throwable, so catch blocks that only handle Exception will not catch
            // it.
            throw Throwable("${service.name} has not been registered. Call FoRemote.registerService() to register the service")
        }

        return try {
            servicesMap[service.name] as T
        } catch (e: ClassCastException) {
            throw Throwable("Service found is not of type '${service.name}'")
        }
    }
}
