/*
 * Pairs a contact id with a tid; as a data class it compares by value.
 */
package com.zaltevo.engage.core.domain.model

data class ContactIdAndTid(val contactId: Long, val tid: String)
