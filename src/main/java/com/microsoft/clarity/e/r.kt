/*
 * Masks and prunes a captured DisplayFrame in place. The picture method walks frame.commands in
 * order and feeds view start and end annotations into a tracker built from the view hierarchy and
 * the masking mode a. For the commands the tracker selects, it blanks text runs and swaps images
 * and image shaders for the colour c at the image's own size. Text runs the tracker selects are
 * also handed to b.a. Afterwards, frame.images and frame.textBlobs keep only the entries still
 * referenced, and placeholders hold the other indices.
 */
package com.microsoft.clarity.e

import com.microsoft.clarity.a.s
import com.microsoft.clarity.i.d
import com.microsoft.clarity.m.i
import com.microsoft.clarity.models.MaskingMode
import com.microsoft.clarity.models.display.DisplayFrame
import com.microsoft.clarity.models.display.blobs.TextBlob
import com.microsoft.clarity.models.display.commands.ClipRect
import com.microsoft.clarity.models.display.commands.DisplayCommand
import com.microsoft.clarity.models.display.commands.DrawImage
import com.microsoft.clarity.models.display.commands.DrawImageBase
import com.microsoft.clarity.models.display.commands.DrawTextBlob
import com.microsoft.clarity.models.display.commands.DrawViewEndAnnotation
import com.microsoft.clarity.models.display.commands.DrawViewStartAnnotation
import com.microsoft.clarity.models.display.commands.PaintableCommand
import com.microsoft.clarity.models.display.common.ImageSize
import com.microsoft.clarity.models.display.images.Image
import com.microsoft.clarity.models.display.paints.Color4f
import com.microsoft.clarity.models.display.paints.shaders.ImageShader
import com.microsoft.clarity.models.display.paints.shaders.LocalMatrixShader
import com.microsoft.clarity.models.observers.FramePicture

/**
 * The masking mode a is read only when building each picture's tracker, together with the root's
 * masked flag and the hierarchy's masked and unmasked render node id lists.
 */
class r(@JvmField val a: MaskingMode) {
    @JvmField
    val b = w()

    /**
     * This one Color4f instance is assigned by reference to every masked command and shader, so
     * all masked areas share it.
     */
    @JvmField
    val c = Color4f(128f, 128f, 128f, 1f) // Grey

    /**
     * Replaces a shader's image with a flat colour of the same size. A null imageIndex (a shader
     * already masked through another command's paint), an out-of-range index, null data, or data
     * for which c() is true leaves the shader unchanged.
     */
    fun a(shader: ImageShader, frame: DisplayFrame) {
        // Find original image
        // Check if image shader is valid
        val imageIndex = shader.imageIndex ?: return
        if (imageIndex !in frame.images.indices) {
            return
        }

        val data = frame.images[imageIndex].data
        if (data == null || data.c()) {
            return
        }

        // Read the image header to get its dimensions
        val buffer = d(
            data.a,
            data.b,
            data.c
        )

        // Read up to width and height
        buffer.c(8)
        buffer.c(4)
        buffer.c(4)
        val size = ImageSize(buffer.c(), buffer.c())

        // Mask the image shader
        shader.maskedColor = c
        shader.maskedWidth = size.width.toInt()
        shader.maskedHeight = size.height.toInt()
        // Clearing imageIndex removes this image from the ids the picture method collects, so its
        // slot in frame.images gets a placeholder unless another command still uses it.
        shader.imageIndex = null
    }

