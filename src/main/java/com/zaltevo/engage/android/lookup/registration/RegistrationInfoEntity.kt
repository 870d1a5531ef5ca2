package com.zaltevo.engage.android.lookup.registration

/**
 * Client data class concerned with properties returned in a registration call response.
 */

data class RegistrationInfoEntity(
    val userToken: String,
    val userTokenTtl: Int
)
