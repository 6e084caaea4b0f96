/*
 * Runs the full-screen alarm screen that appears over the lock screen when an alarm rings.
 * onCreate picks a background from config.modeColor, reads the alarm id from the intent and loads
 * that alarm through dbHelper. It then optionally hides the snooze and stop buttons behind an
 * arithmetic question, and rewrites or reschedules the stored alarm depending on randomEarlyRing,
 * randomBefore and repeatOne. Only after that does it start looping sound, vibration and the stop
 * button, because the sound and vibration settings come from the loaded alarm. The player and the
 * two self-reposting handlers live in fields that cancelPlayer and onDestroy tear down.
 */
package com.zentelin.clock

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.format.Time
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.zentelin.clock.extensions.showOverLockscreen
import com.zentelin.clock.extensions.config
import com.zentelin.clock.extensions.dbHelper
import com.zentelin.clock.extensions.setupAlarmClock
import com.zentelin.clock.extensions.scheduleNextAlarm
import com.zentelin.clock.extensions.scheduleNextAlarmRandom
import com.zentelin.clock.extensions.cancelAlarmClock
import com.zentelin.clock.objects.Alarm
import com.zentelin.clock.objects.Mathss
import com.simplemobiletools.commons.extensions.showPickSecondsDialog
import com.simplemobiletools.commons.extensions.toInt
import com.simplemobiletools.commons.extensions.showErrorToast
import com.simplemobiletools.commons.helpers.isOreoPlus

import java.text.SimpleDateFormat
import java.util.Calendar

