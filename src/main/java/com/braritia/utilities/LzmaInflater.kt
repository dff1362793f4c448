package com.braritia.utilities

import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.zip.InflaterInputStream

/**
 * Utility class for decompressing zlib-deflated content into a UTF-8 string.
 */
class LzmaInflater {

    @Throws(IOException::class)
    fun inflate(content: ByteArray): String {
        // Expects zlib-wrapped deflate data. Malformed input throws ZipException, an IOException.
        // use closes both streams.
        val inflaterStream = InflaterInputStream(ByteArrayInputStream(content))
        return inflaterStream.bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
    }
}
