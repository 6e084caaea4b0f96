// Stand-in for the Simple Mobile Tools commons library: small View, Drawable, Cursor and Editable helpers.
package com.simplemobiletools.commons.extensions

import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Editable
import android.view.View

fun View.beVisibleIf(beVisible: Boolean) {
    visibility = if (beVisible) View.VISIBLE else View.GONE
}

fun Drawable.applyColorFilter(color: Int) {
    mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun Cursor.getIntValue(key: String): Int = getInt(getColumnIndexOrThrow(key))

/** The text in column [key]; "" for a null value. */
fun Cursor.getStringValue(key: String): String = getString(getColumnIndexOrThrow(key)) ?: ""

/** The typed whole number; 0 when the text is not one. */
fun Editable.toInt(): Int = toString().trim().toIntOrNull() ?: 0
