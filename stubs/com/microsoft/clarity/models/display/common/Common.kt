// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models.display.common

/** Only the edges r reads. */
class Rect(val right: Float, val bottom: Float)

/** Width and height as read from a PNG header (unsigned 32-bit). */
data class ImageSize(val width: Long, val height: Long)
