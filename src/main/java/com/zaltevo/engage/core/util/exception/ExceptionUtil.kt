package com.zaltevo.engage.core.util.exception

import com.zaltevo.engage.core.util.log.L
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Util class for the various exception handling functions.
 */
internal object ExceptionUtil {
    /**
     * Converts an exception's stack trace to a string.
     */
    fun convertExceptionToString(t: Throwable): String {
        var sw: StringWriter? = null
        var pw: PrintWriter?= null

        // The finally block closes both writers whether or not printStackTrace throws; the stack
        // trace text is what the try returns.
        return try {
            sw = StringWriter()
            pw = PrintWriter(sw)
            t.printStackTrace(pw)
            sw.toString()
        } finally {
            // Only an IOException from closing is caught, and it is logged so the stack trace
            // string is still returned.
            try {
                sw?.close()
                pw?.close()
            } catch (e: IOException) {
                L.e("Error while converting exception to string")
            }
        }
    }
}
