// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models.display

import com.microsoft.clarity.models.display.blobs.TextBlob
import com.microsoft.clarity.models.display.commands.DisplayCommand
import com.microsoft.clarity.models.display.images.Image
import com.microsoft.clarity.models.display.paints.Paint

/** One recorded frame: draw commands plus the tables they index into. */
class DisplayFrame(
    var commands: List<DisplayCommand>,
    var images: List<Image>,
    var textBlobs: List<TextBlob>,
    val paints: List<Paint>,
    val viewHierarchy: ViewHierarchy
)

/** Render-node ids of views marked masked / unmasked, and the root view. */
class ViewHierarchy(
    val root: ViewNode,
    val maskedViewRenderNodeIds: Set<Long>,
    val unmaskedViewRenderNodeIds: Set<Long>
)

class ViewNode(val isMasked: Boolean)
