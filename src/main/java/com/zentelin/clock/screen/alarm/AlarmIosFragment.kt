/*
 * Lists the stored alarms, lets the user switch them on and off, open them for editing, swipe them
 * away, and turns each state into a scheduled or cancelled alarm. The list is built from the
 * database by initListView in one of two modes: 0 for normal view and 1 for edit mode, where taps
 * open the editor. The edit label, a swipe, a "setalarm" broadcast and a checkads value of 1 all
 * rebuild or re-read the shared alarms list. The back callback posts bus events and then leaves
 * for the exit screen, and clickRate drives a star rating dialog through onTouch.
 */
package com.zentelin.clock.screen.alarm

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.adapter.AlarmIosAdapter
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.extensions.SwipeToDelete
import com.zentelin.clock.extensions.cancelAlarmClock
import com.zentelin.clock.extensions.getConfig
import com.zentelin.clock.extensions.getDbHelper
import com.zentelin.clock.extensions.scheduleNextAlarm
import com.zentelin.clock.extensions.scheduleNextAlarmRandom
import com.zentelin.clock.interfaces.OnCustomClickListener
import com.zentelin.clock.objects.Alarm
import com.zentelin.clock.screen.shareviewmodel.ViewModel
import com.simplemobiletools.clock.interfaces.ToggleAlarmInterface
import com.simplemobiletools.commons.extensions.toast

import java.util.Calendar

/**
 * Serves as its own toggle callback, as the click listener for the scale-animated add and setting
 * views, and as the touch listener for the five rating stars.
 */
