/*
 * Checks MainActivity's start sequence, its interstitial ad counting driven by EventBus messages,
 * bottom-bar visibility events and the back path to the exit screen. startApp() idles 3 s, long
 * enough for the splash and loading dialog to finish, before most checks. loadAd() must run before
 * showAdsShows(), which infers a shown ad from the interstitial losing its loaded state.
 */
package com.zentelin.clock

import android.view.View
import com.google.android.gms.ads.AdRequest
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.extensions.config
import com.zentelin.clock.screen.alarm.AlarmIosFragment
import com.zentelin.clock.screen.alarm.ExitFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    @Test
    fun startShowsSplashAndLoadingThenBottomBarWithFirstLaunchZones() {
        // Built without startApp(), so the state before the 3 s idle can be checked.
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
        // A fresh install is expected to come with these three selected zones and a launch count
        // of 1.
        assertEquals(setOf("14", "29", "75"), activity.config.selectedTimeZones)
        assertEquals(1, activity.config.launchCount)
        // billing answered: the remove-ads product is not owned
        assertTrue(activity.config.pu)
    }

    private fun MainActivity.loadAd() {
        // idle() lets the ad load callback complete before isLoaded is read.
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        idle()
    }

    /** Posts "showads" and tells whether an interstitial was shown (a shown ad is used up). */
    private fun MainActivity.showAdsShows(): Boolean {
        val loaded = mInterstitialAd!!.isLoaded
        EventBus.bus!!.post(MessageEvent("showads", 1))
        idle()
        // True only when an ad was loaded before the post and is gone after it; with nothing
        // loaded, the result is always false.
        return loaded && !mInterstitialAd!!.isLoaded
    }

    @Test
    fun interstitialShowsOnTheFirstAndSixthCountedShowadsAndBarFollowsEvents() {
        val activity = startApp()
        activity.loadAd()
        assertTrue(activity.config.loadAd)
        assertTrue(activity.showAdsShows())
        activity.loadAd()
        // The first count showed an ad, so the ad is loaded again; counts 2 through 7 then show
        // one only at count 6, the fifth entry.
        assertEquals(listOf(false, false, false, false, true, false), (2..7).map { activity.showAdsShows() })
        assertEquals(7, activity.config.checkAds)

        EventBus.bus!!.post(MessageEvent("off_bot", 1))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)
        EventBus.bus!!.post(MessageEvent("on_bot", 1))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nav_view).visibility)
    }

    @Test
    fun showadsCountsOnlyWhileAnAdIsLoadedAndAPaidAppShowsNone() {
        val activity = startApp()
        activity.loadAd()
        // With loadAd false, a "showads" post leaves the count at 0.
        activity.config.loadAd = false
        EventBus.bus!!.post(MessageEvent("showads", 1))
        assertEquals(0, activity.config.checkAds)

        // After the purchase no ad shows, but the post is still counted.
        activity.onProductPurchased("removead", null)
        activity.config.loadAd = true
        assertFalse(activity.showAdsShows())
        assertEquals(1, activity.config.checkAds)
        // "showads2" keeps its own count
        EventBus.bus!!.post(MessageEvent("showads2", 1))
        assertEquals(1, activity.config.ads2)
    }

    @Test
    fun backOnTheAlarmTabOpensTheExitScreenWhereStayReturnsAndLeaveFinishes() {
        val activity = startApp()
        // Back on the alarm tab opens the exit screen and hides the bottom bar; Stay brings both
        // back.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.screen() is ExitFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)
        activity.findViewById<View>(R.id.btn_exit_stay).performClick()
        idle()
        assertTrue(activity.screen() is AlarmIosFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nav_view).visibility)

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        activity.findViewById<View>(R.id.btn_exit_leave).performClick()
        assertTrue(activity.isFinishing)
    }
}
