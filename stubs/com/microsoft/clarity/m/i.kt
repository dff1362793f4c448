// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.m

import java.util.logging.Logger

/** Debug log. */
object i {
    private val log = Logger.getLogger("Clarity")

    @JvmStatic
    fun b(message: String) = log.fine(message)
}
