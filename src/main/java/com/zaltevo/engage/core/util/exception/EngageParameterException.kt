/*
 * Adds no behaviour to Exception; only its type tells it apart.
 */
package com.zaltevo.engage.core.util.exception

class EngageParameterException(message: String, cause: Throwable? = null) : Exception(message, cause)
