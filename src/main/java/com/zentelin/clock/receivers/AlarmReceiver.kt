/*
 * Turns an armed broadcast into UI. The alarm_id extra picks the alarm from the database. A silent
 * high-importance channel carries a notification: tapping it or its full-screen intent opens
 * LockSceenAlarmActivity, and its action opens SnoozeActivity.
 */
package com.zentelin.clock.receivers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.simplemobiletools.commons.helpers.isOreoPlus
import com.zentelin.clock.LockSceenAlarmActivity
import com.zentelin.clock.R
import com.zentelin.clock.SnoozeActivity
import com.zentelin.clock.extensions.dbHelper

/**
 * Fires at the armed time: shows the alarm's notification and opens the ringing screen.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra("alarm_id", -1)
        // A missing extra reads as -1. When no alarm has the id, nothing is posted or started.
        val alarm = context.dbHelper.getAlarmWithId(id) ?: return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (isOreoPlus()) {
            // Creating a channel whose id already exists keeps the user's settings for it, so
            // repeating this on every ring changes nothing.
            val channel = NotificationChannel("alarm_channel", "Alarm", NotificationManager.IMPORTANCE_HIGH)
            // The ringing screen plays the sound
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }
        val ringIntent = Intent(context, LockSceenAlarmActivity::class.java)
            .putExtra("alarm_id", id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val snoozeIntent = Intent(context, SnoozeActivity::class.java)
            .putExtra("alarm_id", id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Ring and snooze share request code id but target different activities, so they remain
        // two PendingIntents.
        val ringPendingIntent = PendingIntent.getActivity(context, id, ringIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        NotificationCompat.Builder(context, "alarm_channel")
            .setContentTitle(alarm.label)
            .setContentText(context.getString(R.string.alarm))
            .setSmallIcon(R.drawable.ic_spalsh)
            .setContentIntent(ringPendingIntent)
            .setFullScreenIntent(ringPendingIntent, true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .addAction(0, context.getString(R.string.snooze),
                PendingIntent.getActivity(context, id, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
            .apply {
                // A later ring of the same alarm replaces this notification under the same id.
                notificationManager.notify(id, this)
            }
        context.startActivity(ringIntent)
    }
}
