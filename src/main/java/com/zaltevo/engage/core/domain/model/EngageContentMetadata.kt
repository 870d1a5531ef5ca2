package com.zaltevo.engage.core.domain.model

/**
 * The CydMetadata row of one pushed content. exp and nbf are in milliseconds; keep is stored as
 * 0/1. Data class, so it destructures in this order (the contact blob relies on it).
 */
data class EngageContentMetadata(
    val tid: String,
    val ctid: String?,
    val cvid: String,
    val spid: String,
    val exp: Long,
    val keep: Boolean,
    val nbf: Long,
)
