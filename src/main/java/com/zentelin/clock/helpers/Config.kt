/*
 * Settings exposed as properties over one SharedPreferences file. Each getter reads the stored
 * value or its default. Each setter saves with apply(), which updates memory at once and writes to
 * disk later, so any Config for this file reads the new value right away.
 */
package com.zentelin.clock.helpers

import android.content.Context
import android.media.RingtoneManager
import android.text.format.DateFormat

/**
 * The app's settings, kept in one SharedPreferences file.
 */
class Config(val context: Context) {
    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private val prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    companion object {
        // No caching: each call, and so each read of Context.config, builds a new Config.
        fun newInstance(context: Context) = Config(context)
    }

    /**
     * Until it is saved once, this follows the system's 24-hour setting; after that the saved
     * value wins.
     */
    var set24h: Boolean
        get() = prefs.getBoolean("use_24h", DateFormat.is24HourFormat(context))
        set(value) = prefs.edit().putBoolean("use_24h", value).apply()

    // Minutes
    var snoozeTime: Int
        get() = prefs.getInt("snooze_delay", 10)
        set(value) = prefs.edit().putInt("snooze_delay", value).apply()

    var useSameSnooze: Boolean
        get() = prefs.getBoolean("use_same_snooze", true)
        set(value) = prefs.edit().putBoolean("use_same_snooze", value).apply()

    var increaseVolumeGradually: Boolean
        get() = prefs.getBoolean("increase_volume_gradually", true)
        set(value) = prefs.edit().putBoolean("increase_volume_gradually", value).apply()

    var wasAlarmWarningShown: Boolean
        get() = prefs.getBoolean("was_alarm_warning_shown", false)
        set(value) = prefs.edit().putBoolean("was_alarm_warning_shown", value).apply()

    /**
     * The system default alarm uri is computed on every read, even when a value is stored.
     */
    var timerSoundUri: String
        get() = prefs.getString("timer_sound_uri", defaultAlarmUri())!!
        set(value) = prefs.edit().putString("timer_sound_uri", value).apply()

    var timerSoundTitle: String
        get() = prefs.getString("timer_sound_title", "Default")!!
        set(value) = prefs.edit().putString("timer_sound_title", value).apply()

    var timerVibrate: Boolean
        get() = prefs.getBoolean("timer_vibrate", false)
        set(value) = prefs.edit().putBoolean("timer_vibrate", value).apply()

    // MyTimeZone ids, as strings
    var selectedTimeZones: Set<String>
        get() = prefs.getStringSet("selected_time_zones", HashSet())!!
        set(value) = prefs.edit().putStringSet("selected_time_zones", value).apply()

    // Background of the ringing screen: 1 to 5 fixed, anything else (null when never saved) the own image
    var modeColor: Int?
        get() = if (prefs.contains("mode_color")) prefs.getInt("mode_color", 0) else null
        set(value) = prefs.edit().putInt("mode_color", value!!).apply()

    var imageUri: String?
        get() = prefs.getString("image_uri", "")
        set(value) = prefs.edit().putString("image_uri", value).apply()

    // Launch count
    var launchCount: Int?
        get() = prefs.getInt("check_first", 0)
        set(value) = prefs.edit().putInt("check_first", value!!).apply()

    var checkAds: Int
        get() = prefs.getInt("check_ads", 0)
        set(value) = prefs.edit().putInt("check_ads", value).apply()

    /**
     * Typed as nullable, but the getter never returns null and assigning null throws at the !!.
     * The same holds for defaultTimeSnooze.
     */
    var ads2: Int?
        get() = prefs.getInt("ads2", 0)
        set(value) = prefs.edit().putInt("ads2", value!!).apply()

    var loadAd: Boolean
        get() = prefs.getBoolean("load_ad", false)
        set(value) = prefs.edit().putBoolean("load_ad", value).apply()

    // True while ads are shown: the remove-ads product is not owned
    var pu: Boolean
        get() = prefs.getBoolean("pu", true)
        set(value) = prefs.edit().putBoolean("pu", value).apply()

    var rateApp: Boolean
        get() = prefs.getBoolean("rate_app", false)
        set(value) = prefs.edit().putBoolean("rate_app", value).apply()

    var timeSaiso: Int
        get() = prefs.getInt("time_saiso", 0)
        set(value) = prefs.edit().putInt("time_saiso", value).apply()

    /**
     * createNewAlarm copies this value and defaultTitleSong into each new alarm.
     */
    var defaultUriSong: String?
        get() = prefs.getString("default_uri_song", defaultAlarmUri())
        set(value) = prefs.edit().putString("default_uri_song", value).apply()

    var defaultTitleSong: String?
        get() = prefs.getString("default_title_song", "Default")
        set(value) = prefs.edit().putString("default_title_song", value).apply()

    /**
     * Starts at 10; createNewAlarm reads it for each new alarm's snooze.
     */
    var defaultTimeSnooze: Int?
        get() = prefs.getInt("default_time_snooze", 10)
        set(value) = prefs.edit().putInt("default_time_snooze", value!!).apply()

    /**
     * The default alarm uri points at the system setting, so it follows whichever alarm sound is
     * chosen there.
     */
    private fun defaultAlarmUri() = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()
}
