/*
 * Handles snoozing an alarm. It reads alarm_id from the intent, hides that alarm's notification
 * and opens a seconds picker seeded from config.snoozeTime. A chosen value is saved back and
 * passed with the alarm to setupAlarmClock, while cancelling just closes the screen.
 */
package com.zentelin.clock

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zentelin.clock.extensions.config
import com.zentelin.clock.extensions.dbHelper
import com.zentelin.clock.extensions.hideNotification
import com.zentelin.clock.extensions.setupAlarmClock
import com.simplemobiletools.commons.extensions.showPickSecondsDialog

class SnoozeActivity : AppCompatActivity() {

    private fun dialogCancelled() {
        finishActivity()
    }

    private fun finishActivity() {
        finish()
        // Zero animation ids close the screen without a transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val id = intent.getIntExtra("alarm_id", -1)
        // An unknown id, or -1 when the extra is missing, returns without finishing or showing the
        // dialog.
        val alarm = dbHelper.getAlarmWithId(id)  ?: return

        hideNotification(id)


        // snoozeTime is stored in minutes but the picker takes seconds, so 5 becomes 300.
        val minutes = config.snoozeTime.toLong() * 60L
        showPickSecondsDialog(minutes.toInt(), true, false, ::dialogCancelled) {
            // Integer division drops leftover seconds, so a choice of 90 saves 1.
            config.snoozeTime = it / 60
            setupAlarmClock(alarm, it)
            finishActivity()
        }


    }
}
