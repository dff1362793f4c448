// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models.display.commands

import com.microsoft.clarity.models.display.common.Rect
import com.microsoft.clarity.models.display.paints.Color4f

abstract class DisplayCommand

/** A command drawn with the paint at paintIndex in the frame's paints. */
abstract class PaintableCommand(val paintIndex: Int) : DisplayCommand()

/** Draws the image at imageIndex, or, once masked (imageIndex null), a maskedWidth x maskedHeight block of maskedColor. */
abstract class DrawImageBase(var imageIndex: Int?, paintIndex: Int) : PaintableCommand(paintIndex) {
    var maskedColor: Color4f? = null
    var maskedWidth: Int? = null
    var maskedHeight: Int? = null
}

/** sampling: r only passes null, so it stays opaque here. */
class DrawImage(val x: Float, val y: Float, imageIndex: Int?, val sampling: Any?, paintIndex: Int) :
    DrawImageBase(imageIndex, paintIndex)

class ClipRect(val rect: Rect) : DisplayCommand()

class DrawTextBlob(val blobIndex: Int) : DisplayCommand()

/** Marks where the view with this render-node id starts / ends drawing. */
class DrawViewStartAnnotation(val id: Long) : DisplayCommand()

class DrawViewEndAnnotation(val id: Long) : DisplayCommand()
