/*
 * Bundles an EngageRegistrationError reason with an integer code and nullable message and response
 * strings.
 */
package com.zaltevo.engage.core.repo.model

import com.zaltevo.engage.core.challenge.EngageRegistrationError

data class ChallengeFailureResponse(
    val reason: EngageRegistrationError,
    val code: Int,
    val msg: String?,
    val response: String?
)
