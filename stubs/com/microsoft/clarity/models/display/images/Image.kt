// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models.display.images

class Image(val data: ImageData?)

/** Encoded image bytes: c bytes of a starting at offset b. */
class ImageData(val a: ByteArray, val b: Int, val c: Int) {
    /** True when the range is empty. */
    fun c(): Boolean = c == 0
}