    /**
     * Builds a new command list in one pass, then swaps out unreferenced images and text blobs; it
     * mutates frame, its blobs, runs and shaders, and returns nothing.
     */
    fun a(framePicture: FramePicture, frame: DisplayFrame) {
        i.b("Mask picture for " + framePicture.screenMetadata.name + "#" + framePicture.screenMetadata.activityHashCode + " ")

        // Prepare the mask tracker
        val maskTracker = m(
            frame.viewHierarchy.root.isMasked,
            a,
            frame.viewHierarchy.maskedViewRenderNodeIds,
            frame.viewHierarchy.unmaskedViewRenderNodeIds
        )

        // Prepare a list to collect new commands
        val newCommands = ArrayList<DisplayCommand>()

        // Track clip rects to handle underpainting
        var underpainting = false

        // clipRect is reset for every command and only marks the toggling ClipRects, so the
        // underpainting branch below passes them through unchanged.
        for (command in frame.commands) {
            // Keep track of view boundaries
            var clipRect = false
            when (command) {
                is DrawViewStartAnnotation -> {
                    maskTracker.b(command.id)
                }

                is DrawViewEndAnnotation -> {
                    maskTracker.a(command.id)
                }

                is ClipRect -> {
                    // Both right and bottom must equal 999993 to switch underpainting on, and both
                    // must equal 999994 to switch it off; any other pair leaves the state as it
                    // was.
                    if (command.rect.right.toInt() == 999993 && command.rect.bottom.toInt() == 999993) {
                        clipRect = true
                        underpainting = true
                    } else if (command.rect.right.toInt() == 999994 && command.rect.bottom.toInt() == 999994) {
                        clipRect = true
                        underpainting = false
                    }
                }
            }

            maskTracker.d()

            // Handle underpainting
            if (underpainting && !clipRect && command is ClipRect) {
                // While underpainting is on, every other ClipRect is dropped and replaced by this
                // DrawImage filled with c and sized by the rect's right and bottom edges; for
                // example, a rect with right 300 and bottom 120 becomes a 300 by 120 fill.
                val maskedCommand = DrawImage(0f, 0f, null, null, 0)
                maskedCommand.maskedWidth = command.rect.right.toInt()
                maskedCommand.maskedHeight = command.rect.bottom.toInt()
                maskedCommand.maskedColor = c
                newCommands.add(maskedCommand)
            } else {
                // Only when maskTracker.a() returns true are the command's text, image and paint
                // shader masked; the command itself is kept either way.
                if (maskTracker.a()) {
                    // Mask text blobs
                    if (command is DrawTextBlob && command.blobIndex in frame.textBlobs.indices) {
                        val textBlob = frame.textBlobs[command.blobIndex]
                        if (!textBlob.masked) {
                            textBlob.masked = true
                            for (run in textBlob.runs!!) {
                                run.glyphs = null
                                run.text = ""
                                if (run.positions!!.size > 1) {
                                    // Spread the glyph positions evenly over the original run width
                                    val width =
                                        (run.positions!!.maxOf { it[0] } - run.positions!!.minOf { it[0] }) / (run.positions!!.size - 1)
                                    // For x positions 10, 20, 40 the step is (40 - 10) / 2 = 15,
                                    // which gives x values 10, 25, 40 while each y is kept, so
                                    // only the count and span of the positions remain.
                                    val newPositions = ArrayList<List<Float>>()
                                    for (i in 0..run.positions!!.size - 1) {
                                        newPositions.add(listOf(i * width + run.positions!![0][0], run.positions!![i][1]))
                                    }
                                    run.positions = newPositions
                                }
                            }
                        }
                    }

                    // Mask image render commands
                    if (command is DrawImageBase) {
                        val imageIndex = command.imageIndex!!
                        if (imageIndex in frame.images.indices) {
                            val data = frame.images[imageIndex].data
                            // This uses the same checks and header walk as the shader method; a
                            // masked command keeps its own maskedWidth and maskedHeight and loses
                            // its imageIndex.
                            if (data != null && !data.c()) {
                                val buffer = d(
                                    data.a,
                                    data.b,
                                    data.c
                                )

                                // Read up to width and height
                                buffer.c(8)
                                buffer.c(4)
                                buffer.c(4)
                                val size = ImageSize(
                                    buffer.c(),
                                    buffer.c()
                                )

                                // Mask the image
                                command.maskedColor = c
                                command.maskedWidth = size.width.toInt()
                                command.maskedHeight = size.height.toInt()
                                command.imageIndex = null
                            }
                        }
                    }

                    // Mask image shaders used by the command's paint
                    if (command is PaintableCommand) {
                        // A paint index outside frame.paints is ignored. Since paints are shared
                        // by index, masking a shader here affects every command that uses that
                        // paint.
                        if (command.paintIndex in frame.paints.indices) {
                            val shader = frame.paints[command.paintIndex].shader
                            if (shader is ImageShader) {
                                a(shader, frame)
                            } else if (shader is LocalMatrixShader && shader.shader is ImageShader) {
                                a(shader.shader as ImageShader, frame)
                            }
                        }
                    }
                }

                // Sanitize text blob
                if (maskTracker.b() && command is DrawTextBlob) {
                    // Sanitising is decided by maskTracker.b() separately from masking, so a blob
                    // can be both masked and passed to b.a; the sanitized flag stops a shared blob
                    // from being processed twice.
                    if (command.blobIndex in frame.textBlobs.indices) {
                        val textBlob = frame.textBlobs[command.blobIndex]
                        val runs = textBlob.runs
                        if (!textBlob.sanitized && runs != null) {
                            for (textBlobRun in runs) {
                                b.a(frame, textBlobRun)
                            }
                            textBlob.sanitized = true
                        }
                    }
                }

                // Add the command to the new commands list
                newCommands.add(command)
            }
        }

        maskTracker.c()

        // Create a new commands list
        frame.commands = newCommands

        // Collect the image and text blob ids still referenced by the commands
        val imageIds: MutableSet<Int> = LinkedHashSet()
        val textBlobIds: MutableSet<Int> = LinkedHashSet()
        // Ids come from the rewritten list, so images whose commands or shaders were masked above
        // no longer count, while every DrawTextBlob keeps its blob id, masked or not.
        for (command in frame.commands) {
            if (command is DrawImageBase && command.imageIndex != null) {
                imageIds.add(command.imageIndex as Int)
            }
            if (command is PaintableCommand) {
                if (command.paintIndex in frame.paints.indices) {
                    val shader = frame.paints[command.paintIndex].shader
                    if (shader is ImageShader) {
                        if (shader.imageIndex != null) {
                            imageIds.add(shader.imageIndex!!)
                        }
                    } else if (shader is LocalMatrixShader && shader.shader is ImageShader) {
                        val imageShader = shader.shader as ImageShader
                        if (imageShader.imageIndex != null) {
                            imageIds.add(imageShader.imageIndex!!)
                        }
                    }
                }
            }
            if (command is DrawTextBlob) {
                textBlobIds.add(command.blobIndex)
            }
        }

        // Filter images
        val newImages: MutableList<Image> = ArrayList()
        // Unreferenced entries are replaced with s.a rather than removed, so each remaining
        // imageIndex still points at the same slot; for example, with three images and only index
        // 2 referenced, the list becomes s.a, s.a, image 2.
        for (i in frame.images.indices) {
            if (imageIds.contains(i)) {
                newImages.add(frame.images[i])
            } else {
                newImages.add(s.a)
            }
        }
        val newTextBlobs = ArrayList<TextBlob>()
        // Text blobs follow the same rule, with s.b as the placeholder, which keeps every
        // blobIndex valid.
        for (i in frame.textBlobs.indices) {
            if (textBlobIds.contains(i)) {
                newTextBlobs.add(frame.textBlobs[i])
            } else {
                newTextBlobs.add(s.b)
            }
        }
        frame.images = newImages
        frame.textBlobs = newTextBlobs
    }
}
