package com.zaltevo.engage.core.domain.model

/**
 * OtherError always reports -1, ConnectionTimeout 408; FailedResponse keeps the given code.
 */
sealed class EngageError(msg: String?, val code: Int) : Exception(msg) {
    class ConnectionTimeout(msg: String?) : EngageError(msg, 408)
    class OtherError(msg: String?) : EngageError(msg, -1)
    class FailedResponse(msg: String?, code: Int) : EngageError(msg, code)
}
