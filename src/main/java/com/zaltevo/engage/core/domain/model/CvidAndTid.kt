/*
 * Pairs a cvid with a tid; it is a plain class, so equality is by identity.
 */
package com.zaltevo.engage.core.domain.model

class CvidAndTid(val cvid: String, val tid: String)
