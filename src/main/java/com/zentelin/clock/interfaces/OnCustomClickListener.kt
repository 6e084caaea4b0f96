/*
 * Click callback that also receives the nullable motion event behind it.
 */
package com.zentelin.clock.interfaces

import android.view.MotionEvent
import android.view.View

interface OnCustomClickListener {
  fun OnCustomClick(v: View?, event: MotionEvent?)
}
