/*
 * Callback contract that splits touch handling into down, move-out, up and all other events, each
 * with its view.
 */
package com.zentelin.clock.interfaces

import android.view.MotionEvent
import android.view.View

interface OnCustomTouchListener {
    fun OnCustomTouchDown(v: View, event: MotionEvent)
    fun OnCustomTouchMoveOut(v: View, event: MotionEvent)
    fun OnCustomTouchUp(v: View, event: MotionEvent)
    fun OnCustomTouchOther(v: View, event: MotionEvent)
}
