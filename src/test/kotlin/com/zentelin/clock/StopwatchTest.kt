/*
 * Drives the stopwatch tab of a started MainActivity under Robolectric: buttons are clicked by id
 * and time moves with the base class's idle, whose seconds the asserted readings follow (60 of
 * them read 01:00). The long test is one session run in order, so each step starts from the state
 * the previous one left. The short test calls formatTime on a fragment that is never attached.
 */
package com.zentelin.clock

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zentelin.clock.screen.stopwatch.StopwatchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StopwatchTest : AppTest() {

    @Test
    fun stopwatchStartsTakesLapsNewestFirstStopsResetsAndNotifiesInTheBackground() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(3)
        val activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.stopwatch_ios
        idle()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        fun shown() = text(R.id.tv_timer)
        fun click(id: Int) = activity.findViewById<View>(id).performClick().also { idle(0) }
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))

        // Lap before Start records nothing
        click(R.id.btn_lap_reset)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_stopwath).visibility)

        click(R.id.btn_start_stop)
        idle(60)

        // in the background, left in the first second of a minute, it keeps counting in a notification, gone on return
        fun notified() = notifications.getNotification(9999)?.extras?.getString(Notification.EXTRA_TEXT)
        // notified() gives null when no notification with id 9999 is posted, which is how the
        // asserts below tell that it is gone.
        controller.pause()
        idle(0)
        val first = notified()!!
        // The pairs check two things at once: the screen equals the notification, and the
        // notification begins with 01:00 after the 60 seconds run.
        assertEquals(shown() to "01:00", first to first.take(5))
        idle(1)
        // Both texts have the same width, so string order follows time: 01:01 sorts above 01:00.
        assertTrue(notified()!! > first)
        controller.resume()
        assertNull(notified())

        val lap1 = shown()
        click(R.id.btn_lap_reset)
        idle(1)
        val lap2 = shown()
        click(R.id.btn_lap_reset)
        assertEquals("01:01 01:02", "${lap1.take(5)} ${lap2.take(5)}")
        val laps = activity.findViewById<RecyclerView>(R.id.rv_time_records)
        // The newest lap comes first, and each lap shows the running total at its click, not the
        // time since the previous lap.
        assertEquals(listOf("Lap 2 $lap2", "Lap 1 $lap1"), (0 until laps.childCount).map {
            laps.getChildAt(it).run { "${findViewById<TextView>(R.id.tv_lap_number).text} ${findViewById<TextView>(R.id.tv_lap_time).text}" }
        })

        // stopped, it holds its time and notifies nothing in the background; started again, it goes on from there
        click(R.id.btn_start_stop)
        val held = shown()
        controller.pause()
        idle(5)
        assertNull(notified())
        controller.resume()
        assertEquals(held, shown())
        assertEquals("Reset", text(R.id.btn_lap_reset))
        click(R.id.btn_start_stop)
        idle(1)
        // held reads 01:02, so held[4] is '2', and '2' + 1 is the Char '3': one more second after
        // the restart gives 01:03.
        assertEquals("01:0${held[4] + 1}", shown().take(5))
        click(R.id.btn_start_stop)
        click(R.id.btn_lap_reset)
        assertEquals("00:00.00", text(R.id.tv_timer))
        assertEquals(0, laps.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_stopwath).visibility)
    }

    @Test
    fun stopwatchTimePadsEachPartToTwoDigits() {
        val stopwatch = StopwatchFragment()
        assertEquals("00:00.00", stopwatch.formatTime(0, 0, 0))
        assertEquals("03:07.05", stopwatch.formatTime(3, 7, 5))
        assertEquals("12:30.45", stopwatch.formatTime(12, 30, 45))
        // Minutes are not capped at two digits.
        assertEquals("100:59.99", stopwatch.formatTime(100, 59, 99))
    }
}
