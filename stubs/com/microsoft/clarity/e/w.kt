// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.e

import com.microsoft.clarity.models.display.DisplayFrame
import com.microsoft.clarity.models.display.blobs.TextBlobRun

/** Text sanitizer: drops a run's plain text but keeps its glyphs and positions, so it still draws. */
class w {
    @Suppress("UNUSED_PARAMETER")
    fun a(frame: DisplayFrame, run: TextBlobRun) {
        run.text = ""
    }
}
