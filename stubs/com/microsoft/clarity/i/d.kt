// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.i

/** Reads forward through length bytes of bytes starting at offset; reading past the end throws. */
class d(private val bytes: ByteArray, offset: Int, length: Int) {
    private var pos = offset
    private val end = offset + length

    init {
        require(offset >= 0 && length >= 0 && end <= bytes.size) { "range outside the array" }
    }

    /** Passes over n bytes. */
    fun c(n: Int) {
        require(n >= 0 && pos + n <= end) { "cannot pass $n bytes" }
        pos += n
    }

    /** Reads the next 4 bytes as an unsigned big-endian number. */
    fun c(): Long {
        check(pos + 4 <= end) { "fewer than 4 bytes left" }
        var v = 0L
        repeat(4) { v = (v shl 8) or (bytes[pos++].toLong() and 0xff) }
        return v
    }
}
