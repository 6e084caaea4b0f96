package com.zentelin.clock

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.zentelin.clock.db.DB
import com.zentelin.clock.event.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Shared setup of the tests: the app's process-wide singletons (DB, event bus) start anew in each test,
 * and the local clock can be set by a test time zone.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val defaultZone = TimeZone.getDefault()

    @Before
    fun resetSingletons() {
        DB.dbInstance?.close()
        DB.dbInstance = null
        EventBus::class.java.getDeclaredField("busInstance").apply { isAccessible = true }.set(EventBus, null)
    }

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    /**
     * Makes the local time now (day of week as Calendar gives it, hour, minute) by a time zone, at second 0 of
     * that minute, so the minute holds for the next 60 s.
     */
    fun setLocalTime(dayOfWeek: Int, hour: Int, minute: Int) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val now = Calendar.getInstance()
        val days = (dayOfWeek - now[Calendar.DAY_OF_WEEK] + 7) % 7
        val minutes = days * 1440 + hour * 60 + minute - (now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE])
        TimeZone.setDefault(SimpleTimeZone(minutes * 60_000 - now[Calendar.SECOND] * 1000 - now[Calendar.MILLISECOND], "Test"))
    }

    fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(3) }

    fun MainActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    fun MainActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    /** A finger put down and lifted on the view (the app's scaled buttons react to touches). */
    fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }
}
