package com.zaltevo.engage.core.service.firebase.constants

@Suppress("SpellCheckingInspection")
object ExtraFlags {
    const val FLAG_UNSET = 0
}
