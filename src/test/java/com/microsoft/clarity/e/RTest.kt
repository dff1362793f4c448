/*
 * JUnit tests that build a DisplayFrame by hand from draw commands, images, text blobs, paints and
 * a view hierarchy. Each test passes the frame, with a FramePicture, to method a of an r made with
 * MaskingMode.Relaxed. The tests then check how the frame, and the objects it holds, were changed
 * in place. png encodes real black images, so the expected sizes come from actual PNG bytes.
 */
package com.microsoft.clarity.e

import com.microsoft.clarity.a.s
import com.microsoft.clarity.models.MaskingMode
import com.microsoft.clarity.models.display.DisplayFrame
import com.microsoft.clarity.models.display.ViewHierarchy
import com.microsoft.clarity.models.display.ViewNode
import com.microsoft.clarity.models.display.blobs.TextBlob
import com.microsoft.clarity.models.display.blobs.TextBlobRun
import com.microsoft.clarity.models.display.commands.ClipRect
import com.microsoft.clarity.models.display.commands.DrawImage
import com.microsoft.clarity.models.display.commands.DrawTextBlob
import com.microsoft.clarity.models.display.commands.DrawViewEndAnnotation
import com.microsoft.clarity.models.display.commands.DrawViewStartAnnotation
import com.microsoft.clarity.models.display.common.Rect
import com.microsoft.clarity.models.display.images.Image
import com.microsoft.clarity.models.display.images.ImageData
import com.microsoft.clarity.models.display.paints.Paint
import com.microsoft.clarity.models.display.paints.shaders.ImageShader
import com.microsoft.clarity.models.observers.FramePicture
import com.microsoft.clarity.models.observers.ScreenMetadata
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RTest {
    private fun png(width: Int, height: Int): ByteArray {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out)
        return out.toByteArray()
    }

    @Test
    fun masksMaskedViewUnderpaintAndUnreferencedEntries() {
        // The masked view's PNG sits 3 bytes into its array, so the byte range is honoured.
        val maskedPng = byteArrayOf(1, 2, 3) + png(30, 20)
        val images = listOf(
            Image(ImageData(maskedPng, 3, maskedPng.size - 3)),
            Image(ImageData(png(5, 6), 0, png(5, 6).size)),
            Image(ImageData(png(7, 8), 0, png(7, 8).size)) // referenced by nothing
        )
        // Three glyphs sit at x 10, 14 and 30 with y 5; the unevenly placed middle glyph shows the
        // respacing at work.
        val secret = TextBlobRun(listOf(1, 2, 3), "123", listOf(listOf(10f, 5f), listOf(14f, 5f), listOf(30f, 5f)))
        val visible = TextBlobRun(listOf(4, 5), "hi", listOf(listOf(0f, 1f), listOf(3f, 1f)))
        // The third blob is referenced by no DrawTextBlob command.
        val blobs = listOf(TextBlob(listOf(secret)), TextBlob(listOf(visible)), TextBlob(emptyList()))

        val maskedImage = DrawImage(0f, 0f, 0, null, 0)
        val visibleImage = DrawImage(0f, 0f, 1, null, 0)
        val visibleText = DrawTextBlob(1)
        val underpainted = ClipRect(Rect(40f, 30f))
        // View 1 wraps blob 0 and image 0, and view 2 wraps blob 1 and image 1; the three clip
        // rects follow outside both views.
        val commands = listOf(
            DrawViewStartAnnotation(1), DrawTextBlob(0), maskedImage, DrawViewEndAnnotation(1),
            DrawViewStartAnnotation(2), visibleText, visibleImage, DrawViewEndAnnotation(2),
            ClipRect(Rect(999993f, 999993f)), underpainted, ClipRect(Rect(999994f, 999994f))
        )
        val frame = DisplayFrame(
            commands, images, blobs, listOf(Paint(null)),
            ViewHierarchy(ViewNode(false), setOf(1L), setOf(2L))
        )

        val masker = r(MaskingMode.Relaxed)
        masker.a(FramePicture(ScreenMetadata("Main", 42)), frame)

        // Masked text: blanked, glyphs gone, x positions spread evenly over the run, y kept.
        assertTrue(blobs[0].masked)
        assertEquals("", secret.text)
        assertNull(secret.glyphs)
        // From x 10 to x 30 over three glyphs the step is (30 − 10) / 2 = 10, so the middle 14
        // becomes 20.
        assertEquals(listOf(listOf(10f, 5f), listOf(20f, 5f), listOf(30f, 5f)), secret.positions)

        // Masked image: grey block of the PNG's size, no image index.
        assertNull(maskedImage.imageIndex)
        // assertSame requires the command to hold the very instance in masker.c, not an equal
        // copy.
        assertSame(masker.c, maskedImage.maskedColor)
        assertEquals(30, maskedImage.maskedWidth)
        assertEquals(20, maskedImage.maskedHeight)

        // The clip rect between the underpaint markers became a grey block; the markers stay.
        assertEquals(commands.size, frame.commands.size)
        // Only index 9 may differ; the size and the other entries must match.
        assertEquals(commands.subList(0, 9), frame.commands.subList(0, 9))
        assertSame(commands[10], frame.commands[10])
        val block = frame.commands[9] as DrawImage
        assertNull(block.imageIndex)
        assertSame(masker.c, block.maskedColor)
        assertEquals(40, block.maskedWidth)
        assertEquals(30, block.maskedHeight)

        // Unmasked view untouched.
        assertEquals(1, visibleImage.imageIndex)
        assertNull(visibleImage.maskedColor)
        assertFalse(blobs[1].masked)
        assertEquals("hi", visible.text)
        assertEquals(listOf(4, 5), visible.glyphs)
        assertEquals(listOf(listOf(0f, 1f), listOf(3f, 1f)), visible.positions)

        // Unreferenced images (the masked one and the unused one) and blobs became placeholders.
        assertEquals(listOf(s.a, images[1], s.a), frame.images)
        // Blob 0 stays, though blanked, because DrawTextBlob(0) still points at it; only the
        // unreferenced third blob is replaced by s.b.
        assertEquals(listOf(blobs[0], blobs[1], s.b), frame.textBlobs)
    }

    @Test
    fun anImageShaderThatTwoMaskedCommandsPaintWithIsMaskedOnce() {
        val png = png(9, 4)
        // The shader points at image 1, which no DrawImage command uses, while both DrawImage
        // commands point at image 0.
        val shader = ImageShader(1)
        val second = DrawImage(0f, 0f, 0, null, 0)
        val frame = DisplayFrame(
            listOf(DrawViewStartAnnotation(1), DrawImage(0f, 0f, 0, null, 0), second, DrawViewEndAnnotation(1)),
            listOf(Image(ImageData(png, 0, png.size)), Image(ImageData(png, 0, png.size))), emptyList(),
            listOf(Paint(shader)), ViewHierarchy(ViewNode(false), setOf(1L), emptySet())
        )

        r(MaskingMode.Relaxed).a(FramePicture(ScreenMetadata("Main", 42)), frame)

        // The shader ends with no image index and with the 9-pixel width of image 1.
        assertNull(shader.imageIndex)
        assertEquals(9, shader.maskedWidth)
        assertNull(second.imageIndex)
        // Image 0 is tied to the masked commands and image 1 to the shader, so neither image is
        // left.
        assertEquals(listOf(s.a, s.a), frame.images)
    }
}
