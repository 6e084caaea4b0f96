/*
 * Robolectric tests of the alarm list. They cover how rows show time, days and tags in both clock
 * modes, how switches, edit mode, row taps, deletes and swipes change the stored alarms, and which
 * rings end up armed. AlarmScreens holds the helpers both test classes use to drive screens as a
 * finger would and to read back rows, stored alarms and armed rings.
 */
package com.zentelin.clock

import android.app.AlarmManager
import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.shawnlin.numberpicker.NumberPicker
import com.suke.widget.SwitchButton
import com.zentelin.clock.extensions.config
import com.zentelin.clock.extensions.createNewAlarm
import com.zentelin.clock.extensions.dbHelper
import com.zentelin.clock.objects.Alarm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar.FRIDAY
import java.util.Calendar.MONDAY
import java.util.Calendar.SATURDAY
import java.util.Calendar.SUNDAY
import java.util.Calendar.THURSDAY
import java.util.Calendar.WEDNESDAY

class AlarmListTest : AlarmScreens() {

    @Test
    fun listShowsAlarmsIn12And24HourTimeWithDaysNeverAndBedtimeTagAndEditTogglesDone() {
        app.config.set24h = false
        // 1380 minutes is 23:00, and days 0 shows as "Never".
        app.dbHelper.insertAlarm(Alarm(0, 1380, 0, false, true, "Default", "", "0", 10, "Alarm", true, true, 0, true))
        val a = startApp()
        assertEquals(listOf("7:00 AM Sat, Sun", "1:30 PM Mon, Tue, Wed, Thu, Fri", "11:00 PM Never"), a.rows())
        assertEquals(listOf(GONE, GONE, VISIBLE), (0..2).map { a.row(it).findViewById<View>(R.id.tv_bed).visibility })

        // Changed while the list is open. Entering edit mode redraws the rows, which then read the
        // new setting.
        app.config.set24h = true
        a.click(R.id.edit)
        assertEquals("Done" to VISIBLE, a.text(R.id.edit) to a.v<View>(R.id.setting_alarm).visibility)
        assertEquals(listOf("07:00 Sat, Sun", "13:30 Mon, Tue, Wed, Thu, Fri", "23:00 Never"), a.rows())
        assertEquals(VISIBLE, a.row(1).findViewById<View>(R.id.img_edit).visibility)
        a.click(R.id.edit)
        assertEquals("Edit" to GONE, a.text(R.id.edit) to a.v<View>(R.id.setting_alarm).visibility)
        assertEquals(GONE, a.row(1).findViewById<View>(R.id.img_edit).visibility)
    }

    @Test
    fun switchingAlarmsOnStoresAndArmsThemOffCancelsAndADaylessAlarmStaysOff() {
        setLocalTime(FRIDAY, 12, 0)
        // A 10:00 alarm with no days, so switching it on cannot arm a ring.
        app.dbHelper.insertAlarm(createNewAlarm(app, 600, 0))
        val a = startApp()
        (0..2).forEach { a.flip(it) }
        assertEquals(listOf(true, true, false), stored().map { it.isEnabled })
        // On Friday at 12:00, alarm 1 (7:00 Sat, Sun) next rings Saturday at 420, and alarm 2
        // (13:30 weekdays) rings today at 810.
        assertEquals(mapOf(1 to (SATURDAY to 420), 2 to (FRIDAY to 810)), armed())
        assertFalse(a.row(2).findViewById<SwitchButton>(R.id.alarm_switch_ios).isChecked)

        a.flip(0)
        assertEquals(listOf(false, true, false), stored().map { it.isEnabled })
        // Switching alarm 1 off cancels its ring.
        assertEquals(setOf(2), armed().keys)
    }

    @Test
    fun scrollingALongListLeavesEveryAlarmAsItWasAndShowsEachRowsOwnTags() {
        (1..14).forEach { app.dbHelper.insertAlarm(Alarm(0, 600 + it, 1, it % 2 == 0, true, "Default", "", "0", 10, "Alarm", false, it > 7, 0, true)) }
        // Alarm number it lands at position it + 1, so it > 7 means positions 9 to 15, the rows
        // expected to carry the bedtime tag.
        val before = stored().map { it.isEnabled }
        val a = startApp()
        val list = a.v<RecyclerView>(R.id.alarms_list_ios)
        // Scrolling to the end and back rebinds recycled rows and their switches; no stored
        // enabled flag may change along the way.
        repeat(2) { list.scrollToPosition(15); idle(); list.scrollToPosition(0); idle() }
        assertEquals(before, stored().map { it.isEnabled })

        // in edit mode, drawn down and up again: the bedtime tag on the random alarms only, the delete hint on the last row only
        a.click(R.id.edit)
        // Twenty steps of 200 px down, then twenty up, recording each visible row's position and
        // whether its bedtime and delete tags are shown.
        val seen = (1..40).flatMap { step ->
            list.scrollBy(0, if (step <= 20) 200 else -200); idle(0)
            (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
                list.getChildAdapterPosition(row) to listOf(R.id.tv_bed, R.id.tv_delete).map { row.findViewById<View>(it).isShown }
            }
        }
        // Only mismatches are kept, so an empty list means every row drawn had the right tags; 15
        // is the last position.
        assertEquals(emptyList<Any>(), seen.filter { (pos, tags) -> tags != listOf(pos > 8, pos == 15) }.distinct())
    }