class LockSceenAlarmActivity : AppCompatActivity() {
    var vibrator: Vibrator? = null
    /**
     * Loaded from dbHelper in onCreate and stays null when the intent has no id; snoozeAlarm and
     * the branches in onCreate use it with !!.
     */
    var alarm: Alarm? = null
    var check:Int = 0
    var screen: Any? = null
    /**
     * True only when the intent carried an id; setupAudio reads it to decide whether playback
     * starts at 0.1 or 1.
     */
    private var isAlarmReminder = false
    /**
     * Created by setupAudio and set back to null by cancelPlayer, so every later use goes through
     * ?. or a try block.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Owns the vibration loop started in vibrate(); it stays null when vibration is off.
     */
    var handler: Handler? = null
    private val INCREASE_VOLUME_DELAY = 3000L
    /**
     * Drives the volume ramp, whose runnable re-posts itself forever, so onDestroy must clear it.
     */
    private val increaseVolumeHandler = Handler()
    /**
     * Volume shared by setupAudio and the ramp; it starts at 0.1 and is forced to 1 when gradual
     * volume does not apply.
     */
    private var lastVolumeValue = .1f
    /**
     * Filled only when the alarm has mathChallenge == 1; otherwise it stays empty and is never
     * read.
     */
    private var listQuest = arrayListOf<Mathss>()
    /**
     * -1 stands for "no alarm_id extra" and skips every alarm-specific step in onCreate.
     */
    var   id = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder_alarm)
        val config = config
        // Each level peels off one modeColor value: 1 gives the solid colour, and 2 to 5 give bg22
        // to bg55. Any other value, including null, reaches the default bg11 with the image layer.
        // For example, 3 fails the third test and lands on bg33.
        if (config.modeColor == null||config.modeColor != 1){
            if (config.modeColor == null||config.modeColor != 2){
                if (config.modeColor == null||config.modeColor != 3){
                    if (config.modeColor == null||config.modeColor != 4){
                        if (config.modeColor == null||config.modeColor != 5){
                            // The image view is made visible only in the default case. Glide loads
                            // config.imageUri only when it is non-empty, and any failure is
                            // swallowed so the screen still opens.
                            findViewById<ImageView>(R.id.img_lock).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.bg00).setBackgroundResource(R.drawable.bg11)
                            try {
                                val imageUri = config.imageUri
                                if (imageUri!=""){
                                    Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.img_lock))
                                }
                            }catch (e:Exception){}

                        }else{
                            findViewById<ConstraintLayout>(R.id.bg00).setBackgroundResource(R.drawable.bg55)
                        }
                    }else{
                        findViewById<ConstraintLayout>(R.id.bg00).setBackgroundResource(R.drawable.bg44)
                    }}else{
                        findViewById<ConstraintLayout>(R.id.bg00).setBackgroundResource(R.drawable.bg33)
                    }
                }else{
                    findViewById<ConstraintLayout>(R.id.bg00).setBackgroundResource(R.drawable.bg22)
                }
            }else{
                findViewById<ConstraintLayout>(R.id.bg00).setBackgroundColor(Color.parseColor("#F2232222"))
            }
        showOverLockscreen()

        // Without the extra, id stays -1, no alarm is loaded, and setupAudio falls back to
        // config.timerSoundUri.
        id = intent.getIntExtra("alarm_id", -1)

        // The pattern gives abbreviated weekday, day of month and abbreviated month, in the
        // default locale.
        val dateNow = SimpleDateFormat("EEE, d MMM").format(Calendar.getInstance().getTime())

        findViewById<TextView>(R.id.date_now).text = dateNow
        isAlarmReminder = id != -1
        if (id != -1) {
            // When no alarm matches the id, onCreate returns here, before any audio, vibration or
            // stop-button setup.
            alarm = dbHelper.getAlarmWithId(id) ?: return
             val time = Time(Time.getCurrentTimezone())
            time.setToNow()
            // In 12-hour mode the choice depends on the alarm's own time, not on the clock. 720
            // minutes is noon, so an alarm at 13:30 (810) shows "hh:mm aa", and one at 07:00 (420)
            // uses the %k:%M format.
            if (config.set24h==true){
                findViewById<TextView>(R.id.time_now).text = time.format("%k:%M")
            }
            else{
                if (alarm!!.timeInMinutes>719){
                    findViewById<TextView>(R.id.time_now).text = SimpleDateFormat("hh:mm aa").format(Calendar.getInstance().getTime())
                }
                else{
                    findViewById<TextView>(R.id.time_now).text = time.format("%k:%M")
                }
                }

            // The challenge hides the label, the snooze text and both buttons until the answer is
            // right. The soft keyboard is forced open and the input focused 1000 ms after this
            // point.
            if (alarm!!.mathChallenge==1){
                Handler().postDelayed({
                    val imm =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                    findViewById<EditText>(R.id.edt_result).requestFocus()
                }, 1000)

                listQuest  = arrayListOf(
                        Mathss("15+30-2=?",43),
                        Mathss("35+36-1=?",70),
                        Mathss("15+5-2=?",18),
                        Mathss("15+30+2=?",47),
                        Mathss("31+5-3=?",33),
                        Mathss("1+30-2=?",29),
                        Mathss("5+30-2=?",33),
                        Mathss("15+30-5=?",40),
                        Mathss("11+22-3=?",30),
                        Mathss("12+12-2=?",22),
                        Mathss("1+30+5=?",36),
                        Mathss("25+30-3=?",52),
                        Mathss("35+30+4=?",69),
                        Mathss("21+32-5=?",48),
                        Mathss("31+32-1=?",62),
                        Mathss("17+18-5=?",30),
                        Mathss("14+35-1=?",48),
                        Mathss("15+16-3=?",28),
                        Mathss("12+45-6=?",51),
                        Mathss("25+37-1=?",61),
                        Mathss("53-21+1=?",33)
                )
                findViewById<RelativeLayout>(R.id.question).visibility = View.VISIBLE
                findViewById<TextView>(R.id.label).visibility = View.GONE
                findViewById<TextView>(R.id.time_snooze).visibility = View.GONE
                findViewById<Button>(R.id.btn_snooze).visibility = View.GONE
                findViewById<Button>(R.id.btn_stop).visibility = View.GONE
                // Picked once per activity, so the same question stays on screen for every retry.
                var questionIndex = (0..listQuest.size-1).random()

                findViewById<TextView>(R.id.tv_question).text = listQuest[questionIndex].question
                findViewById<Button>(R.id.btn_ok_math).setOnClickListener(){
                    // An empty field counts as 0. No answer in this list is 0, so empty input is
                    // always rejected.
                    val result = if (findViewById<EditText>(R.id.edt_result).text.toString() != "") {
                        findViewById<EditText>(R.id.edt_result).text.toInt()
                    } else {
                        0
                    }

                    // A match restores the hidden views and hides the keyboard. A mismatch only
                    // shows a toast, with no limit on attempts.
                    if (result ==listQuest[questionIndex].result){
                        Toast.makeText(this,"Done",Toast.LENGTH_LONG).show()
                        findViewById<TextView>(R.id.label).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.question).visibility = View.GONE
                        findViewById<TextView>(R.id.time_snooze).visibility = View.VISIBLE
                        findViewById<Button>(R.id.btn_snooze).visibility = View.VISIBLE
                        findViewById<Button>(R.id.btn_stop).visibility = View.VISIBLE
                        try {
                            val imm: InputMethodManager =
                                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(findViewById<Button>(R.id.btn_ok_math).windowToken, 0)
                        } catch (e: Exception) {
                        }
                    }
                    else{
                        Toast.makeText(this,"Please try again",Toast.LENGTH_LONG).show()
                    }
                }

            }

            findViewById<TextView>(R.id.label).text = alarm!!.label
            val restoreTime = alarm!!.timeSnooze
            val snoozeTime = getString(R.string.snooze_after)
            val minutes = getString(R.string.minutes)
            // For example, timeSnooze 5 gives the snooze_after string, then 5, then the minutes
            // string.
            findViewById<TextView>(R.id.time_snooze).text = "$snoozeTime $restoreTime $minutes"
            val repeat = alarm!!.repeatOne
            val type = alarm!!.randomEarlyRing
            val randomRepeatAfterTime = alarm!!.randomBefore
            // The branch depends on the alarm's randomEarlyRing and randomBefore values. Only the
            // combinations tested here change the stored alarm or its schedule.
            if (type == "1" && randomRepeatAfterTime == true) {
                // Here the snooze button does not reschedule. It clears notifications, stops the
                // player and closes the screen. The alarm is saved as a copy with the fourth
                // constructor argument true and the last one false, then scheduled.
                findViewById<TextView>(R.id.time_snooze).visibility = View.GONE
                findViewById<Button>(R.id.btn_snooze).setOnClickListener {
                    if (isOreoPlus()) {
                        val notificationManager =
                                getSystemService(NotificationManager::class.java)
                        notificationManager.cancelAll()
                    }
                    try {

                        mediaPlayer!!.stop()
                    } catch (e: Exception) {

                    }
                    finish()
                }
                val alarmRandom = Alarm(
                    id,
                    alarm!!.timeInMinutes,
                    alarm!!.days,
                    true,
                    alarm!!.vibrate,
                    alarm!!.soundTitle,
                    alarm!!.soundUri,
                    alarm!!.randomEarlyRing,
                    alarm!!.timeSnooze,
                    alarm!!.label,
                    alarm!!.repeatOne,
                    alarm!!.isBedtime,
                    alarm!!.mathChallenge,
                    false
                )
                dbHelper.updateAlarm(alarmRandom)
                scheduleNextAlarm(alarmRandom, false)
            }
            else if (type == "1" && randomRepeatAfterTime == false) {
                // Same early-ring setting with randomBefore false: snooze really snoozes. The
                // stored copy depends on repeatOne.
                findViewById<Button>(R.id.btn_snooze).setOnClickListener {
                    if (isOreoPlus()) {
                        val notificationManager =
                                getSystemService(NotificationManager::class.java)
                        notificationManager.cancelAll()
                    }
                    snoozeAlarm()
                }
                if (repeat) {
                    // The copy has the fourth argument false and the last one true. It is saved
                    // and its alarm clock cancelled, so nothing is rescheduled from here.
                    val alarmRepeat = Alarm(
                        id,
                        alarm!!.timeInMinutes,
                        alarm!!.days,
                        false,
                        alarm!!.vibrate,
                        alarm!!.soundTitle,
                        alarm!!.soundUri,
                        alarm!!.randomEarlyRing,
                        alarm!!.timeSnooze,
                        alarm!!.label,
                        alarm!!.repeatOne,
                        alarm!!.isBedtime,
                        alarm!!.mathChallenge,
                        true
                    )

                    dbHelper.updateAlarm(alarmRepeat)
                    cancelAlarmClock(alarmRepeat)
                } else {
                    // The copy has the fourth and last arguments both true. After the regular
                    // schedule, an extra random ring is requested with a value from 10 to 30
                    // inclusive.
                    val alarmRandom = Alarm(
                        id,
                        alarm!!.timeInMinutes,
                        alarm!!.days,
                        true,
                        alarm!!.vibrate,
                        alarm!!.soundTitle,
                        alarm!!.soundUri,
                        alarm!!.randomEarlyRing,
                        alarm!!.timeSnooze,
                        alarm!!.label,
                        alarm!!.repeatOne,
                        alarm!!.isBedtime,
                        alarm!!.mathChallenge,
                        true
                    )
                    dbHelper.updateAlarm(alarmRandom)
                    scheduleNextAlarm(alarmRandom, false)
                    if (alarmRandom.randomEarlyRing == "1") {
                        scheduleNextAlarmRandom(
                            alarmRandom,
                            (10..30).random()
                        )
                    }
                    // This replaces the listener set a few lines above with the same snooze
                    // behaviour.
                    findViewById<Button>(R.id.btn_snooze).setOnClickListener {
                        if (isOreoPlus()) {
                            val notificationManager =
                                    getSystemService(NotificationManager::class.java)
                            notificationManager.cancelAll()
                        }
                        snoozeAlarm()
                    }
                }
            } else if (repeat) {
                val alarmRepeat = Alarm(
                    id,
                    alarm!!.timeInMinutes,
                    alarm!!.days,
                    false,
                    alarm!!.vibrate,
                    alarm!!.soundTitle,
                    alarm!!.soundUri,
                    alarm!!.randomEarlyRing,
                    alarm!!.timeSnooze,
                    alarm!!.label,
                    alarm!!.repeatOne,
                    alarm!!.isBedtime,
                    alarm!!.mathChallenge,
                    true
                )
                dbHelper.updateAlarm(alarmRepeat)
                cancelAlarmClock(alarmRepeat)
                findViewById<Button>(R.id.btn_snooze).setOnClickListener {
                    if (isOreoPlus()) {
                        val notificationManager =
                                getSystemService(NotificationManager::class.java)
                        notificationManager.cancelAll()
                    }
                    snoozeAlarm()
                }
            } else {

                // Non-repeating, non-early case: the alarm is scheduled again unchanged, and the
                // random ring is added only if randomEarlyRing is "1".
                scheduleNextAlarm(alarm!!, false)
                if (alarm!!.randomEarlyRing == "1") {
                    val numberRandom = (10..30).random()
                    scheduleNextAlarmRandom(alarm!!, numberRandom)
                }
                findViewById<Button>(R.id.btn_snooze).setOnClickListener {
                    if (isOreoPlus()) {
                        val notificationManager =
                                getSystemService(NotificationManager::class.java)
                        notificationManager.cancelAll()
                    }
                    snoozeAlarm()
                }
            }
        }
        // Runs after the branches so that `alarm` is already loaded. Without one, nothing vibrates.
        setupAudio()
        // Only buzzes when an alarm was loaded with vibrate set.
        vibrate()
        // Runs even with no alarm, so the screen can always be dismissed.
        setupStopButton()
    }
    /**
     * Clears the vibration handler and the volume ramp, and releases the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {

        }
        // The ramp re-posts itself without end, so it keeps running until it is removed here.
        increaseVolumeHandler.removeCallbacksAndMessages(null)
        // Safe to reach after finishActivity already cancelled the player, because cancelPlayer
        // nulls the field.
        cancelPlayer()
    }

    /**
     * Clears every notification posted by the app on Oreo and later, then stops playback. If
     * mediaPlayer is null, the exception is swallowed and the screen still finishes. The release
     * happens in onDestroy.
     */
    private fun setupStopButton() {
        findViewById<Button>(R.id.btn_stop).setOnClickListener { view ->
            if (isOreoPlus()) {
                val notificationManager =
                        getSystemService(NotificationManager::class.java)
                notificationManager.cancelAll()
            }
            try {
                mediaPlayer!!.stop()
            } catch (e: Exception) {


            }
            finish()
        }
    }

    private fun scheduleVolumeIncrease() {
        // Each run schedules the next one, so a single call starts an endless 3-second loop.
        increaseVolumeHandler.postDelayed(object : Runnable {
            override fun run() {
                // Raises the volume by 0.1 every 3 s, capped at 1. From the starting 0.1 it
                // reaches full volume after 9 steps, about 27 s, and then keeps re-posting itself
                // at 1 until onDestroy clears it.
                lastVolumeValue = Math.min(lastVolumeValue + 0.1f, 1f)
                mediaPlayer?.setVolume(lastVolumeValue, lastVolumeValue)
                scheduleVolumeIncrease()
            }
        }, INCREASE_VOLUME_DELAY)
    }

    private fun setupAudio() {
        // Gradual volume applies only to a loaded alarm with the setting on. Otherwise playback
        // starts at full volume. The ramp may still run, but the cap holds it at 1.
        if (!isAlarmReminder || !config.increaseVolumeGradually) {
            lastVolumeValue = 1f
        }
        // Uses the alarm's own sound when one was loaded, otherwise the timer sound from config.
        val soundUri = if (alarm != null) alarm!!.soundUri else config.timerSoundUri

        val alarmSound = Uri.parse(soundUri)
        try {
            // The player is only assigned once prepare and start succeed. On failure, mediaPlayer
            // stays null, an error toast is shown, and the ramp's ?. call becomes a no-op.
            mediaPlayer = MediaPlayer().apply {
                // Uses the alarm stream, so the alarm volume applies rather than the media volume.
                // isLooping keeps the sound going until it is stopped.
                setAudioStreamType(AudioManager.STREAM_ALARM)
                setDataSource(this@LockSceenAlarmActivity, alarmSound)
                setVolume(lastVolumeValue, lastVolumeValue)
                isLooping = true
                prepare()
                start()
            }
        } catch (e: Exception) {
            showErrorToast(e)
        }

        // Scheduled whenever the setting is on, even without an alarm. In that case
        // lastVolumeValue is already 1 and the cap keeps it there.
        if (config.increaseVolumeGradually) {
            scheduleVolumeIncrease()
        }
    }
    private fun vibrate() {
        if (alarm?.vibrate == true) {
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            handler = Handler()
            // Each run buzzes for 400 ms and re-posts itself after 1000 ms, giving 400 ms on and
            // 600 ms off until onDestroy clears this handler.
            handler!!.post(object : Runnable {
                override fun run() {
                    // VibrationEffect exists only from API 26; older devices use the duration-only
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator!!.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator!!.vibrate(400)
                    }
                    handler!!.postDelayed(this, 1000)
                }
            })
        }
    }
    /**
     * Passing 0, 0 to overridePendingTransition closes the screen without a transition animation.
     */
    private fun finishActivity() {
        cancelPlayer()
        finish()
        overridePendingTransition(0, 0)
    }
    /**
     * The ?. calls make repeated calls harmless. After the first call the field is null, and the
     * rest do nothing.
     */
    private fun cancelPlayer() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }
    /**
     * Playback stops before any dialog, so the picker is shown in silence.
     */
    private fun snoozeAlarm() {
        cancelPlayer()
        if (config.useSameSnooze) {
            // timeSnooze is in minutes and setupAlarmClock takes seconds, so 5 becomes 300.
            setupAlarmClock(alarm!!, alarm!!.timeSnooze * 60)
            finishActivity()
        } else {
            // The picker starts from config.snoozeTime in seconds. The chosen seconds are saved
            // back as whole minutes (integer division, so 90 s stores 1), while the alarm uses the
            // full 90 s. Cancelling closes the screen without setting an alarm.
            showPickSecondsDialog(config.snoozeTime * 60, true, cancelCallback = { finishActivity() }) {
                config.snoozeTime = it / 60
                setupAlarmClock(alarm!!, it)
                finishActivity()
            }
        }
    }
}
