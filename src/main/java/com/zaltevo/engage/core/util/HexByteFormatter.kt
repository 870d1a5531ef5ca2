/*
 * Turns one byte, negative ones included, into two lowercase hex digits, as a function object.
 */
package com.zaltevo.engage.core.util

object HexByteFormatter : (Byte) -> String {
    override fun invoke(byte: Byte): String {
        return "%02x".format(byte)
    }
}
