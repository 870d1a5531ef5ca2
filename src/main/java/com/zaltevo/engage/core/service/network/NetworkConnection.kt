/*
 * Builds the server URLs used by the network clients by appending fixed paths to the endpoint of
 * the current engage configuration.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.di.ServiceLocator

internal object NetworkConnection {
    /**
     * Read from ServiceLocator on every access, so each URL reflects the configuration at the
     * moment it is requested.
     */
    private val endpoint: String?
        get() = ServiceLocator.engageConfig.engageConfig?.endpoint
    /**
     * For an endpoint E this yields E/tel/v2/add, and every other property follows the same
     * pattern.
     */
    val analyticsUrl: String?
        get() = "$endpoint/tel/v2/add"
    val analyticsOpenUrl: String?
        get() = "$endpoint/tel/v2/open/add"
    val refreshTokenUrl: String?
        get() = "$endpoint/tokens/v1"
    val pinInitUrl: String?
        get() = "$endpoint/challenge/v1/initiate/pin"
    val pinCompleteUrl: String?
        get() = "$endpoint/challenge/v1/verify/pin"
    val pushInitUrl: String?
        get() = "$endpoint/challenge/v1/initiate/push"
    val pushCompleteUrl: String?
        get() = "$endpoint/challenge/v1/verify/push"
    val smsInitUrl: String?
        get() = "$endpoint/challenge/v1/initiate/sms"
    val smsCompleteUrl: String?
        get() = "$endpoint/challenge/v1/verify/sms"
    val commandsUrl: String?
        get() = "$endpoint/tel/v2/commands"
    val undeliveredContentUrl: String?
        get() = "$endpoint/tel/v2/undeliveredContent"
    val pinUnregisterUrl: String?
        get() = "$endpoint/challenge/v1/disablenumber/pin"
    val changeNumberUrl: String?
        get() = "$endpoint/challenge/v1/changenumber/pin"
    val cleanupDoneUrl: String?
        get() = "$endpoint/tel/v2/cleanupDone"

    /**
     * Unlike the properties, takes its base URL from the caller instead of the configured
     * endpoint.
     */
    fun remoteConfigUrl(baseUrl: String): String = "$baseUrl/tel/v2/open/remoteConfig"
}
