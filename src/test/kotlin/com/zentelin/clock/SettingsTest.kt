/*
 * Drives the settings screens inside MainActivity: the 24-hour switch, background choice
 * (including a picked image behind a storage permission), the privacy and terms pages, outgoing
 * intents, and the remove-ads screen. openSettings() reaches settings from the bedtime tab and
 * asserts that it arrived; every test starts there. Permission answers and picker results are
 * delivered by hand, and the results are read back from config, shadow intents and the views.
 */
package com.zentelin.clock

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.suke.widget.SwitchButton
import com.zentelin.clock.extensions.config
import com.zentelin.clock.screen.setting.Background_fragment
import com.zentelin.clock.screen.setting.PivacyFragment
import com.zentelin.clock.screen.setting.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : AlarmScreens() {

    /** The settings screen as a person reaches it: the bedtime tab, then its settings button. */
    private fun openSettings(activity: MainActivity = startApp()): MainActivity {
        // Setting the selected item navigates like a tab press; idle() lets the new screen draw
        // before tap() touches its settings button.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.bedtime_ios
        idle()
        tap(activity.findViewById(R.id.setting_bed))
        assertTrue(activity.screen() is SettingFragment)
        return activity
    }

    /** A second tap comes before the first one's screen is drawn. */
    private fun MainActivity.doubleTap(id: Int) = findViewById<View>(id).run { performClick(); click(id) }

    @Test
    fun twentyFourHourSwitchIsKeptAndChangesTheAlarmList() {
        RuntimeEnvironment.getApplication().config.set24h = false
        val activity = openSettings()
        activity.click(R.id.mode_24h)
        val switch = activity.findViewById<SwitchButton>(R.id.check_am_pm)
        // 24-hour mode was switched off before launch, so the switch must start unchecked.
        assertTrue(!switch.isChecked)
        switch.performClick()
        assertTrue(activity.config.set24h)
        // Leaves the 24-hour screen, then the settings screen, and goes to the alarm tab to see
        // the change there.
        activity.click(R.id.img_back_mode2)
        activity.onBackPressedDispatcher.onBackPressed()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.alarm_ios
        idle()
        // With 24-hour mode on, the afternoon alarm reads 13:30 rather than 01:30 PM.
        assertEquals(listOf("07:00 Sat, Sun", "13:30 Mon, Tue, Wed, Thu, Fri"), activity.rows())

        // the setting is kept: the switch shows it when the screen opens again
        openSettings(activity)
        activity.click(R.id.mode_24h)
        // The switch is expected to read its state from config when the screen opens again.
        assertTrue(activity.findViewById<SwitchButton>(R.id.check_am_pm).isChecked)
    }

    @Test
    fun ownImageBackgroundAsksForStorageThenPicksAndSavesTheImage() {
        val activity = openSettings()
        activity.click(R.id.mode_background)
        val screen = activity.screen() as Background_fragment
        activity.click(R.id.bg3)
        // bg3 is picked first, so the later save also shows that the bg6 image choice replaces an
        // earlier pick.
        activity.click(R.id.bg6)
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // The permission answer goes straight to the fragment with request code 100; a grant is
        // expected to open the image picker.
        screen.onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        assertEquals("image/*", picker.intent.type)
        // Feeds back a picked image URI as the picker's OK result.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/image/7")))
        idle()
        // Saving stores mode 6 and the URI, keeps a persisted read grant for it, shows "Saved" and
        // returns to settings.
        activity.click(R.id.btn_stop)
        assertEquals(6, activity.config.modeColor)
        assertEquals("content://media/image/7", activity.config.imageUri)
        assertEquals(listOf(Uri.parse("content://media/image/7")), activity.contentResolver.persistedUriPermissions.map { it.uri })
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen() is SettingFragment)
    }

    @Test
    fun backgroundChoicesPreviewUntilSavedAndADeniedImageFallsBackToTheFirst() {
        val activity = openSettings()
        activity.click(R.id.mode_background)
        val screen = activity.screen() as Background_fragment
        // With no stored modeColor, the screen opens with bg6 checked.
        assertTrue(activity.findViewById<RadioButton>(R.id.bg6).isChecked)
        activity.click(R.id.bg4)
        assertEquals(R.drawable.bg44, shadowOf(activity.findViewById<View>(R.id.bg0).background).createdFromResId)
        // Picking bg4 only changes the preview; nothing is saved until Stop is pressed.
        assertEquals(null, activity.config.modeColor)

        activity.click(R.id.bg6)
        // A denied permission moves the choice back to bg1 and hides the lock-screen preview.
        screen.onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.findViewById<RadioButton>(R.id.bg1).isChecked)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lock_screen).visibility)
        activity.click(R.id.btn_stop)
        assertEquals(1, activity.config.modeColor)

        // the saved choice comes back when the screen opens again
        activity.click(R.id.mode_background)
        // The saved bg1 is checked again when the screen reopens.
        assertTrue(activity.findViewById<RadioButton>(R.id.bg1).isChecked)
    }

    @Test
    fun privacyAndTermsPagesShowTheirAssets() {
        val activity = openSettings()
        // Two taps close together must still end on a single privacy page.
        activity.doubleTap(R.id.privacy_app)
        assertTrue(activity.screen() is PivacyFragment)
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        activity.click(R.id.back_privacy)
        // The terms page is reached from the remove-ads screen and reuses the same WebView, now
        // with the second asset.
        activity.click(R.id.remove_ads)
        activity.click(R.id.to_policy)
        assertEquals("Terms and policies", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("file:///android_asset/privacy_policy2.html", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Both HTML assets must exist and hold a body tag.
        for (page in listOf("privacy_policy.html", "privacy_policy2.html")) {
            assertTrue(activity.assets.open(page).bufferedReader().readText().contains("<body"))
        }
    }

    @Test
    fun rateShareFeedbackAndMoreAppsOpenTheirIntentsWithWebFallback() {
        val activity = openSettings()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // no store app: the store links fall back to the web page
        app.checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.zentelin.clock"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "web"; name = "Browser" } })
        activity.click(R.id.rate)
        assertEquals(web.data, app.nextStartedActivity.data)
        // Checks are off again, so the remaining intents start without needing a resolver.
        app.checkActivities(false)

        activity.click(R.id.rate3)
        assertEquals("market://details?id=com.zentelin.clock", app.nextStartedActivity.dataString)
        activity.click(R.id.ads)
        assertEquals("market://details?id=com.example.calcapp", app.nextStartedActivity.dataString)
        activity.click(R.id.more_app)
        assertEquals("market://dev?id=" + activity.getString(R.string.id_developer), app.nextStartedActivity.dataString)
        activity.click(R.id.share)
        // Share starts a chooser; the text to share is carried in the wrapped intent.
        val share = app.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.zentelin.clock"))
        activity.click(R.id.rate2)
        // Feedback opens a SENDTO mail intent whose first recipient is checked.
        val mail = app.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("feedback@clockapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun removeAdsBuyStaysUnpaidAndThePurchasedStateHidesTheOffer() {
        val activity = openSettings()
        activity.doubleTap(R.id.remove_ads)
        // Buy alone changes nothing: pu stays true, the state before the product is owned, and the
        // offer's check mark stays visible.
        activity.click(R.id.btn_buy)
        assertTrue(activity.config.pu)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.check_damua).visibility)

        // the store reports the product bought
        activity.onProductPurchased("removead", null)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(activity.getString(R.string.feedback_adss), activity.findViewById<TextView>(R.id.tv_buy).text.toString())
        activity.click(R.id.remove_ads)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.check_damua).visibility)
        assertEquals("Purchased", activity.findViewById<Button>(R.id.btn_buy).text.toString())
    }
}
