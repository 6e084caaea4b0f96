package com.zentelin.clock

import android.view.View
import com.zentelin.clock.extensions.config
import com.zentelin.clock.screen.alarm.AlarmIosFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    @Test
    fun startShowsSplashAndLoadingThenBottomBarWithFirstLaunchZones() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val hud = ShadowDialog.getLatestDialog()
        assertTrue(hud.isShowing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ln_splash).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)

        idle(3)
        assertFalse(hud.isShowing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ln_splash).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nav_view).visibility)
        assertTrue(activity.screen() is AlarmIosFragment)
        assertEquals(setOf("14", "29", "75"), activity.config.selectedTimeZones)
        assertEquals(1, activity.config.checkFirst)
        // billing answered: the remove-ads product is not owned
        assertTrue(activity.config.pu)
    }
}
