// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.a

import com.microsoft.clarity.models.display.blobs.TextBlob
import com.microsoft.clarity.models.display.images.Image

/** Placeholders that take the slots of unreferenced images (a) and text blobs (b). */
object s {
    @JvmField
    val a = Image(null)

    @JvmField
    val b = TextBlob(emptyList())
}
