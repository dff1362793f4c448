// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models.display.paints

import com.microsoft.clarity.models.display.paints.shaders.Shader

class Paint(val shader: Shader?)

data class Color4f(val r: Float, val g: Float, val b: Float, val a: Float)
