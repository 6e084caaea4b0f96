/*
 * Drives alarms end to end under Robolectric: switching alarms on in the list, how they are armed
 * in the shadow AlarmManager, the broadcast that rings them, the notification and ringing screen,
 * snoozing from either, and math questions. Each test first sets the local clock through
 * setLocalTime, then changes stored alarms through the app's DB helper. Expected times come from
 * at() and actual ones from armed(); both go through local(), so they compare as minute-precision
 * text in the shifted zone. fire() must come before any read of the notification or of the started
 * ringing screen.
 */
package com.zentelin.clock

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import com.zentelin.clock.extensions.cancelAlarmClock
import com.zentelin.clock.extensions.config
import com.zentelin.clock.extensions.dbHelper
import com.zentelin.clock.extensions.scheduleNextAlarm
import com.zentelin.clock.receivers.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Calendar.FRIDAY
import java.util.Calendar.MONDAY

/**
 * Works on stored alarms 1 and 2, which are at 07:00 and 13:30 when a test starts.
 */
class AlarmRingTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * A formatter is built on each call, so it uses whatever default zone setLocalTime has set.
     */
    private fun local(millis: Long) = SimpleDateFormat("EEE d MMM HH:mm").format(millis)

    /** The local date and minute [days] from today. */
    private fun at(days: Int, hour: Int, minute: Int) = local(Calendar.getInstance().apply {
        // The day is added before hour and minute are set, so the date rolls over month ends;
        // seconds stay as they are now, but local() drops them.
        add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
    }.timeInMillis)

    /**
     * Matches the alarm_id extra of each scheduled PendingIntent; an intent without that extra
     * reads as 0. If several entries match, the first one wins.
     */
    private fun entry(id: Int) =
        alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.getIntExtra("alarm_id", 0) == id }

    /** Local time the alarm [id] is armed for, or null. */
    private fun armed(id: Int) = entry(id)?.let { local(it.triggerAtTime) }

    /**
     * The !! fails the test if the alarm id is not in the database; the changed object is written
     * back as a whole.
     */
    private fun edit(id: Int, change: com.zentelin.clock.objects.Alarm.() -> Unit) =
        app.dbHelper.run { updateAlarm(getAlarmWithId(id)!!.apply(change)) }

    /** The alarm's broadcast arrives as AlarmManager sends it; the ringing screen opens from what the receiver starts. */
    private fun fire(id: Int) {
        // The broadcast is sent straight to the receiver, the way AlarmManager would deliver it;
        // idle() then runs what the receiver posted to the main looper.
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("alarm_id", id))
        idle()
    }

    /**
     * The receiver must start an activity; the screen is then built from that started intent and
     * taken through create, start and resume.
     */
    private fun ringing(id: Int): ActivityController<LockSceenAlarmActivity> {
        fire(id)
        return Robolectric.buildActivity(LockSceenAlarmActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    private fun ring(id: Int) = ringing(id).get()

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private fun shown(activity: LockSceenAlarmActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun alarmsSwitchedOnInTheListRingAtTheirTimeWithNotificationAndRingingScreen() {
        // The alarms list is expected to show times as 24-hour text, which the row lookup below
        // matches on.
        setLocalTime(MONDAY, 13, 0)
        app.config.set24h = true
        val list = startApp().findViewById<RecyclerView>(R.id.alarms_list_ios)
        for (time in listOf("07:00", "13:30")) {
            // first() throws if no row shows that time; tap() sends touch events because a
            // performClick alone would not work the switch.
            tap((0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.alarm_time_ios).text == time }
                .findViewById<SwitchButton>(R.id.alarm_switch_ios))
        }
        // Today is Monday, so five days on is Saturday at 07:00; the 13:30 alarm is still ahead
        // today.
        assertEquals(at(5, 7, 0), armed(1))
        assertEquals(at(0, 13, 30), armed(2))

        // Alarm 2 is rung first; each run sends the armed PendingIntent itself rather than a
        // hand-made broadcast.
        for (id in listOf(2, 1)) {
            entry(id)!!.operation!!.send()
            idle()
            // The notification id is expected to equal the alarm id, with a single Snooze action.
            val snooze = notifications.getNotification(id).actions.single()
            assertEquals("Snooze", snooze.title)
            val snoozeIntent = shadowOf(snooze.actionIntent).savedIntent
            assertEquals(SnoozeActivity::class.java.name, snoozeIntent.component!!.className)
            assertEquals(id, snoozeIntent.getIntExtra("alarm_id", 0))
            val started = shadowOf(app).nextStartedActivity
            assertEquals(LockSceenAlarmActivity::class.java.name, started.component!!.className)
            assertEquals(id, started.getIntExtra("alarm_id", 0))
        }
    }

    @Test
    fun ringingScreenShowsBackgroundDateTimeLabelPlaysSoundAndStopCloses() {
        setLocalTime(MONDAY, 13, 30)
        app.config.set24h = false
        app.config.modeColor = 3
        edit(2) { label = "Gym" }
        val sound = Uri.parse(app.dbHelper.getAlarmWithId(2)!!.soundUri)
        // Registers a duration for the alarm's sound so the shadow media player can load and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val ringing = ringing(2)
        val screen = ringing.get()

        // modeColor 3 is expected to draw the ringing screen's background from bg33.
        assertEquals(R.drawable.bg33, shadowOf(screen.findViewById<View>(R.id.bg00).background).createdFromResId)
        assertTrue(screen.findViewById<TextView>(R.id.date_now).text.matches(Regex("Mon, \\d{1,2} \\w{3}")))
        // 24-hour mode is off here, so 13:30 reads as 01:30 PM.
        assertEquals("01:30 PM", screen.findViewById<TextView>(R.id.time_now).text.toString())
        assertEquals("Gym", screen.findViewById<TextView>(R.id.label).text.toString())
        assertEquals("Snooze after 10 minutes", screen.findViewById<TextView>(R.id.time_snooze).text.toString())
        assertTrue(screen.mediaPlayer!!.isPlaying)
        assertTrue(shadowOf(screen.vibrator!!).isVibrating)

        screen.findViewById<View>(R.id.btn_stop).performClick()
        assertTrue(screen.isFinishing)
        assertFalse(screen.mediaPlayer!!.isPlaying)
        assertTrue(notifications.allNotifications.isEmpty())
        // closed, it leaves no volume ramp or vibration running
        ringing.destroy()
        idle()
        // A zero delay for the next scheduled task means nothing is left queued on the main looper
        // after the screen is destroyed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)

        // opened without an alarm, it plays the timer sound and closes on Stop
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(app.config.timerSoundUri)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // Built with no intent, so there is no alarm_id; the timer sound registered just above is
        // the one expected to play.
        val timer = Robolectric.buildActivity(LockSceenAlarmActivity::class.java).setup().get()
        assertTrue(timer.mediaPlayer!!.isPlaying)
        timer.findViewById<View>(R.id.btn_stop).performClick()
        assertTrue(timer.isFinishing)

        app.config.modeColor = 1
        // With modeColor 1 the background is a plain ColorDrawable rather than an image.
        val solid = ring(1).findViewById<View>(R.id.bg00).background as ColorDrawable
        assertEquals(Color.parseColor("#F2232222"), solid.color)
    }

    @Test
    fun snoozeOnTheRingingScreenRearmsAfterTheAlarmsSnoozeMinutes() {
        setLocalTime(MONDAY, 13, 30)
        edit(2) { timeSnooze = 5 }
        val screen = ring(2)
        screen.findViewById<View>(R.id.btn_snooze).performClick()
        // 13:30 plus the 5 snooze minutes set on the alarm gives 13:35 today.
        assertEquals(at(0, 13, 35), armed(2))
        assertTrue(screen.isFinishing)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun oneOffAlarmIsSwitchedOffAfterRingingAndARepeatingOneArmedForItsNextDay() {
        setLocalTime(FRIDAY, 13, 30)
        // Alarm 1 is set to the current minute with the fields this test gives it; it is then
        // expected to be handled as an alarm that rings once.
        edit(1) { timeInMinutes = 810; days = 16; repeatOne = true; isEnabled = true }
        edit(2) { isEnabled = true }
        // Arms alarm 1 with the new fields before both alarms ring.
        app.scheduleNextAlarm(app.dbHelper.getAlarmWithId(1)!!, false)
        ring(1)
        ring(2)
        assertFalse(app.dbHelper.getAlarmWithId(1)!!.isEnabled)
        assertNull(armed(1))
        assertTrue(app.dbHelper.getAlarmWithId(2)!!.isEnabled)
        // It is Friday at 13:30 and alarm 2 rings on weekdays, so Saturday and Sunday are skipped:
        // three days on gives Monday 13:30.
        assertEquals(at(3, 13, 30), armed(2))
    }

    @Test
    fun mathQuestionHidesStopAndSnoozeUntilTheRightAnswer() {
        setLocalTime(MONDAY, 13, 30)
        edit(2) { mathChallenge = 1 }
        val screen = ring(2)
        val (a, op1, b, op2, c) = Regex("(\\d+)([+-])(\\d+)([+-])(\\d+)=\\?")
            .find(screen.findViewById<TextView>(R.id.tv_question).text)!!.destructured
        // Evaluates left to right, for example "12-3+4=?" gives 12 - 3 + 4 = 13.
        val answer = a.toInt() + (if (op1 == "+") 1 else -1) * b.toInt() + (if (op2 == "+") 1 else -1) * c.toInt()
        assertTrue(shown(screen, R.id.question))

        // A wrong answer, then an empty one, must leave both buttons hidden; only the right answer
        // shows them.
        for (typed in listOf("${answer + 1}", "", "$answer")) {
            assertFalse(shown(screen, R.id.btn_stop) || shown(screen, R.id.btn_snooze))
            screen.findViewById<EditText>(R.id.edt_result).setText(typed)
            screen.findViewById<View>(R.id.btn_ok_math).performClick()
        }
        assertTrue(shown(screen, R.id.btn_stop) && shown(screen, R.id.btn_snooze) && shown(screen, R.id.label))
        assertFalse(shown(screen, R.id.question))
    }

    @Test
    fun snoozeFromTheNotificationHidesItAndRearmsAfterThePickedMinutes() {
        setLocalTime(MONDAY, 13, 30)
        fire(2)
        val snoozeIntent = shadowOf(notifications.getNotification(2).actions.single().actionIntent).savedIntent
        // Opens SnoozeActivity with the intent saved in the notification's action, which is
        // expected to cancel the notification.
        val snooze = Robolectric.buildActivity(SnoozeActivity::class.java, snoozeIntent).setup().get()
        assertNull(notifications.getNotification(2))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val picker = findPicker(dialog.window!!.decorView)!!
        // The picker is expected to start at 10 minutes; choosing 7 should arm 13:37 and also be
        // kept as the app's snooze setting.
        assertEquals(10, picker.value)
        picker.value = 7
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(at(0, 13, 37), armed(2))
        assertEquals(7, app.config.snoozeTime)
        assertTrue(snooze.isFinishing)
    }

    @Test
    fun nextRingIsLaterTodayNextDayOrNextWeekAtTheAlarmsMinuteOnALaterLaunch() {
        val alarm = app.dbHelper.getAlarmWithId(2)!!
        app.config.launchCount = 2
        fun armAt(day: Int, hour: Int, minute: Int) {
            setLocalTime(day, hour, minute)
            // setLocalTime runs before each scheduling call, so every call sees a fresh "now".
            app.scheduleNextAlarm(alarm, false)
        }
        armAt(MONDAY, 13, 0)
        assertEquals(at(0, 13, 30), armed(2))
        armAt(MONDAY, 13, 30)
        // At exactly 13:30 the current minute is not reused, so the ring moves to the next day.
        assertEquals(at(1, 13, 30), armed(2))
        armAt(FRIDAY, 14, 0)
        assertEquals(at(3, 13, 30), armed(2))
        alarm.days = 1
        armAt(MONDAY, 14, 0)
        // With days set to 1, arming on Monday after 13:30 is expected to land a week later.
        assertEquals(at(7, 13, 30), armed(2))
        // no day: nothing is armed
        app.cancelAlarmClock(alarm)
        alarm.days = 0
        armAt(MONDAY, 13, 0)
        assertNull(armed(2))
    }

    /**
     * Depth-first search of the dialog's view tree; it returns the first NumberPicker it finds.
     */
    private fun findPicker(view: View): NumberPicker? = when (view) {
        is NumberPicker -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findPicker(view.getChildAt(it)) }
        else -> null
    }
}