    @Test
    fun plusOpensEditorAtCurrentTimeAndSavedAlarmsShowEnabledAndArmed() {
        app.config.set24h = true
        setLocalTime(WEDNESDAY, 9, 41)
        val a = startApp()
        tap(a.v(R.id.add))
        // The editor opens on the current time, 9:41.
        assertEquals(listOf("Add Alarm", "9", "41"), a.editor())
        tap(a.v(R.id.save_alarm))
        // 22:15 is minute 1335, still ahead on Wednesday; 9:41 is minute 581.
        a.addAlarm(22, 15)
        assertEquals(listOf("09:41 Never", "22:15 Never"), a.rows().drop(2))
        assertEquals(listOf(true, true), (2..3).map { a.row(it).findViewById<SwitchButton>(R.id.alarm_switch_ios).isChecked })
        // saved at the minute it is now, so it rings tomorrow
        assertEquals(mapOf(3 to (THURSDAY to 581), 4 to (WEDNESDAY to 1335)), armed())
    }

    @Test
    fun inEditModeARowOpensItsAlarmWhoseSaveReplacesItAndDeleteRemovesIt() {
        app.config.set24h = true
        app.config.launchCount = 2
        setLocalTime(MONDAY, 9, 0)
        val a = startApp()
        a.click(R.id.edit)
        a.row(1).performClick(); idle()
        // Row 1 is the 13:30 weekdays alarm.
        assertEquals(listOf("Edit Alarm", "13", "30", "Weekdays"), a.editor() + a.text(R.id.tv_repeat))
        a.picker(R.id.nbp_minutes).value = 45
        tap(a.v(R.id.save_alarm))
        // The edited alarm comes back as id 3 at 13:45 = 825, so saving an edit replaces id 2 with
        // a new row.
        assertEquals(listOf(1 to 420, 3 to 825), stored().map { it.id to it.timeInMinutes })
        assertEquals(listOf("07:00 Sat, Sun", "13:45 Mon, Tue, Wed, Thu, Fri"), a.rows())
        // At Monday 9:00, 13:45 rings today; alarm 1 arms nothing.
        assertEquals(mapOf(3 to (MONDAY to 825)), armed())

        a.click(R.id.edit)
        a.row(1).performClick(); idle()
        a.click(R.id.rl_delete)
        assertEquals(listOf("07:00 Sat, Sun"), a.rows())
        assertEquals(listOf(1), stored().map { it.id })
        // Deleting from the editor also cancels the ring.
        assertEquals(emptyMap<Int, Any>(), armed())
    }

    @Test
    fun swipingARowAwayDeletesItsAlarmAndCancelsItsRing() {
        setLocalTime(MONDAY, 9, 0)
        val a = startApp()
        (0..1).forEach { a.flip(it) }
        // Row 1 is alarm 2. After the swipe, only alarm 1 at 420 remains in the database, the list
        // and the rings.
        a.swipe(1)
        assertEquals(listOf(420), stored().map { it.timeInMinutes })
        assertEquals(1, a.rows().size)
        assertEquals(setOf(1), armed().keys)
    }

    @Test
    fun alarmAddedAfterTheNewestRowWasSwipedAwayIsArmed() {
        app.config.set24h = true
        setLocalTime(MONDAY, 9, 0)
        val a = startApp()
        a.swipe(1)
        a.addAlarm(22, 0)
        // The new alarm is expected as id 3, not the swiped id 2, with 22:00 = 1320 armed today.
        assertEquals(mapOf(3 to (MONDAY to 1320)), armed())
    }

