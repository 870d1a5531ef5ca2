/*
 * Carries a message and, when given, the throwable that led here.
 */
package com.zaltevo.engage.core.util.exception

class EngageInitException(message: String, cause: Throwable? = null) : Exception(message, cause)
