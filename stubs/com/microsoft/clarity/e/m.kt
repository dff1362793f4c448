// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.e

import com.microsoft.clarity.m.i
import com.microsoft.clarity.models.MaskingMode

/**
 * Tracks which view is being drawn and whether it is masked: a view in maskedIds masks, one in
 * unmaskedIds unmasks, any other inherits from its parent (the root: rootMasked).
 */
class m(
    private val rootMasked: Boolean,
    private val mode: MaskingMode,
    private val maskedIds: Set<Long>,
    private val unmaskedIds: Set<Long>
) {
    private val ids = ArrayList<Long>()
    private val maskedStack = ArrayList<Boolean>()
    private var masked = rootMasked

    /** View id starts drawing. */
    fun b(id: Long) {
        val parent = maskedStack.lastOrNull() ?: rootMasked
        ids.add(id)
        maskedStack.add(if (id in maskedIds) true else if (id in unmaskedIds) false else parent)
    }

    /** View id ends drawing; an end that does not match the innermost open view is ignored. */
    fun a(id: Long) {
        if (ids.lastOrNull() == id) {
            ids.removeAt(ids.size - 1)
            maskedStack.removeAt(maskedStack.size - 1)
        }
    }

    /** Takes the current view's state; called once per command after b(id) / a(id). */
    fun d() {
        masked = mode == MaskingMode.Strict || (maskedStack.lastOrNull() ?: rootMasked)
    }

    /** Whether the current command's text and images are masked. */
    fun a(): Boolean = masked

    /** Whether the current command's text is sanitized by w. */
    fun b(): Boolean = mode == MaskingMode.Balanced && !masked

    /** End of frame: logs views left open and resets. */
    fun c() {
        if (ids.isNotEmpty()) i.b("Views left open at end of frame: " + ids)
        ids.clear()
        maskedStack.clear()
        masked = rootMasked
    }
}
