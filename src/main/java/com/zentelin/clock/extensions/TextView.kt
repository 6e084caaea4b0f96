/*
 * Tints the left compound drawable and sets it back as the text view's only compound drawable.
 */
package com.zentelin.clock.extensions

import android.widget.TextView
import com.simplemobiletools.commons.extensions.applyColorFilter

fun TextView.colorLeftDrawable(color: Int) {
    val drawables = compoundDrawables
    drawables.first().applyColorFilter(color)
    // Passing null for the other sides removes any top, right or bottom drawables.
    setCompoundDrawables(drawables.first(), null, null, null)
}
