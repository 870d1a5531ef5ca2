/*
 * Fetches the refresh API with a GET request through NetworkConnectionFactory, passing the given
 * key, and reports the outcome to the caller's callbacks.
 */
package com.zaltevo.engage.core.service.network.source

import com.zaltevo.engage.core.repo.IApiRefreshNetwork
import com.zaltevo.engage.core.service.network.NetworkConnectionFactory
import java.io.IOException

internal class ApiRefreshNetworkImpl : IApiRefreshNetwork {
    @Throws(IOException::class)
    override fun refreshApi(
        apiKey: String,
        onSuccess: (String) -> Unit,
        onFailure: (Int, String) -> Unit
    ) {
        // The factory's response objects are reduced to plain values here: a null body reaches
        // onSuccess as an empty string, and a failure passes the response code with a null message
        // turned into an empty one.
        NetworkConnectionFactory.createConnection(
            NetworkConnectionFactory.ConnectionType.REFRESH_API,
            NetworkConnectionFactory.ConnectionMethod.GET,
            NetworkConnectionFactory.refreshApiUrl,
            apiKey,
            null,
            { httpResponse ->
                onSuccess.invoke(httpResponse.response.orEmpty())
            }, { httpResponse ->
                onFailure.invoke(httpResponse.responseCode, httpResponse.responseMessage.orEmpty())
            }
        )
    }
}
