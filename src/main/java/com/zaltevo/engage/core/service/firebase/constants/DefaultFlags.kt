package com.zaltevo.engage.core.service.firebase.constants

@Suppress("SpellCheckingInspection")
object DefaultFlags {
    const val FLAG_NONE = 0
}
