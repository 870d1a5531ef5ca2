/*
 * Declares registering a user with a registration status and a token.
 */
package com.zaltevo.engage.core.repo

import com.zaltevo.engage.core.domain.model.RegistrationStatus

interface UserRegistrationNetwork {
    fun registerUser(
        registrationStatus: RegistrationStatus,
        token: String,
    )
}
