/*
 * Copies one stream into another in 4 KB chunks and stops at the first read returning zero or -1;
 * it neither flushes nor closes either stream.
 */
package com.zaltevo.engage.core.util

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object IOUtil {

    @Throws(IOException::class)
    fun copyStreams(inputStream: InputStream, outputStream: OutputStream) {
        val BUF_SIZE = 1024 * 4
        val buffer = ByteArray(BUF_SIZE)
        var count: Int
        while (true) {
            count = inputStream.read(buffer)
            if (count <= 0) break
            outputStream.write(buffer, 0, count)
        }
    }
}
