/*
 * A fragment for creating or editing an alarm, using an activity-scoped ViewModel shared with the
 * repeat, label, snooze and sound screens. On first display it fills the ViewModel from the
 * bedtime preset, the current time and stored defaults, or a database row, depending on the "id"
 * argument. Observers then mirror ViewModel values into the wheels, switches and text rows, while
 * the wheel and switch listeners write edits back. Saving builds a new Alarm from the ViewModel,
 * inserts it, deletes the row it replaces and broadcasts "setalarm". Every exit path schedules
 * viewModelCreateDefault so the next visit starts from defaults.
 */
package com.zentelin.clock.screen.alarm

import android.content.Context
import android.net.ConnectivityManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.extensions.getConfig
import com.zentelin.clock.extensions.getDbHelper
import com.zentelin.clock.extensions.getSelectedDaysString
import com.zentelin.clock.interfaces.OnCustomClickListener
import com.zentelin.clock.objects.Alarm
import com.zentelin.clock.screen.shareviewmodel.ViewModel
import com.shawnlin.numberpicker.NumberPicker
import com.suke.widget.SwitchButton
import java.util.Calendar

class EditAlarm : Fragment(), OnCustomClickListener {
    lateinit var navController: NavController
    /**
     * Set from the "id" argument: -5 means bedtime, 0 means a new alarm, and any other value is
     * the database id of the alarm being edited.
     */
    var idAlarm = 0
    private lateinit var viewModel: ViewModel
    var hours = 12
    var min = 30
    /**
     * Set to 1 before opening a sub-screen, so the values edited there survive when this view is
     * recreated on return instead of being reloaded.
     */
    var check = 0
    /**
     * Counts taps on the save button; only the first tap saves, so repeated taps don't insert
     * duplicate alarms.
     */
    var check2 = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_edit_alarm, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        viewModel = ViewModelProviders.of(requireActivity()).get(ViewModel::class.java)
        if (arguments != null) {
            // check stays 0 only until a sub-screen has been opened, so this loading runs on the
            // first display of this fragment instance.
            if (check == 0) {
                idAlarm = requireArguments().getInt("id")
                // -5 opens the bedtime alarm, 0 a new alarm, anything else an existing alarm
                if (idAlarm == -5) {
                    // 23 * 60 = 1380 minutes, which is 23:00.
                    viewModel.times.value = 23 * 60
                    viewModel.textLabel.value = requireContext().getString(R.string.tomorrow_note)
                    viewModel.textTitle.value = requireContext().getString(R.string.bedtime)
                    viewModel.isBedtime.value = true
                } else if (idAlarm == 0) {
                    val calendar = Calendar.getInstance()
                    val hour = calendar.get(Calendar.HOUR_OF_DAY)
                    val minute = calendar.get(Calendar.MINUTE)
                    // For example, 14:07 gives 14 * 60 + 7 = 847 minutes.
                    viewModel.times.value = hour * 60 + minute

                    viewModel.ringTonesUris.value = requireContext().getConfig().defaultUriSong
                    viewModel.ringTitles.value = requireContext().getConfig().defaultTitleSong
                    viewModel.minsSnoozes.value = requireContext().getConfig().defaultTimeSnooze

                } else {
                    // The delete row is shown only when an existing alarm is being edited.
                    requireView().findViewById<RelativeLayout>(R.id.rl_delete)
                        .setVisibility(View.VISIBLE)
                    viewModel.textTitle.value = requireContext().getString(R.string.edit_alarm)
                    // Requires that a row with this id exists, because the result is
                    // force-unwrapped.
                    val alarm = requireContext().getDbHelper().getAlarmWithId(idAlarm)!!
                    viewModel.times.value = (alarm.timeInMinutes)
                    viewModel.minsSnoozes.value = (alarm.timeSnooze)
                    viewModel.ringTonesUris.value = (alarm.soundUri)
                    viewModel.ringTitles.value = (alarm.soundTitle)
                    viewModel.repeatOnes.value = (alarm.repeatOne)
                    // A one-off alarm is loaded with days = 0, so saveData picks a weekday bit for
                    // it again from the current clock.
                    if (viewModel.repeatOnes.value == true) {
                        viewModel.days.value = (0)
                    } else {
                        viewModel.days.value = (alarm.days)
                    }
                    viewModel.isBedtime.value = (alarm.isBedtime)
                    viewModel.mathChallenge.value = (alarm.mathChallenge)
                    viewModel.randomEarlyRing.value = (alarm.randomEarlyRing)
                    viewModel.checkVibrates.value = (alarm.vibrate)
                    viewModel.labels.value = (alarm.label)
                }
            }

        }

