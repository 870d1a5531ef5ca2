package com.zaltevo.engage.core.domain.model

/**
 * Inputs for a number change; every field except deviceID and carrierInfo is non-null.
 */
class ChangeNumberData(
    val oldNumber: String,
    val newNumber: String,
    val deviceID: String?,
    val oldApiKey: String,
    val carrierInfo: String?
)
