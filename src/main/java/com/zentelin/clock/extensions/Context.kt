/*
 * Extension helpers for settings and database access, new-alarm defaults, arming alarm rings and
 * formatting times, dates and weekday masks. getNextAlarmSeconds finds an alarm's next ring from
 * its minute of day and weekday mask. The two schedule functions arm that ring as a PendingIntent
 * keyed by the alarm id, or by minus the id for the early ring, and cancelAlarmClock rebuilds both
 * keys to cancel them.
 */
package com.zentelin.clock.extensions

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.simplemobiletools.commons.extensions.toast
import com.zentelin.clock.MainActivity
import com.zentelin.clock.R
import com.zentelin.clock.db.DB
import com.zentelin.clock.db.getAllTimeZones
import com.zentelin.clock.helpers.Config
import com.zentelin.clock.objects.Alarm
import com.zentelin.clock.receivers.AlarmReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Each read builds a new Config on the application context. They all see the same values, because
 * getSharedPreferences returns one object per file name.
 */
val Context.config: Config get() = Config.newInstance(applicationContext)

/**
 * Without the rename, the JVM would see two getConfig(Context) methods: this function and the
 * getter of the property above. The same holds for dbHelperOf.
 */
@JvmName("configOf")
fun Context.getConfig() = config

val Context.dbHelper: DB get() = DB.newInstance(applicationContext)

@JvmName("dbHelperOf")
fun Context.getDbHelper() = dbHelper

/**
 * Sound title, sound uri and snooze length are copied from Config when the alarm is made, so later
 * changes to those defaults leave existing alarms unchanged.
 */
fun createNewAlarm(context: Context, timeInMinutes: Int, days: Int): Alarm {
    val config = context.config
    return Alarm(0, timeInMinutes, days, false, true, "${config.defaultTitleSong}", "${config.defaultUriSong}",
            "0", config.defaultTimeSnooze!!, "Alarm", false, false, 0, true)
}

// The main ring goes by the alarm id as request code, the random early ring by minus the id
private fun getAlarmIntent(context: Context, requestCode: Int, alarm: Alarm): PendingIntent {
    val intent = Intent(context, AlarmReceiver::class.java).putExtra("alarm_id", alarm.id)
    // PendingIntents match on request code and target, not on extras. FLAG_UPDATE_CURRENT
    // therefore reuses an armed one and refreshes its alarm_id, which is how cancelAlarmClock can
    // rebuild it.
    return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
}

private fun Context.armAlarm(pendingIntent: PendingIntent, triggerInSeconds: Int) {
    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // The 1000L keeps the product in Long; in Int it would overflow for delays beyond about 24.8
    // days.
    val triggerAt = System.currentTimeMillis() + triggerInSeconds * 1000L
    // Arms an exact ring that the system lists as the next alarm clock, with MainActivity as its
    // show intent. Arming the same PendingIntent again replaces the earlier time.
    alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAt, getOpenTimerTabIntent(this)), pendingIntent)
}

fun Context.setupAlarmClock(alarm: Alarm, triggerInSeconds: Int) = armAlarm(getAlarmIntent(this, alarm.id, alarm), triggerInSeconds)

/**
 * Seconds until the alarm is next due, at its minute, or null when no day is set.
 */
private fun getNextAlarmSeconds(alarm: Alarm): Int? {
    val minutes = alarm.timeInMinutes
    val now = Calendar.getInstance()
    val next = (now.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, minutes / 60)
        set(Calendar.MINUTE, minutes % 60)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // Eight candidates, from today through the same weekday next week. An alarm set only for today
    // whose minute has passed still finds next week's ring.
    for (i in 0..7) {
        // Calendar.DAY_OF_WEEK runs Sunday = 1 to Saturday = 7; the mask has Monday = 1 up to Sunday = 64
        val dayBit = 1 shl ((next[Calendar.DAY_OF_WEEK] + 5) % 7)
        // Days 0 never match, which gives null. Example: on Friday at 12:00, an alarm for 7:00 on
        // Saturday and Sunday (mask 96). Friday 7:00 has bit 16 and is not in the mask; Saturday
        // 7:00 has bit 32 and is ahead, so the result is 68400 seconds. Strict after() skips a
        // time equal to now.
        if (alarm.days and dayBit != 0 && next.after(now)) {
            // Rounded up, so the ring is never early
            return ((next.timeInMillis - now.timeInMillis + 999) / 1000).toInt()
        }
        // Adding a day keeps the set hour and minute, so each candidate is the alarm's wall-clock
        // time on the next date.
        next.add(Calendar.DAY_OF_MONTH, 1)
    }
    return null
}

