package com.zaltevo.engage.core.domain.model

/**
 * Permission categories of CheckPermissionUseCase: CONTACT = contacts, MESSAGING = call log,
 * CALL = phone state, CLEAN = overlay, ALL = any that lets content be displayed
 * (the [Permission] values under the names the newer use cases use).
 */
enum class ConnectionCategory {
    CONTACT,
    MESSAGING,
    CALL,
    CLEAN,
    ALL,
}
