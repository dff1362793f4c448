// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models.display.blobs

/** A text blob; masked and sanitized record that it has already been processed. */
class TextBlob(val runs: List<TextBlobRun>?) {
    var masked = false
    var sanitized = false
}

/** One run of a blob: glyph ids, its text, and one [x, y] position per glyph. */
class TextBlobRun(var glyphs: List<Int>?, var text: String, var positions: List<List<Float>>?)
