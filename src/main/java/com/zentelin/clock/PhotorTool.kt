/*
 * Two view helpers with no state of their own. clickScaleView replaces a view's touch handling
 * with a press effect and turns a finished touch into a call on an OnCustomClickListener.
 * sendEmail hands an address list and a subject to whatever app accepts a mailto intent.
 */
package com.zentelin.clock

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import com.zentelin.clock.interfaces.OnCustomClickListener

object PhotorTool {
    /**
     * The view shrinks while pressed; a touch released on it is reported as a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun clickScaleView(view: View, listener: OnCustomClickListener) {
        // The listener returns true for every event, so it consumes the whole gesture and the
        // view's own click and long-press handling never runs from a touch.
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.scaleX = 0.9f
                    v.scaleY = 0.9f
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.scaleX = 1f
                    v.scaleY = 1f
                    // A cancel, or a release outside the view's bounds, only restores the scale.
                    // For example, a finger dragged off a 100-wide view to x = 130 reports
                    // nothing.
                    if (event.action == MotionEvent.ACTION_UP && event.x in 0f..v.width.toFloat() && event.y in 0f..v.height.toFloat()) {
                        listener.OnCustomClick(v, event)
                    }
                }
            }
            true
        }
    }

    fun sendEmail(context: Context?, addresses: Array<String>, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, addresses)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        try {
            // A null context, or no app that can take the intent, ends quietly with nothing
            // started and no sign to the caller.
            context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
