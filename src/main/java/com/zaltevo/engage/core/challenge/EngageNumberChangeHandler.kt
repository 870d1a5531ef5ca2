package com.zaltevo.engage.core.challenge

/**
 * Receives the results of [com.zaltevo.engage.core.EngageApp.changeNumber].
 */
interface EngageNumberChangeHandler {
    fun onNumberChangeSuccess()

    fun onNumberChangeFailure(error: EngageNumberChangeError)
}
