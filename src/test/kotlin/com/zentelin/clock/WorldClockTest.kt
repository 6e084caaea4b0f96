package com.zentelin.clock

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zentelin.clock.extensions.config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar.DECEMBER
import java.util.Calendar.JANUARY
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone

class WorldClockTest : AppTest() {
    private fun zone(id: String) = TimeZone.setDefault(TimeZone.getTimeZone(id))

    /** The app started, [ids] chosen when given, and the bottom bar's world tab opened. */
    private fun worldTab(vararg ids: String): MainActivity = startApp().also {
        if (ids.isNotEmpty()) it.config.selectedTimeZones = ids.toSet()
        it.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.world
        idle()
    }

    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    /** The world clock's rows: city to (date text, time text). */
    private fun MainActivity.zones() = findViewById<RecyclerView>(R.id.rv_world).rows().associate {
        it.findViewById<TextView>(R.id.address).text.toString() to
            (it.findViewById<TextView>(R.id.date).text.toString() to it.findViewById<TextView>(R.id.time_world).text.toString())
    }

    /** Opens the zone picker, flips the boxes of the zones at [positions], and answers OK. */
    private fun MainActivity.pick(vararg positions: Int) {
        tap(findViewById(R.id.add_world))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.findViewById<RecyclerView>(R.id.select_time_zones_list)!!
        for (position in positions) {
            list.scrollToPosition(position)
            idle()
            (list.findViewHolderForAdapterPosition(position)!!.itemView as CheckBox).performClick()
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun worldTabShowsChosenZonesAndThePickerSavesAndRedrawsTheChoice() {
        zone("Asia/Tokyo")
        RuntimeEnvironment.getApplication().config.set24h = false
        val clock = SimpleDateFormat("h:mm a")
        val before = clock.format(Date())
        val activity = worldTab()
        val zones = activity.zones()
        val after = clock.format(Date())
        assertEquals(setOf("New York", "London", "Tokyo"), zones.keys)
        assertEquals("Today, +0 HRS", zones["Tokyo"]!!.first)
        assertTrue(zones["Tokyo"]!!.second in setOf(before, after))

        // New York and London unticked, Midway ticked
        activity.pick(13, 28, 0)
        assertEquals(setOf("75", "1"), activity.config.selectedTimeZones)
        assertEquals(setOf("Midway", "Tokyo"), activity.zones().keys)

        // nothing chosen: the list is hidden
        activity.pick(0, 74)
        assertEquals(emptySet<String>(), activity.config.selectedTimeZones)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_world).visibility)
    }

    @Test
    fun zoneRowsReadTodayOrTheirOwnDateWithSignedWholeHoursSummerTimeIncluded() {
        zone("Pacific/Tongatapu")
        val activity = worldTab("85", "1", "60")
        var zones = activity.zones()
        val otherDate = Regex("\\w{3}, \\d{1,2} \\w{3}, ")
        assertEquals("Today, +0 HRS", zones["Tongatapu"]!!.first)
        // Midway is 24 hours behind: the day before, at the same clock time
        assertTrue(zones["Midway"]!!.first.matches(Regex("${otherDate.pattern}-24 HRS")))
        assertEquals(zones["Tongatapu"]!!.second, zones["Midway"]!!.second)
        // Kolkata's 7 h 30 min behind shows as whole hours
        assertTrue(zones["Kolkata"]!!.first.endsWith(", -7 HRS"))

        // seen from Midway on the next refresh: Tonga is the next day
        zone("Pacific/Midway")
        idle(20)
        zones = activity.zones()
        assertTrue(zones["Tongatapu"]!!.first.matches(Regex("${otherDate.pattern}\\+24 HRS")))
        assertEquals("Today, +0 HRS", zones["Midway"]!!.first)

        // a device zone an hour behind Kolkata all year, half of it summer time
        TimeZone.setDefault(SimpleTimeZone(16_200_000, "Summer", JANUARY, 1, 0, 0, DECEMBER, 31, 0, 86_400_000))
        idle(20)
        assertEquals("Today, +0 HRS", activity.zones()["Kolkata"]!!.first)
    }
}
