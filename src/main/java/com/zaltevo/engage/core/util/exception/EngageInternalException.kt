/*
 * Exception with a required message and a nullable cause, defaulting to null.
 */
package com.zaltevo.engage.core.util.exception

class EngageInternalException(message: String, cause: Throwable? = null) : Exception(message, cause)