@Suppress("DEPRECATION")
class AlarmIosFragment : Fragment(), ToggleAlarmInterface, OnCustomClickListener,
    View.OnTouchListener {
    /**
     * Assigned first in onViewCreated; most navigations below first check that the current
     * destination is alarm_ios, because navigating by an action id that isn't defined from the
     * current destination throws.
     */
    lateinit var navController: NavController
    /**
     * Scoped to the activity, so this fragment and others in the same activity share one instance;
     * it is only read after onViewCreated sets it.
     */
    private var viewModel: ViewModel? = null
    /**
     * Replaced on every initListView, and the swipe callback always acts on the adapter that is
     * current when the swipe happens.
     */
    lateinit var adapters: AlarmIosAdapter
    /**
     * The same list object is handed to the adapter, so clear() before a rebuild also empties the
     * list the old adapter holds until a new one replaces it.
     */
    private var alarms = ArrayList<Alarm>()
    /**
     * Bound again each time clickRate inflates the dialog; onTouch repaints them.
     */
    private var one_star: ImageView? = null
    private var two_star: ImageView? = null
    private var three_star: ImageView? = null
    private var four_star: ImageView? = null
    private var five_star: ImageView? = null
    /**
     * Becomes true on any star touch; isFiveStar is true only when the fifth star was the last one
     * touched. clickRate resets both, so a new dialog starts with no choice.
     */
    private var isChoseStar = false
    private var isFiveStar = false
    private var dialog: AlertDialog? = null
    /**
     * Kept so the next list build can detach it before attaching a new helper.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_alarm, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        // These steps use requireView, which works here because onCreateView has already returned
        // the view; the list starts in mode 0.
        addAlarm()
        initListView(0)
        requireView().findViewById<TextView>(R.id.edit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val tv = requireView().findViewById<TextView>(R.id.edit)
                    // The label's current text decides the mode: "edit" shows the settings button,
                    // rebuilds in mode 1 and relabels to "done"; any other text reverses all
                    // three.
                    if (tv.text == requireContext().getString(R.string.edit)
                    ) {
                        val img = requireView().findViewById<RelativeLayout>(R.id.setting_alarm)
                        img.visibility = View.VISIBLE
                        // Emptied before the rebuild, and initListView then assigns a freshly read
                        // list.
                        alarms.clear()
                        initListView(1)
                        val tv = requireView().findViewById<TextView>(R.id.edit)
                        tv.text = requireContext().getString(R.string.done)
                    } else {
                        val img = requireView().findViewById<RelativeLayout>(R.id.setting_alarm)
                        img.visibility = View.GONE
                        alarms.clear()
                        initListView(0)
                        val tv = requireView().findViewById<TextView>(R.id.edit)
                        tv.text = requireContext().getString(R.string.edit)
                    }
                }
            })
        // Must come before updateRecycleviewAfterADS, which dereferences viewModel with !!.
        viewModel = ViewModelProviders.of(requireActivity()).get(ViewModel::class.java)
        updateRecycleviewAfterADS()
        // Bound to the view's lifecycle, so the callback is dropped when the view is destroyed.
        // Every back press posts "showads" and "off_bot" and then goes to the exit screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            EventBus.bus?.post(
                MessageEvent(
                    "showads",
                    1
                )
            )
            // && binds tighter than ||, so this reads (checkAds 1 and online) or (checkAds 6 and
            // online); for example, checkAds 6 while offline takes the immediate branch.
            if (requireContext().getConfig().checkAds == 1 && isOnline() ||
                requireContext().getConfig().checkAds == 6 && isOnline()
            ) {
                EventBus.bus?.post(
                    MessageEvent(
                        "off_bot",
                        1
                    )
                )
                // The no-argument Handler posts to the current thread's looper; the 120 ms delay
                // puts navigation after the posted bus events.
                val handler = Handler()
                handler.postDelayed({
                    // The destination is checked again inside the delayed task because it may have
                    // changed during the 120 ms.
                    if (navController.currentDestination?.id == R.id.alarm_ios) {
                        navController.navigate(R.id.action_alarm_ios_to_exit_Fragment)
                    }
                }, 120)
            } else {
                EventBus.bus?.post(
                    MessageEvent(
                        "off_bot",
                        1
                    )
                )
                if (navController.currentDestination?.id == R.id.alarm_ios) {
                    navController.navigate(R.id.action_alarm_ios_to_exit_Fragment)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver isn't
            // registered; the empty catch swallows that and any other failure.
            requireContext().unregisterReceiver(alarmUpReceiver)
        } catch (e: Exception) {

        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Registered on every onStart but unregistered only in onDestroy; failures are
            // swallowed here too.
            requireContext().registerReceiver(alarmUpReceiver, IntentFilter("setalarm"))
        } catch (e: Exception) {

        }
    }

    /**
     * Reacts to "setalarm" by re-reading the alarms, marking the chosen one enabled in memory and
     * scheduling it. For example, stored ids 3, 7 and 5 give maxOf 7, and that alarm is scheduled.
     */
    internal var alarmUpReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "setalarm") {
                if (alarms.size > 0) {
                    // The saved alarm is the newest row: ids only grow (AUTOINCREMENT), so it has
                    // the highest id, even when the newest held alarm was deleted before.
                    alarms = context.getDbHelper().getAlarms()
                    val id = alarms.maxOf { it.id }
                    val alarm = alarms.firstOrNull { it.id == id }
                    if (alarm != null) {
                        alarm.isEnabled = true
                        checkAlarmState(alarm)
                    }
                } else {
                    // Reached when the held list was empty; the first row of the fresh read is
                    // taken instead of the highest id.
                    alarms = context.getDbHelper().getAlarms()
                    val id: Int = alarms[0].id
                    val alarm = alarms.firstOrNull { it.id == id }
                    if (alarm != null) {
                        alarm.isEnabled = true
                        checkAlarmState(alarm)
                    }
                }
            }
        }
    }

    /**
     * Builds and shows the rating dialog; star touches go to this fragment's onTouch, and the rate
     * button acts on the flags that onTouch sets.
     */
    private fun clickRate() {
        isFiveStar = false
        isChoseStar = false
        val inflater = this.layoutInflater
        val dialogBuilder = AlertDialog.Builder(requireContext())
        val dialogView = inflater.inflate(R.layout.dialog_rate_app, null)
        val close: ImageView = dialogView.findViewById(R.id.btn_close_dialog)
        val later: RelativeLayout = dialogView.findViewById(R.id.btn_later)
        val rate: RelativeLayout = dialogView.findViewById(R.id.layout_send_rate)
        one_star = dialogView.findViewById(R.id.one_star)
        two_star = dialogView.findViewById(R.id.two_star)
        three_star = dialogView.findViewById(R.id.three_star)
        four_star = dialogView.findViewById(R.id.four_star)
        five_star = dialogView.findViewById(R.id.five_star)
        one_star?.setOnTouchListener(this)
        two_star?.setOnTouchListener(this)
        three_star?.setOnTouchListener(this)
        four_star?.setOnTouchListener(this)
        five_star?.setOnTouchListener(this)

        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(true)
        dialog = dialogBuilder.create()
        dialog?.show()
        // The dialog is already cancelable from the builder; this sets it again on the shown
        // instance.
        dialog?.setCancelable(true)
        close.setOnClickListener {
            dialog?.dismiss()
        }
        // rateApp is stored as true before the star choice is checked, so pressing rate with no
        // star selected still sets it. Five stars opens the store; one to four stars thanks the
        // user and finishes the activity.
        rate.setOnClickListener {
            requireContext().getConfig().rateApp = true
            if (isChoseStar) {
                if (isFiveStar) {
                    gotoMarket()
                    Toast.makeText(
                        requireContext(),
                        "Please rate us 5 start",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        requireContext(),
                        "Thanks you",
                        Toast.LENGTH_LONG
                    ).show()
                    requireActivity().finish()
                    dialog?.dismiss()
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    "Please select the star above to rate the application",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // Closes both the dialog and the whole activity.
        later.setOnClickListener {
            dialog?.dismiss()
            requireActivity().finish()
        }
        // Clears the window background so only the inflated layout draws the dialog's shape.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Tries the market scheme first; when no installed app handles it, startActivity throws
     * ActivityNotFoundException and the web store page for the same package id opens instead.
     */
    fun gotoMarket() {
        val uri = Uri.parse("market://details?id=" + requireContext().packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // Opens the store in a separate task that isn't kept in this app's history.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().packageName)
                )
            )
        }
    }

    /**
     * Receives clicks for the two views wired in addAlarm. Adding passes id 0, while list item
     * taps in edit mode pass a stored alarm id.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {
            R.id.add -> {
                if (navController.currentDestination?.id == R.id.alarm_ios) {
                    val bundles = bundleOf("id" to 0)
                    navController.navigate(R.id.action_alarm_ios_to_editAlarm, bundles)
                    // Posted only when the navigation happened, unlike the back path, which posts
                    // it every time.
                    EventBus.bus?.post(
                        MessageEvent(
                            "off_bot",
                            1
                        )
                    )
                }
            }
            R.id.setting_alarm -> {
                if (navController.currentDestination?.id == R.id.alarm_ios) {
                    navController.navigate(R.id.action_alarm_ios_to_seting)
                }
            }

        }
    }

    /**
     * Enabled alarms get a normal schedule, plus one random extra when requested; disabled ones
     * are cancelled. context may be null after detach, and then every call here is skipped.
     */
    private fun checkAlarmState(alarm: Alarm) {
        if (alarm.isEnabled) {
            context?.scheduleNextAlarm(alarm, true)
            // When randomEarlyRing is "1", a second schedule is added with a random value from 10 to 30,
            // both ends included, next to the normal one.
            if (alarm.randomEarlyRing == "1"){
                val randomValue = (10..30).random()
                context?.scheduleNextAlarmRandom(alarm, randomValue)
            }
        } else {
            context?.cancelAlarmClock(alarm)
        }
    }

    /**
     * The database write comes first; the in-memory alarm and its schedule change only when that
     * write reports success, and an id not in alarms changes nothing in memory.
     */
    override fun alarmToggled(id: Int, isEnabled: Boolean) {
        if (requireContext().getDbHelper().updateAlarmEnabledState(id, isEnabled)) {
            val alarm = alarms.firstOrNull { it.id == id }
            if (alarm != null) {
                alarm.isEnabled = isEnabled
                checkAlarmState(alarm)
            }
        }
    }

    private fun addAlarm() {
        // Registers this fragment as OnCustomClickListener for the add and settings views;
        // OnCustomClick tells them apart by view id.
        PhotorTool.clickScaleView(requireView().findViewById<RelativeLayout>(R.id.add), this)
        PhotorTool.clickScaleView(requireView().findViewById<RelativeLayout>(R.id.setting_alarm), this)
    }

    /**
     * Acts on every event type, so the first touch already selects a star. A star paints every
     * star up to itself checked and the rest off; for example, three_star checks stars 1 to 3 and
     * clears 4 and 5. Returning false leaves the event to the view's own handling.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v?.id) {
            R.id.one_star -> {
                isChoseStar = true
                isFiveStar = false
                one_star?.setImageResource(R.drawable.star_checked)
                two_star?.setImageResource(R.drawable.ic_star_off)
                three_star?.setImageResource(R.drawable.ic_star_off)
                four_star?.setImageResource(R.drawable.ic_star_off)
                five_star?.setImageResource(R.drawable.ic_star_off)
            }
            R.id.two_star -> {
                isChoseStar = true
                isFiveStar = false
                one_star?.setImageResource(R.drawable.star_checked)
                two_star?.setImageResource(R.drawable.star_checked)
                three_star?.setImageResource(R.drawable.ic_star_off)
                four_star?.setImageResource(R.drawable.ic_star_off)
                five_star?.setImageResource(R.drawable.ic_star_off)
            }
            R.id.three_star -> {
                isChoseStar = true
                isFiveStar = false
                one_star?.setImageResource(R.drawable.star_checked)
                two_star?.setImageResource(R.drawable.star_checked)
                three_star?.setImageResource(R.drawable.star_checked)
                four_star?.setImageResource(R.drawable.ic_star_off)
                five_star?.setImageResource(R.drawable.ic_star_off)
            }
            R.id.four_star -> {
                isChoseStar = true
                isFiveStar = false
                one_star?.setImageResource(R.drawable.star_checked)
                two_star?.setImageResource(R.drawable.star_checked)
                three_star?.setImageResource(R.drawable.star_checked)
                four_star?.setImageResource(R.drawable.star_checked)
                five_star?.setImageResource(R.drawable.ic_star_off)
            }
            R.id.five_star -> {
                isChoseStar = true
                isFiveStar = true
                one_star?.setImageResource(R.drawable.star_checked)
                two_star?.setImageResource(R.drawable.star_checked)
                three_star?.setImageResource(R.drawable.star_checked)
                four_star?.setImageResource(R.drawable.star_checked)
                five_star?.setImageResource(R.drawable.star_checked)
            }

        }
        return false
    }

    fun isOnline(): Boolean {
        val connectivityManager =
            requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, so the result is true only
        // for a non-null, connected network.
        val networkInfo = connectivityManager.activeNetworkInfo
        return !(networkInfo == null || !networkInfo.isConnected)
    }


    /**
     * check is handed to the adapter and decides whether item taps open the editor. Each build
     * reads the alarms, rewrites the days of repeatOne alarms and saves them, reads again and then
     * sets up a new adapter and swipe helper.
     */
    private fun initListView(check: Int) {
        context?.getDbHelper()?.getAlarms()?.let {
            alarms = it
            // The range 0..size-1 is empty when there are no alarms, so nothing is rewritten.
            for (i in 0..alarms.size - 1) {
                val calendar = Calendar.getInstance()
                val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
                // Minutes since midnight, on the same scale as timeInMinutes; 07:30 gives 7 * 60 +
                // 30 = 450.
                val now = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
                // Day bits: Monday = 1, Tuesday = 2, ... Saturday = 32, Sunday = 64
                var current = 0
                // Only repeatOne alarms are rewritten, always to a single day bit. For example, on
                // Wednesday at 10:00 (now 600), an 08:00 alarm (480) is not ahead, so it gets
                // Thursday, 8. An alarm at exactly 600 also counts as passed, because the test is
                // strict.
                if (alarms[i].repeatOne) {
                    if (alarms[i].timeInMinutes > now) {
                        // Alarm time still ahead today: ring today
                        if (dayOfWeek == Calendar.MONDAY) {
                            current = current or 1
                        }
                        if (dayOfWeek == Calendar.TUESDAY) {
                            current = current or 2
                        }
                        if (dayOfWeek == Calendar.WEDNESDAY) {
                            current = current or 4
                        }
                        if (dayOfWeek == Calendar.THURSDAY) {
                            current = current or 8
                        }
                        if (dayOfWeek == Calendar.FRIDAY) {
                            current = current or 16
                        }
                        if (dayOfWeek == Calendar.SATURDAY) {
                            current = current or 32
                        }
                        if (dayOfWeek == Calendar.SUNDAY) {
                            current = current or 64
                        }
                    } else {
                        // Alarm time already passed today: ring tomorrow
                        if (dayOfWeek == Calendar.MONDAY) {
                            current = current or 2
                        }
                        if (dayOfWeek == Calendar.TUESDAY) {
                            current = current or 4
                        }
                        if (dayOfWeek == Calendar.WEDNESDAY) {
                            current = current or 8
                        }
                        if (dayOfWeek == Calendar.THURSDAY) {
                            current = current or 16
                        }
                        if (dayOfWeek == Calendar.FRIDAY) {
                            current = current or 32
                        }
                        if (dayOfWeek == Calendar.SATURDAY) {
                            current = current or 64
                        }
                        if (dayOfWeek == Calendar.SUNDAY) {
                            current = current or 1
                        }
                    }
                    // Copies every field of the read alarm except the days, which become the
                    // single bit computed above.
                    val updatedAlarm = Alarm(
                        alarms[i].id,
                        alarms[i].timeInMinutes,
                        current,
                        alarms[i].isEnabled,
                        alarms[i].vibrate,
                        alarms[i].soundTitle,
                        alarms[i].soundUri,
                        alarms[i].randomEarlyRing,
                        alarms[i].timeSnooze,
                        alarms[i].label,
                        alarms[i].repeatOne,
                        alarms[i].isBedtime,
                        alarms[i].mathChallenge,
                        true
                    )
                    // Each rewritten alarm is saved right away, so the read below already returns
                    // the new day bits.
                    requireContext().getDbHelper().updateAlarm(updatedAlarm)
                }
            }

            // Read again so the list and adapter show the saved day bits rather than the rows from
            // before the rewrite.
            context?.getDbHelper()?.getAlarms()?.let {
                alarms = it
                requireView().findViewById<RecyclerView>(R.id.alarms_list_ios).also {
                    // reverseLayout is true, so position 0 is drawn at the bottom and the last
                    // position at the top.
                    it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
                    adapters = AlarmIosAdapter(check,
                        requireContext(),
                        alarms,
                        object : ToggleAlarmInterface {
                            override fun alarmToggled(id: Int, isEnabled: Boolean) {
                                // Unlike the fragment's own alarmToggled, this path also shows an
                                // error toast when the database write fails.
                                if (context!!.getDbHelper().updateAlarmEnabledState(id, isEnabled)) {
                                    val alarm = alarms.firstOrNull { it.id == id }
                                    if (alarm != null) {
                                        alarm.isEnabled = isEnabled
                                        checkAlarmState(alarm)
                                    }
                                } else {
                                    activity!!.toast(R.string.unknown_error_occurred)
                                }
                            }
                        },
                        object : AlarmIosAdapter.ItemClickListener {
                            override fun onClick(pos: Int) {
                                // Only in edit mode does a tap open the editor, with the tapped
                                // alarm's stored id; in mode 0 taps do nothing.
                                if (check == 1) {
                                    val bundles = bundleOf("id" to alarms[pos].id)
                                    EventBus.bus?.post(
                                        MessageEvent(
                                            "off_bot",
                                            1
                                        )
                                    )
                                    navController.navigate(R.id.action_alarm_ios_to_editAlarm, bundles)
                                }
                            }
                        }, object : AlarmIosAdapter.ItemLongClick{
                            override fun onLongClick(pos: Int) {

                            }

                        })
                    requireView().findViewById<RecyclerView>(R.id.alarms_list_ios).adapter = adapters

                    val swipeToDeleteCallback =  object:SwipeToDelete(requireContext()){
                            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                                Log.i("adapterPros", viewHolder.adapterPosition.toString())
                                // The position is read before any list change, so it still indexes
                                // the alarm that was swiped.
                                val position = viewHolder.adapterPosition
                                adapters.notifyItemRemoved(position)
                                Log.i("adapterPros", alarms[position].id.toString())
                                // The row is deleted by the id found at the swiped position, not
                                // by the position itself.
                                context!!.getDbHelper().deleteAlarm(alarms[position].id)
                                adapters.deleteItem()
                                alarms.clear()
                                // After a delete the list is rebuilt from the database in the
                                // same mode, so `alarms` and the adapter match the stored rows
                                // again.
                                initListView(check)
                            }
                        }
                    // The helper of the list built before is taken off, so one helper handles swipes.
                    itemTouchHelper?.attachToRecyclerView(null)
                    // A new helper is created for each rebuilt list, with the swipe callback that
                    // uses this build's check mode.
                    itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
                    itemTouchHelper!!.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.alarms_list_ios))
                    // With the reversed layout, the last position sits at the top, so this scrolls
                    // the list to its top end.
                    requireView().findViewById<RecyclerView>(R.id.alarms_list_ios).scrollToPosition(alarms.size -1)
                    adapters.notifyItemInserted(alarms.size - 1)
                }
            }
        }
    }

    /**
     * Observes with the view's lifecycle, so no update reaches the view after it is destroyed. A
     * value of 1 clears the list and rebuilds it in mode 0; null and other values are ignored.
     */
    private fun updateRecycleviewAfterADS() {
        viewModel!!.checkads
            .observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(t: Int?) {
                    if (t != null) {
                        if (t == 1) {
                            alarms.clear()
                            initListView(0)
                        }
                    }
                }
            })
    }

}
