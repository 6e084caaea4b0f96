/*
 * Robolectric tests that drive the alarm editor's sub-screens with taps and wheel turns. They
 * check what the screens show, what the database stored and which rings the shadow AlarmManager
 * holds. The app starts with two alarms, 7:00 on Saturday and Sunday and 13:30 on weekdays, as ids
 * 1 and 2. New alarms therefore get ids from 3 up, and stored().drop(2) leaves only the new ones.
 */
package com.zentelin.clock

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.AudioManager
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.suke.widget.SwitchButton
import com.zentelin.clock.adapter.SoundAdapter
import com.zentelin.clock.extensions.config
import com.zentelin.clock.objects.SongIos
import com.zentelin.clock.screen.setting.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Calendar.MONDAY
import java.util.Calendar.TUESDAY

class AlarmEditorTest : AlarmScreens() {

    @Test
    fun pickedRepeatDaysShowAsWeekdaysEveryDayNeverOrDayNamesAndAreSaved() {
        val a = startApp()
        tap(a.v(R.id.add))
        // Each call adds to the same editor's picks, so a day clicked again is turned off.
        fun repeat(vararg days: Int): String {
            a.click(R.id.repaet)
            days.forEach { a.click(it) }
            tap(a.v(R.id.back_repeat))
            return a.text(R.id.tv_repeat)
        }
        val all = intArrayOf(R.id.rl_mon, R.id.rl_tue, R.id.rl_wed, R.id.rl_thu, R.id.rl_fri, R.id.rl_sar, R.id.rl_sun)
        // Mon to Fri gives "Weekdays". Adding Sat and Sun makes all seven, "Every day". Clicking
        // all seven again clears them, "Never". Then come Mon and Wed.
        assertEquals("Weekdays", repeat(*all.copyOf(5)))
        assertEquals("Every day", repeat(R.id.rl_sar, R.id.rl_sun))
        assertEquals("Never", repeat(*all))
        assertEquals("Mon, Wed", repeat(R.id.rl_mon, R.id.rl_wed))
        tap(a.v(R.id.save_alarm))
        // Mon and Wed are mask bits 1 and 4, so days is 5.
        assertEquals(5 to false, stored().last().let { it.days to it.repeatOne })
    }

    @Test
    fun typedLabelShowsInEditorAndIsSaved() {
        val a = startApp()
        tap(a.v(R.id.add))
        a.click(R.id.rl_label)
        a.v<EditText>(R.id.edt_label).setText("Gym")
        // Leaving through back_label sends the text through LabelFragment's saveData into the
        // shared ViewModel.
        tap(a.v(R.id.back_label))
        assertEquals("Gym", a.text(R.id.label_edit))
        tap(a.v(R.id.save_alarm))
        assertEquals("Gym", stored().last().label)
    }

    @Test
    fun pickedSnoozeMinutesShowInEditorAreSavedAndStartTheNextNewAlarm() {
        val a = startApp()
        tap(a.v(R.id.add))
        a.click(R.id.clt_snooze)
        // 10 matches Config's default snooze.
        assertEquals(10, a.picker(R.id.nbp_snooze).value)
        a.picker(R.id.nbp_snooze).value = 25
        tap(a.v(R.id.back_snooze))
        assertEquals("25 min", a.text(R.id.tv_snooze_edit))
        tap(a.v(R.id.save_alarm))
        assertEquals(25, stored().last().timeSnooze)
        tap(a.v(R.id.add))
        // The picked 25 becomes the starting value for the next new alarm.
        assertEquals("25 min", a.text(R.id.tv_snooze_edit))
    }

