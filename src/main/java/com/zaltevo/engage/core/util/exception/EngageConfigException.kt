/*
 * An Exception subclass taking a message and, optionally, the underlying cause.
 */
package com.zaltevo.engage.core.util.exception

class EngageConfigException(message: String, cause: Throwable? = null) : Exception(message, cause)