fun Context.scheduleNextAlarm(alarm: Alarm, showToast: Boolean) {
    val seconds = getNextAlarmSeconds(alarm) ?: return
    setupAlarmClock(alarm, seconds)
    if (showToast) {
        // 68400 seconds reads as 19 hours 0 minutes. A ring days away shows its full hour count,
        // for example 150.
        toast(getString(R.string.alarm_goes_off_in, seconds / 3600, seconds / 60 % 60))
    }
}

fun Context.scheduleNextAlarmRandom(alarm: Alarm, minutes: Int) {
    // Example: a main ring in 10800 seconds with minutes 20 gives 9600. The request code minus the
    // id keeps this a separate PendingIntent with the same alarm_id, so AlarmReceiver handles it
    // like the main ring. At 0 or less nothing is armed.
    val seconds = (getNextAlarmSeconds(alarm) ?: return) - minutes * 60
    if (seconds > 0) {
        armAlarm(getAlarmIntent(this, -alarm.id, alarm), seconds)
    }
}

fun Context.cancelAlarmClock(alarm: Alarm) {
    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Cancelling a PendingIntent that has no ring armed does nothing, so both keys can always be
    // cancelled.
    alarmManager.cancel(getAlarmIntent(this, alarm.id, alarm))
    alarmManager.cancel(getAlarmIntent(this, -alarm.id, alarm))
}

/**
 * AlarmReceiver posts under the alarm id, so passing alarm.id removes that alarm's notification.
 */
fun Context.hideNotification(id: Int) {
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
}

/**
 * The time of day of passedSeconds; in 12-hour mode without AM/PM, hour 0 reading 12.
 */
fun Context.getFormattedTime(passedSeconds: Int, showSeconds: Boolean, makeAmPmSmaller: Boolean): String {
    val hours = passedSeconds / 3600 % 24
    // In 12-hour mode, hour 13 gives (13 + 11) % 12 + 1 = 1 and hour 0 gives 12. Seconds beyond a
    // day wrap through % 24.
    val hour = if (config.set24h) hours else (hours + 11) % 12 + 1
    val time = String.format(if (config.set24h) "%02d:%02d" else "%d:%02d", hour, passedSeconds / 60 % 60)
    return if (showSeconds) String.format("%s:%02d", time, passedSeconds % 60) else time
}

/**
 * The time of day of a zone's wall-clock seconds since the epoch, with AM/PM in 12-hour mode.
 */
fun Context.getFormattedTimeWithAmPm(passedSeconds: Int, showSeconds: Boolean, makeAmPmSmaller: Boolean): String {
    val time = getFormattedTime(passedSeconds, showSeconds, makeAmPmSmaller)
    // Hours 0 to 11 read as AM and 12 to 23 as PM, so 43200 seconds shows "12:00 PM".
    return if (config.set24h) time else "$time ${getString(if (passedSeconds / 3600 % 24 < 12) R.string.am else R.string.pm)}"
}

/**
 * The formatter takes the calendar's own zone, so a world-clock calendar shows that zone's weekday
 * and date rather than the device's.
 */
fun Context.getFormattedDate(calendar: Calendar): String =
        SimpleDateFormat("EEE, d MMM", Locale.getDefault()).apply { timeZone = calendar.timeZone }.format(calendar.time)

fun Context.getSelectedDaysString(days: Int): String {
    val shortDays = resources.getStringArray(R.array.short_days)
    // The array is indexed by mask bit, so it needs seven entries starting with Monday. Days 5
    // gives "Mon, Wed"; days 0 gives an empty string.
    return getSelectedDayIndexes(days).joinToString(", ") { shortDays[it] }
}

// Indexes of the days set in the mask: 0 is Monday, 6 Sunday
fun Context.getSelectedDayIndexes(days: Int) = (0..6).filter { days and (1 shl it) != 0 }

// The zones as the world clock shows them: the city alone, without the offset
fun Context.getAllTimeZonesModified() = getAllTimeZones().onEach { it.title = it.title.substringAfter(' ') }

fun Context.shareApp() {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=$packageName")
    }
    startActivity(Intent.createChooser(intent, getString(R.string.app_name)))
}

fun Fragment.newApp(developerId: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=$developerId")))
    } catch (e: ActivityNotFoundException) {
        // The web page is tried only when no app handles the market link. A failure there is not
        // caught.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=$developerId")))
    }
}

/**
 * Every call uses request code 0, so all alarms share this one PendingIntent.
 */
fun getOpenTimerTabIntent(context: Context): PendingIntent =
        PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