    @Test
    fun oneOffAlarmTakesTodayWhileAheadElseTomorrowWithSundayWrappingToMonday() {
        app.config.set24h = true
        setLocalTime(SUNDAY, 12, 0)
        val a = startApp()
        a.addAlarm(20, 0)
        a.addAlarm(6, 0)
        // armed by the day the editor saved, stored by the day the list rewrote
        assertEquals(mapOf(3 to (SUNDAY to 1200), 4 to (MONDAY to 360)), armed())
        // A one-off alarm stores the bit of the day it rings: Sunday is 64, and the next day,
        // Monday, wraps to bit 1.
        assertEquals(listOf(64, 1), stored().drop(2).map { it.days })

        setLocalTime(WEDNESDAY, 12, 0)
        a.click(R.id.edit)
        // At Wednesday 12:00, entering edit mode rewrites them. 20:00 is still ahead, giving
        // Wednesday bit 4; 6:00 is past, giving Thursday bit 8.
        assertEquals(listOf(4, 8), stored().drop(2).map { it.days })
    }
}

/** The alarm screens as a person drives them, and what they show or store. */
@Config(qualifiers = "w400dp-h1000dp")
abstract class AlarmScreens : AppTest() {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Tests compare it by position, with the two starting alarms first.
     */
    fun stored() = app.dbHelper.getAlarms()

    /**
     * The !! fails the test at once when the id is not on screen.
     */
    fun <T : View> MainActivity.v(id: Int): T = findViewById<T>(id)!!
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Searches the whole window, so an id in any shown fragment is found.
     */
    fun MainActivity.text(id: Int) = window.decorView.text(id)
    fun MainActivity.picker(id: Int) = v<NumberPicker>(id)
    fun MainActivity.editor() = listOf(text(R.id.title_edit), "${picker(R.id.nbp_hours).value}", "${picker(R.id.nbp_minutes).value}")

    fun MainActivity.row(pos: Int): View {
        // Lets pending layout finish first. findViewHolderForAdapterPosition returns null for a
        // row not laid out, and the !! turns that into a failure.
        idle()
        return v<RecyclerView>(R.id.alarms_list_ios).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Each row's time, AM/PM where shown, and days. */
    fun MainActivity.rows() = (0 until v<RecyclerView>(R.id.alarms_list_ios).adapter!!.itemCount).map { pos ->
        row(pos).let { r -> listOf(R.id.alarm_time_ios, R.id.tv_am, R.id.tv_day_ios).filter { r.findViewById<View>(it).isShown }.joinToString(" ") { r.text(it) } }
    }

    /**
     * Clicks the switch view itself, not the row, which in edit mode would open the editor.
     */
    fun MainActivity.flip(pos: Int) { row(pos).findViewById<View>(R.id.alarm_switch_ios).performClick(); idle() }

    /** The wheel turned to the value, telling its listener as a finger would. */
    fun NumberPicker.turn(to: Int) {
        // A plain value assignment does not notify. This calls the library's private
        // setValueInternal with true through reflection, so renaming that method makes it throw
        // NoSuchMethodException.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java).apply { isAccessible = true }(this, to, true)
    }

    fun MainActivity.addAlarm(hour: Int, minute: Int, setup: () -> Unit = {}) {
        // setup runs after the wheels turn and before saving, so whatever it changes goes into the
        // saved alarm.
        tap(v(R.id.add))
        picker(R.id.nbp_hours).turn(hour)
        picker(R.id.nbp_minutes).turn(minute)
        setup()
        tap(v(R.id.save_alarm))
    }

    /** A finger laid on the row and drawn most of the list's width to the left. */
    fun MainActivity.swipe(pos: Int) {
        val row = row(pos)
        val list = v<RecyclerView>(R.id.alarms_list_ios)
        // On a list 400 wide, the finger starts at 360. The 40 move gets past touch slop so the
        // swipe starts, and the last move ends at 36, more than half the width, which
        // ItemTouchHelper takes as a swipe by default.
        val x = list.width * 0.9f
        val y = (row.top + row.bottom) / 2f
        // Events are 20 ms apart and share one down time, so they form one gesture.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to x * 0.9f, MotionEvent.ACTION_UP to x * 0.9f)
            .forEachIndexed { i, (action, dx) -> list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, x - dx, y, 0)) }
        idle(2)
    }

    /** Armed rings by request code (the alarm id; minus it for the early ring): local day of week to minute of day. */
    fun armed() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.associate {
        // Adding 30 s before reading the minute lets a trigger just before or after a minute
        // boundary count for that minute: 8:59:59.5 and 9:00:00.9 both read 540.
        val at = java.util.Calendar.getInstance().apply { timeInMillis = it.triggerAtTime + 30_000 }
        // Re-arming one PendingIntent replaces its ring, so each request code appears once.
        shadowOf(it.operation).requestCode to (at[java.util.Calendar.DAY_OF_WEEK] to at[java.util.Calendar.HOUR_OF_DAY] * 60 + at[java.util.Calendar.MINUTE])
    }
}