    @Test
    fun soundScreenListsRingtonesWithoutDigitNamesPlaysTheChosenOnePicksAFileAndSetsVibrateAndVolume() {
        // Registered under the media authority, so RingtoneManager's ringtone queries reach Media.
        Robolectric.setupContentProvider(Media::class.java, "media")
        // Every data source reports 60000 ms with no preparation delay, so the players can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val a = startApp()
        tap(a.v(R.id.add))
        a.click(R.id.rl_sound)
        val list = a.v<RecyclerView>(R.id.rv_song)
        fun song(pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView
        // Media returns five names, and "Beep 2" and "R2 Tone" are expected to be left out.
        assertEquals(listOf("12 Bells", "Alarm Bell", "Radar"), (0 until list.adapter!!.itemCount).map { song(it).text(R.id.tv_title_song) })
        val sounds = list.adapter as SoundAdapter
        song(2).performClick(); idle()
        val first = sounds.mp!!
        song(1).performClick(); idle()
        // the tone playing before is let go
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        val player = sounds.mp!!
        assertTrue(player.isPlaying)
        assertEquals("Alarm Bell" to View.VISIBLE, a.text(R.id.song_title) to song(1).findViewById<View>(R.id.check).visibility)
        // A write and read through a Parcel keeps the song's name.
        val parcel = Parcel.obtain().apply { writeParcelable(sounds.listRingTone[1], 0); setDataPosition(0) }
        assertEquals("Alarm Bell", parcel.readParcelable<SongIos>(SongIos::class.java.classLoader)!!.name)

        a.click(R.id.pick_song)
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT to "audio/*", pick.action to pick.type)
        // The picker's result carries a file uri, and the file name becomes the shown title.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/Music/Sunrise.mp3")))
        idle()
        assertEquals("Sunrise.mp3", a.text(R.id.song_title))
        // the file stays readable after a restart
        assertEquals(listOf(Uri.parse("file:///sdcard/Music/Sunrise.mp3")), a.contentResolver.persistedUriPermissions.map { it.uri })
        a.click(R.id.check_vibarate)
        // Set directly on the bar; leaving the screen is expected to put the alarm stream at 3.
        a.v<SeekBar>(R.id.volumeSeekbar).progress = 3
        tap(a.v(R.id.back_sound))
        // Leaving the sound screen stops the tone still playing.
        assertFalse(player.isPlaying)
        assertEquals(3, a.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_ALARM))
        assertEquals("Sunrise.mp3", a.text(R.id.song_title_edit))
        tap(a.v(R.id.save_alarm))
        // One click on the vibrate check leaves vibrate false in the saved alarm.
        assertEquals(listOf("Sunrise.mp3", "file:///sdcard/Music/Sunrise.mp3", false), stored().last().let { listOf(it.soundTitle, it.soundUri, it.vibrate) })
    }

    @Test
    fun leavingTheSoundScreenWithoutMovingTheBarKeepsTheAlarmVolume() {
        Robolectric.setupContentProvider(Media::class.java, "media")
        val a = startApp()
        val audio = a.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0)
        tap(a.v(R.id.add))
        a.click(R.id.rl_sound)
        // The bar opens at the stream's current volume.
        assertEquals(3, a.v<SeekBar>(R.id.volumeSeekbar).progress)
        tap(a.v(R.id.back_sound))
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM))
    }

    @Test
    fun mathSwitchSavesTheChallengeAndRandomSwitchArmsASecondRing10To30MinutesEarlier() {
        app.config.set24h = true
        setLocalTime(MONDAY, 6, 0)
        val a = startApp()
        a.addAlarm(8, 0) { a.click(R.id.check_math) }
        a.addAlarm(9, 0) { a.click(R.id.radom_time) }
        // The math switch stores 1 in mathChallenge on alarm 3; the random switch stores "1" in
        // randomEarlyRing on alarm 4.
        assertEquals(listOf(1 to "0", 0 to "1"), stored().drop(2).map { it.mathChallenge to it.randomEarlyRing })
        val armed = armed()
        // The two starting alarms arm nothing; -4 is alarm 4's early ring.
        assertEquals(setOf(3, 4, -4), armed.keys)
        assertEquals((MONDAY to 480) to (MONDAY to 540), armed[3] to armed[4])
        // 9:00 is minute 540, so a ring 10 to 30 minutes earlier falls at 510 to 530.
        assertTrue(armed[-4]!!.second in 510..530)
    }

    @Test
    fun bedtimeOpensTheEditorPresetAt23WithBedtimeTitleAndTomorrowNoteAndItsSettingsButtonOpensSettings() {
        app.config.set24h = true
        val a = startApp()
        val bar = a.v<BottomNavigationView>(R.id.nav_view)
        bar.selectedItemId = R.id.bedtime_ios; idle()
        tap(a.v(R.id.btn_bed_time))
        // editor() gives the title and the hour and minute wheels; tv_label_x adds the note.
        assertEquals(listOf("Bedtime", "23", "0", "Tomorrow"), a.editor() + a.text(R.id.tv_label_x))
        tap(a.v(R.id.save_alarm))
        assertEquals("23:00 Never", a.rows().last())
        // Row 2 is the first alarm added here, after the two starting rows.
        assertEquals(View.VISIBLE, a.row(2).findViewById<View>(R.id.tv_bed).visibility)

        bar.selectedItemId = R.id.bedtime_ios; idle()
        tap(a.v(R.id.setting_bed))
        assertTrue(a.screen() is SettingFragment)
    }

    @Test
    fun twelveHourWheelsKeepAmPmThroughASubScreenAndALaterLaunchStoresShowsAndArmsThePickedTime() {
        app.config.set24h = false
        app.config.launchCount = 1
        setLocalTime(MONDAY, 8, 0)
        Robolectric.setupContentProvider(Media::class.java, "media")
        val a = startApp()
        // the last one turns only the AM/PM wheel from the editor's 8:00 AM
        listOf(listOf(12, 10, 1, R.id.repaet, R.id.back_repeat), listOf(12, 30, 2, R.id.clt_snooze, R.id.back_snooze),
            listOf(7, 45, 2, R.id.rl_label, R.id.back_label), listOf(8, 0, 2, R.id.rl_sound, R.id.back_sound)).forEach { (hour, minute, amPm, open, back) ->
            a.addAlarm(hour, minute) { a.picker(R.id.npk_am_pm).turn(amPm); a.click(open); tap(a.v(back)) }
        }
        // 12:10 AM is 0·60 + 10 = 10, 12:30 PM is 750, 7:45 PM is 19·60 + 45 = 1185, and 8:00 PM
        // is 1200.
        assertEquals(listOf(10, 750, 1185, 1200), stored().drop(2).map { it.timeInMinutes })
        assertEquals(listOf("7:00 AM Sat, Sun", "1:30 PM Mon, Tue, Wed, Thu, Fri", "12:10 AM Never", "12:30 PM Never", "7:45 PM Never", "8:00 PM Never"), a.rows())
        // At Monday 8:00 only 00:10 is already past, so alarm 3 rings Tuesday and the rest ring
        // later on Monday.
        assertEquals(mapOf(3 to (TUESDAY to 10), 4 to (MONDAY to 750), 5 to (MONDAY to 1185), 6 to (MONDAY to 1200)), armed())
    }
}

/** The media store's ringtones, as RingtoneManager asks for them. */
class Media : ContentProvider() {
    override fun onCreate() = true
    /**
     * Cells follow the requested projection: _id gets the 1-based row number and every other
     * column gets the name.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply {
            // Only internal-storage queries get rows; any other uri gets an empty cursor.
            if ("internal" in uri.toString()) listOf("12 Bells", "Alarm Bell", "Beep 2", "R2 Tone", "Radar").forEachIndexed { i, name ->
                addRow(projection!!.map { if (it == "_id") i + 1 else name })
            }
        }
    override fun getType(uri: Uri): String? = null
    /**
     * Writes change nothing and report no uri or zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
