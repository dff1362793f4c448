// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models.display.paints.shaders

import com.microsoft.clarity.models.display.paints.Color4f

abstract class Shader

/** Fills with the image at imageIndex, or, once masked (imageIndex null), with maskedColor. */
class ImageShader(var imageIndex: Int?) : Shader() {
    var maskedColor: Color4f? = null
    var maskedWidth: Int? = null
    var maskedHeight: Int? = null
}

/** Wraps another shader (its local matrix is not modelled). */
class LocalMatrixShader(val shader: Shader?) : Shader()
