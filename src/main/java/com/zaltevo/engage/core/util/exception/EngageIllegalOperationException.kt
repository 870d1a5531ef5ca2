/*
 * Plain Exception subtype: message required, cause optional and null unless given.
 */
package com.zaltevo.engage.core.util.exception

class EngageIllegalOperationException(message: String, cause: Throwable? = null) : Exception(message, cause)
