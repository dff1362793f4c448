// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models

// Strict: every view is masked; Balanced: masked views are masked and w drops the plain text of the others; Relaxed: masked views only.
enum class MaskingMode { Strict, Balanced, Relaxed }
