/*
 * Wraps a message and an optional cause; the cause defaults to null.
 */
package com.zaltevo.engage.core.util.exception

class EngageContentException(message: String, cause: Throwable? = null) : Exception(message, cause)
