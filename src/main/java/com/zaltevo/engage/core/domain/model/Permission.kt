/*
 * Each id is a separate bit, so ids combine by OR into one mask.
 */
package com.zaltevo.engage.core.domain.model

enum class Permission(val id: Int) {
    CONTACT(1),
    CALL_LOG(1 shl 1),
    PHONE_STATE(1 shl 2),
    OVERLAY(1 shl 3),
    ANY_TO_DISPLAY_CONTENT(1 shl 4);
}
