/*
 * Adds window flags so the activity shows above the lock screen, dismisses the keyguard, and turns
 * the screen on and keeps it on.
 */
package com.zentelin.clock.extensions

import android.app.Activity
import android.view.WindowManager

fun Activity.showOverLockscreen() {

    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
}
