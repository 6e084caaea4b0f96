// Stand-in for the Simple Mobile Tools commons library: the Context/Activity helpers the app calls.
package com.simplemobiletools.commons.extensions

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.NumberPicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

fun Context.toast(id: Int, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, id, length).show()
}

fun Context.toast(msg: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, msg, length).show()
}

fun Context.showErrorToast(exception: Exception) {
    toast(exception.message ?: exception.toString(), Toast.LENGTH_LONG)
}

/** The display name the content resolver gives for [uri], else its last path segment, else "". */
fun Context.getFilenameFromUri(uri: Uri): String {
    try {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0) {
                    val name = cursor.getString(index)
                    if (!name.isNullOrEmpty()) return name
                }
            }
        }
    } catch (e: Exception) {
        // Not a content uri, or no access: fall back to the path.
    }
    return uri.lastPathSegment ?: ""
}

/** Shows [view] in [dialog] (a dialog already built but not shown yet). */
fun Activity.setupDialogStuff(view: View, dialog: AlertDialog) {
    if (isFinishing) return
    dialog.setView(view)
    dialog.show()
}

/**
 * A dialog picking a number of minutes (1..60, or up to the current value when longer).
 * OK calls [callback] with the minutes in seconds; Cancel, Back or any other dismissal calls
 * [cancelCallback].
 */
fun Activity.showPickSecondsDialog(
    curSeconds: Int,
    isSnoozePicker: Boolean = false,
    showSecondsAtCustomDialog: Boolean = false,
    cancelCallback: (() -> Unit)? = null,
    callback: (seconds: Int) -> Unit
) {
    val current = curSeconds / 60
    val picker = NumberPicker(this).apply {
        minValue = 1
        maxValue = maxOf(60, current)
        value = current.coerceIn(minValue, maxValue)
        wrapSelectorWheel = false
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
    }
    var confirmed = false
    AlertDialog.Builder(this)
        .setTitle(if (isSnoozePicker) "Snooze (minutes)" else "Minutes")
        .setView(picker)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            confirmed = true
            callback(picker.value * 60)
        }
        .setNegativeButton(android.R.string.cancel, null)
        .setOnDismissListener { if (!confirmed) cancelCallback?.invoke() }
        .show()
}
