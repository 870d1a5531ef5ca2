/*
 * Holds a token with its type, enabled flag, version strings, permission details and device
 * identifiers; equality compares all ten fields.
 */
package com.zaltevo.engage.core.repo.model

data class TokenMetadata(
    val token: String,
    val tokenType: String,
    val enabled: Boolean,
    val sdkVersion: String,
    val osVersion: String,
    val hasPermissions: Boolean,
    val permissionDetails: Int,
    val deviceIdentifier: String?,
    val platformIdentifier: String?,
    val carrierInfo: String?,
)