        // The order matters: the AM/PM wheel and the hour range are set before the observers in
        // getData push times into the wheels, and the listeners in setTime are attached last.
        nbpMode24or12()
        getData()
        setTime()
        backFragment()
        nextFragment()

        PhotorTool.clickScaleView(requireView().findViewById(R.id.save_alarm), this)
        // System back leaves the screen the same way cancel does; the bedtime screen goes to the
        // alarm list, and the others pop the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (idAlarm == -5) {
                // The shared ViewModel outlives this screen, so its values are reset shortly after
                // leaving.
                Handler().postDelayed({
                    viewModelCreateDefault()
                }, 300)

                navController.navigate(R.id.action_editAlarm_to_alarm_ios)
                EventBus.bus?.post(MessageEvent("on_bot", 1))
            } else {
                Handler().postDelayed({
                    viewModelCreateDefault()
                }, 300)

                navController.popBackStack()
                EventBus.bus?.post(MessageEvent("on_bot", 1))
            }
        }

    }

    private fun backFragment() {

        // Both cancel and save report taps through OnCustomClick on this fragment.
        PhotorTool.clickScaleView(requireView().findViewById(R.id.cancel_alarm), this)


    }

    private fun nextFragment() {
        requireView().findViewById<RelativeLayout>(R.id.rl_delete).setOnClickListener {
            // Deletes by idAlarm, the id of the row that was loaded.
            requireContext().getDbHelper().deleteAlarm(idAlarm)
            navController.navigate(R.id.action_editAlarm_to_alarm_ios)
            Handler().postDelayed({
                viewModelCreateDefault()
            }, 300)

            EventBus.bus?.post(MessageEvent("on_bot", 1))

        }

        requireView().findViewById<RelativeLayout>(R.id.repaet).setOnClickListener {
            check = 1
            // The navigation runs only while this screen is the current destination, so a second
            // tap made after navigation has started is ignored.
            if (navController.currentDestination?.id == R.id.editAlarm) {
                navController.navigate(R.id.action_editAlarm_to_repeatFragment)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_label).setOnClickListener {
            check = 1
            navController.navigate(R.id.action_editAlarm_to_labelFragment)
        }
        requireView().findViewById<RelativeLayout>(R.id.clt_snooze).setOnClickListener {
            check = 1
            navController.navigate(R.id.action_editAlarm_to_snoozeIosFragment)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_sound).setOnClickListener {
            check = 1
            if (navController.currentDestination?.id == R.id.editAlarm) {
                navController.navigate(R.id.action_editAlarm_to_soundFragment)
            }
        }
    }

    /**
     * Sets up the 12-hour layout; in 24-hour mode the AM/PM wheel and the hour range from the
     * layout are left unchanged.
     */
    private fun nbpMode24or12() {
        val mValuesMode = arrayOf(
            requireContext().getString(R.string.am),
            requireContext().getString(R.string.pm)
        )

        // The AM/PM wheel uses value 1 for AM and 2 for PM; pickedTime reads 2 as PM.
        requireView().findViewById<NumberPicker>(R.id.npk_am_pm).minValue = 1
        requireView().findViewById<NumberPicker>(R.id.npk_am_pm).maxValue = mValuesMode.size
        requireView().findViewById<NumberPicker>(R.id.npk_am_pm).displayedValues = mValuesMode

        val mode24h = requireContext().getConfig().set24h
        if (!mode24h) {
            requireView().findViewById<NumberPicker>(R.id.npk_am_pm).visibility = View.VISIBLE
            requireView().findViewById<NumberPicker>(R.id.nbp_hours).minValue = 1
            requireView().findViewById<NumberPicker>(R.id.nbp_hours).maxValue = 12
            // Requires times to hold a value. Anything from 720 (12:00) up is afternoon, so 1155
            // sets the wheel to PM.
            if (viewModel.times.value!! > 719) {
                requireView().findViewById<NumberPicker>(R.id.npk_am_pm).value = 2
            }

        }

    }

    private fun saveData() {
        EventBus.bus?.post(MessageEvent("on_bot", 1))
        // The wheels are read again here, so the saved time is whatever the wheels show at the
        // moment of saving.
        viewModel.times.value = pickedTime()

        // The stored time is the picked minute.
        val time = viewModel.times.value!!
        val labels = ("${viewModel.labels.value}")
        val timeSnooze = viewModel.minsSnoozes.value!!
        val randomEarlyRing = "${viewModel.randomEarlyRing.value}"
        val uri = "${viewModel.ringTonesUris.value}"
        // A one-off alarm rings on today's weekday bit if still ahead, otherwise on tomorrow's
        if (viewModel.days.value == 0) {
            val calendar = Calendar.getInstance()
            // Calendar.DAY_OF_WEEK numbers Sunday as 1 and Saturday as 7, so every weekday is
            // mapped explicitly rather than shifted.
            var dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            val timeNow = hour * 60 + minute
            // This compares the picked minute, so an alarm set for the current minute goes to
            // tomorrow.
            if (time > timeNow) {
                if (dayOfWeek == Calendar.MONDAY) {
                    viewModel.days.value = 1
                }
                if (dayOfWeek == Calendar.TUESDAY) {
                    viewModel.days.value = 2
                }
                if (dayOfWeek == Calendar.WEDNESDAY) {
                    viewModel.days.value = 4
                }
                if (dayOfWeek == Calendar.THURSDAY) {
                    viewModel.days.value = 8
                }
                if (dayOfWeek == Calendar.FRIDAY) {
                    viewModel.days.value = 16
                }
                if (dayOfWeek == Calendar.SATURDAY) {
                    viewModel.days.value = 32
                }

                if (dayOfWeek == Calendar.SUNDAY) {
                    viewModel.days.value = 64
                }
            } else {
                if (dayOfWeek == Calendar.MONDAY) {
                    viewModel.days.value = 2
                }
                if (dayOfWeek == Calendar.TUESDAY) {
                    viewModel.days.value = 4
                }
                if (dayOfWeek == Calendar.WEDNESDAY) {
                    viewModel.days.value = 8
                }
                if (dayOfWeek == Calendar.THURSDAY) {
                    viewModel.days.value = 16
                }
                if (dayOfWeek == Calendar.FRIDAY) {
                    viewModel.days.value = 32
                }
                if (dayOfWeek == Calendar.SATURDAY) {
                    viewModel.days.value = 64
                }

                // The week wraps, so a one-off alarm set on Sunday for an earlier time goes to
                // Monday's bit, 1.
                if (dayOfWeek == Calendar.SUNDAY) {
                    viewModel.days.value = 1
                }
            }
        }
        val days = viewModel.days.value!!
        val vibrate = viewModel.checkVibrates.value
        // Id 0 is passed for the new row. Editing is done by inserting a new row and then deleting
        // the old one further down, not by updating in place.
        val alarm = Alarm(
            0,
            time,
            days,
            true,
            vibrate!!,
            "${viewModel.ringTitles.value}",
            uri,
            randomEarlyRing,
            timeSnooze,
            labels,
            viewModel.repeatOnes.value!!,
            viewModel.isBedtime.value!!,
            viewModel.mathChallenge.value!!,
            viewModel.randomBefore.value!!,
        )

        // The chosen sound and snooze become the defaults that a new alarm loads in onViewCreated.
        requireContext().getConfig().defaultTitleSong = viewModel.ringTitles.value
        requireContext().getConfig().defaultUriSong = viewModel.ringTonesUris.value
        requireContext().getConfig().defaultTimeSnooze = viewModel.minsSnoozes.value

        requireContext().getDbHelper().insertAlarm(alarm)

        val intent = Intent()
        // Broadcast with action "setalarm" and extra "setalarm" = 5, sent after the insert so that
        // receivers see the new row.
        intent.action = "setalarm"
        intent.putExtra("setalarm", 5)
        requireContext().sendBroadcast(intent)


        // A new alarm (0) or the bedtime preset (-5) has no row to replace.
        if (idAlarm != 0 && idAlarm != -5) {
            requireContext().getDbHelper().deleteAlarm(idAlarm)
        }
        Handler().postDelayed({
            viewModelCreateDefault()
        }, 500)

        EventBus.bus?.post(MessageEvent("showads", 1))
        // Navigation is immediate unless checkAds is 1 or 6 and the device is online; in that case
        // it is delayed by 200 ms, after the "showads" event has been posted.
        if (((requireContext().getConfig().checkAds != 1) || !isOnline()) && ((requireContext().getConfig().checkAds != 6) || !isOnline())) {
            if (navController.currentDestination?.id == R.id.editAlarm) {
                navController.navigate(R.id.action_editAlarm_to_alarm_ios)
            }
        } else {
            Handler().postDelayed({
                if (navController.currentDestination?.id == R.id.editAlarm) {
                    navController.navigate(R.id.action_editAlarm_to_alarm_ios)
                }
            }, 200)
        }

    }

    private fun getData() {
        getTime()

    }

    private fun getTime() {
        // The switch listeners write into the ViewModel, and the observers below write back into
        // the switches, so setting a switch to its current state closes the loop.
        requireView().findViewById<SwitchButton>(R.id.check_math)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // check_math stores its state in mathChallenge as 1 or 0.
                    viewModel.mathChallenge.value = 1
                } else {
                    viewModel.mathChallenge.value = 0
                }
            }
        requireView().findViewById<SwitchButton>(R.id.radom_time)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // radom_time stores its state in randomEarlyRing as the string "1" or "0".
                    viewModel.randomEarlyRing.value = "1"
                } else {
                    viewModel.randomEarlyRing.value = "0"
                }
            }
        // "Add Alarm" and "Edit Alarm" are the raw values set by viewModelCreateDefault and
        // elsewhere, swapped here for localized strings; any other title, such as the bedtime
        // string, is shown as it is.
        viewModel.textTitle.observe(viewLifecycleOwner) {
            if (it == "Add Alarm") {
                requireView().findViewById<TextView>(R.id.title_edit).text =
                    requireContext().getString(R.string.alarm_add)
            } else if (it == "Edit Alarm") {
                requireView().findViewById<TextView>(R.id.title_edit).text =
                    requireContext().getString(R.string.edit_alarm)
            } else {
                requireView().findViewById<TextView>(R.id.title_edit).text = "${it}"
            }
        }

        viewModel.mathChallenge.observe(viewLifecycleOwner) {
            // Any non-zero value counts as on.
            if (it != 0) {
                requireView().findViewById<SwitchButton>(R.id.check_math).isChecked = true
            } else {
                requireView().findViewById<SwitchButton>(R.id.check_math).isChecked = false
            }
        }
        viewModel.randomEarlyRing.observe(viewLifecycleOwner) {
            // Only the exact string "0" turns the switch off; "1", null and other values show it
            // as on.
            if (it == "0") {
                requireView().findViewById<SwitchButton>(R.id.radom_time).isChecked = false
            } else {
                requireView().findViewById<SwitchButton>(R.id.radom_time).isChecked = true
            }
        }

        viewModel.textLabel.observe(viewLifecycleOwner) {
            // "Label" is the value viewModelCreateDefault sets, shown as a localized string.
            if (it == "Label") {
                requireView().findViewById<TextView>(R.id.tv_label_x).text =
                    requireContext().getString(R.string.labelxx)
            } else {

                requireView().findViewById<TextView>(R.id.tv_label_x).text = "${it}"
            }
        }
        // Splits total minutes into wheel values. In 12-hour mode afternoon times are shifted down
        // by 720 first: 1155 gives minutes (1155 - 720) % 60 = 15 and hours (435 - 15) / 60 = 7.
        viewModel.times.observe(viewLifecycleOwner) {
            val mode24h = requireContext().getConfig().set24h

            if (mode24h) {
                requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value = it % 60
                requireView().findViewById<NumberPicker>(R.id.nbp_hours).value =
                    (it - requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value) / 60
            } else {
                if (it < 720) {
                    requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value = it % 60
                    requireView().findViewById<NumberPicker>(R.id.nbp_hours).value =
                        (it - requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value) / 60
                } else {
                    requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value =
                        (it - 720) % 60
                    requireView().findViewById<NumberPicker>(R.id.nbp_hours).value =
                        ((it - 720) - requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value) / 60
                }
            }
            val context = requireContext()
            val str = context.getString(R.string.alarm_random_10_to_30_min_before_12_30)
            // These four branches pad hours and minutes below 10 with a leading zero, so hour 7
            // and minute 5 show as "07:05". The text uses the wheel values, so in 12-hour mode it
            // shows the 12-hour figure.
            if ((requireView().findViewById<NumberPicker>(R.id.nbp_hours).value < 10) && (requireView().findViewById<NumberPicker>(
                    R.id.nbp_minutes
                ).value < 10)
            ) {
                requireView().findViewById<TextView>(R.id.tv_random).text =
                    "$str 0${requireView().findViewById<NumberPicker>(R.id.nbp_hours).value}:0${
                        requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value
                    }"
            } else if ((requireView().findViewById<NumberPicker>(R.id.nbp_hours).value >= 10) && (requireView().findViewById<NumberPicker>(
                    R.id.nbp_minutes
                ).value < 10)
            ) {
                requireView().findViewById<TextView>(R.id.tv_random).text =
                    "$str ${requireView().findViewById<NumberPicker>(R.id.nbp_hours).value}:0${
                        requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value
                    }"
            } else if ((requireView().findViewById<NumberPicker>(R.id.nbp_hours).value < 10) && (requireView().findViewById<NumberPicker>(
                    R.id.nbp_minutes
                ).value >= 10)
            ) {
                requireView().findViewById<TextView>(R.id.tv_random).text =
                    "$str 0${requireView().findViewById<NumberPicker>(R.id.nbp_hours).value}:${
                        requireView().findViewById<NumberPicker>(
                            R.id.nbp_minutes
                        ).value
                    }"
            } else {

                requireView().findViewById<TextView>(R.id.tv_random).text =
                    "$str ${requireView().findViewById<NumberPicker>(R.id.nbp_hours).value}:${
                        requireView().findViewById<NumberPicker>(
                            R.id.nbp_minutes
                        ).value
                    }"
            }

        }



        viewModel.ringTitles.observe(viewLifecycleOwner) {

            // "Default" is the value viewModelCreateDefault sets; in that case the title from the
            // layout is left as it is.
            if (it != "Default") {
                requireView().findViewById<TextView>(R.id.song_title_edit).text = "${it}"

            }

        }
        viewModel.labels.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.label_edit).text = it
        }

        viewModel.days.observe(viewLifecycleOwner) {
            // Days is a weekday bitmask: 127 is all seven bits, 31 is Monday through Friday (1 + 2
            // + 4 + 8 + 16), and 0 means no repeat.
            when (it) {
                127 -> {
                    requireView().findViewById<TextView>(R.id.tv_repeat).text =
                        requireContext().getString(R.string.every_day)
                }
                31 -> {
                    requireView().findViewById<TextView>(R.id.tv_repeat).text =
                        requireContext().getString(R.string.monto)
                }
                0 -> {
                    requireView().findViewById<TextView>(R.id.tv_repeat).text =
                        requireContext().getString(R.string.nerver)
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tv_repeat).text =
                        requireContext().getSelectedDaysString(it)
                }
            }
            // A one-off alarm shows the no-repeat text even when saveData has given it a single
            // weekday bit.
            if (viewModel.repeatOnes.value == true) {
                requireView().findViewById<TextView>(R.id.tv_repeat).text =
                    requireContext().getString(R.string.nerver)
            }
        }
        viewModel.minsSnoozes.observe(viewLifecycleOwner) {
            val mins = requireContext().getString(R.string.mins)
            // For example, 10 shows as "10" followed by the localized minutes word.
            requireView().findViewById<TextView>(R.id.tv_snooze_edit).text = "${it} ${mins}"
        }


    }

    private fun setTime() {
        // Each wheel writes the time the wheels show, AM/PM included, as saveData stores it.
        val listener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            if (oldVal != newVal) {
                viewModel.times.value = pickedTime()
            }
        }
        requireView().findViewById<NumberPicker>(R.id.nbp_hours).setOnValueChangedListener(listener)
        requireView().findViewById<NumberPicker>(R.id.nbp_minutes).setOnValueChangedListener(listener)
        requireView().findViewById<NumberPicker>(R.id.npk_am_pm).setOnValueChangedListener(listener)

    }

    /**
     * The time the wheels show, in minutes. In 12-hour mode 12 AM becomes 0 hours, 12 PM stays 12,
     * and other PM hours add 12. For example, 7:15 PM is (7+12)*60+15 = 1155.
     */
    private fun pickedTime(): Int {
        val hours = requireView().findViewById<NumberPicker>(R.id.nbp_hours).value
        val minutes = requireView().findViewById<NumberPicker>(R.id.nbp_minutes).value
        // In 24-hour mode the AM/PM wheel is ignored.
        if (requireContext().getConfig().set24h) {
            return hours * 60 + minutes
        }
        val pm = requireView().findViewById<NumberPicker>(R.id.npk_am_pm).value == 2
        // The hour % 12 step maps 12 to 0 before PM adds 12, so 12:30 AM gives 30 and 12:30 PM
        // gives 750.
        return (hours % 12 + if (pm) 12 else 0) * 60 + minutes
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {
            R.id.cancel_alarm -> {
                EventBus.bus?.post(MessageEvent("showads", 1))
                // This is the same ad and online test as in saveData; when it passes, the screen
                // goes to the alarm list after 190 ms instead of popping the back stack.
                if (((requireContext().getConfig().checkAds != 1) || !isOnline()) && ((requireContext().getConfig().checkAds != 6) || !isOnline())) {

                    navController.popBackStack()
                    EventBus.bus?.post(MessageEvent("on_bot", 1))

                } else {
                    Handler().postDelayed({
                        if (navController.currentDestination?.id == R.id.editAlarm) {
                            navController.navigate(R.id.action_editAlarm_to_alarm_ios)
                        }
                        EventBus.bus?.post(MessageEvent("on_bot", 1))
                    }, 190)


                }

                Handler().postDelayed({
                    viewModelCreateDefault()
                }, 300)
            }
            R.id.save_alarm -> {
                // check2 only increases in this fragment instance, so later taps only raise the
                // count.
                check2++
                if (check2 == 1) {
                    saveData()
                }

            }
        }
    }

    /**
     * Restores the activity-scoped ViewModel to a new-alarm state. The strings "Alarm", "Default",
     * "Label" and "Add Alarm" are values the observers check for and replace or skip.
     */
    fun viewModelCreateDefault(){
        viewModel.mathChallenge.value = 0
        viewModel.times.value = 12 * 60 + 30
        viewModel.days.value = 0
        viewModel.minsSnoozes.value = 10
        viewModel.labels.value = "Alarm"
        viewModel.ringTitles.value = "Default"
        viewModel.ringTonesUris.value = ""
        // With repeatOnes true and days 0, the next save treats the alarm as one-off and picks its
        // weekday bit.
        viewModel.repeatOnes.value = true
        viewModel.checkVibrates.value = true
        viewModel.isBedtime.value = false
        viewModel.textLabel.value = "Label"
        viewModel.textTitle.value = "Add Alarm"
        viewModel.times.value = 12 * 60 + 30
        viewModel.randomEarlyRing.value = "0"
        viewModel.randomBefore.value = true
    }
    /**
     * Returns false when there is no active network or when the active network is not connected.
     */
    fun isOnline(): Boolean {
        val connMgr =
            (requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        return (networkInfo != null && networkInfo.isConnected)
    }
}
