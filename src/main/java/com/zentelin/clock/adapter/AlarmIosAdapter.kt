/*
 * Binds a list of Alarm objects to item_alarm_ios rows in a RecyclerView and sends row taps and
 * switch changes back to the host. Each bind runs setupView first for the time text, AM/PM label,
 * switch state and colours. onBindViewHolder then adds the edit-mode controls driven by check, the
 * bedtime tag and the day text. A row tap records its position in positionDelete and goes to
 * ItemClickListener, while switch changes reach ToggleAlarmInterface.alarmToggled with the alarm
 * id. Selection is kept as alarm ids in selectedKeys; getSelectedItemPositions turns these into
 * current positions, highest first by default, for removeSelectedItems to announce.
 */
package com.zentelin.clock.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zentelin.clock.R
import com.zentelin.clock.db.DB
import com.zentelin.clock.extensions.getConfig
import com.zentelin.clock.extensions.getFormattedTime
import com.zentelin.clock.extensions.getSelectedDaysString
import com.zentelin.clock.objects.Alarm
import com.simplemobiletools.clock.interfaces.ToggleAlarmInterface
import com.suke.widget.SwitchButton
import kotlinx.android.synthetic.main.item_alarm_ios.view.*

//item_alarm_ios
class AlarmIosAdapter (
        var check : Int,
        var context: Context,
        var listAlarm: ArrayList<Alarm>,
        val toggleAlarmInterface: ToggleAlarmInterface,
        private val listener: AlarmIosAdapter.ItemClickListener,
        private val longListener: AlarmIosAdapter.ItemLongClick,


) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Adapter position of the most recently tapped row; it stays -1 until a row is tapped.
    var positionDelete = -1

    // Selected alarms are held by id rather than by position, so a selection stays valid when rows
    // move; insertion order is kept and a repeated id is stored once.
    var selectedKeys = LinkedHashSet<Int>()
    // Counts row taps for as long as the adapter lives; nothing in the adapter resets it.
    var count = 0

    var db: DB? = null

    var index = -1

    var index2 = -1
    var id = 0

    var click  = 0

    // Receives the tapped row's adapter position, which is RecyclerView.NO_POSITION (-1) if the
    // row is being removed when it is tapped.
    interface ItemClickListener {
        fun onClick(pos: Int)
    }
    interface ItemLongClick {
        fun onLongClick(pos: Int)
    }

    interface ItemDelete{
        fun delete(pos : Int)
    }


    // There is one view type, so every row inflates item_alarm_ios; it is not attached to the
    // parent because RecyclerView attaches it.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_alarm_ios, parent, false)
        return AlarmViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val alarm: Alarm = listAlarm[position]

        // setupView runs before the day text is set below, so that text keeps the colour setupView
        // gave it.
        setupView(holder.itemView, alarm, position)

        // check == 1 is edit mode: every row shows the edit icon, but only the last row shows the
        // delete label. Any other value hides both.
        if (check == 1){
            holder.itemView.img_edit.visibility = View.VISIBLE
            if (position == listAlarm.size -1){
                holder.itemView.tv_delete.visibility = View.VISIBLE
            } else {
                holder.itemView.tv_delete.visibility = View.GONE
            }

        }
        else{
            holder.itemView.img_edit.visibility = View.GONE
            holder.itemView.tv_delete.visibility = View.GONE
        }

        if (alarm.isBedtime == true)
        {
            holder.itemView.tv_bed.visibility = View.VISIBLE
        }
        else{
            holder.itemView.tv_bed.visibility = View.GONE
        }

        // A repeating alarm shows the days from alarm.days, while a one-time alarm shows a fixed
        // string resource.
        if (alarm.repeatOne == false){
            holder.itemView.tv_day_ios.text = context.getSelectedDaysString(alarm.days)
        }
        else{
            holder.itemView.tv_day_ios.text = context.getString(R.string.nerver)
        }

        // A new listener is made on each bind and reads the holder's current position at tap time,
        // not the position it was bound with.
        holder.itemView.alarm_frame_ios.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // The row's position at the time of the tap, after any removal since it was bound.
                positionDelete = holder.adapterPosition

                listener.onClick(holder.adapterPosition)

                count +=1

                develop()
            }
        })
    }

    fun develop(){
    }

    override fun getItemCount(): Int {
        return listAlarm.size
    }


    private fun setupView(view: View, alarm: Alarm, position: Int) {

        val isSelected = selectedKeys.contains(alarm.id)

        // In 12-hour mode the AM/PM label is shown and the minutes past midnight are split at 720.
        // For example, 450 is below 720, so it shows AM with 450 * 60 = 27000 seconds; 720 itself
        // shows PM with 0 seconds.
        if (view.context!!.getConfig().set24h == false){
            val view2 = view.findViewById<TextView>(R.id.tv_am)
            view2.visibility = View.VISIBLE
            // The shown time is timeInMinutes. For example, 810 gives (810 - 720) * 60 = 5400
            // seconds, formatted with a PM label.
            val i = alarm.timeInMinutes

            if (i < 720){
                view.findViewById<TextView>(R.id.tv_am).text = "AM"
                view.findViewById<TextView>(R.id.alarm_time_ios).text = view.context!!.getFormattedTime(i * 60, false, false).toString()
            }
            else{
                view.findViewById<TextView>(R.id.tv_am).text = "PM"
                view.findViewById<TextView>(R.id.alarm_time_ios).text = view.context!!.getFormattedTime((i - 720) * 60, false, false).toString()
            }
        }
        else{

            // The 24-hour display has no AM/PM split.
            view.findViewById<TextView>(R.id.alarm_time_ios).text = view.context.getFormattedTime(alarm.timeInMinutes * 60, false, false)
        }
        // The text colour below follows the switch state just assigned: full white when enabled,
        // #73 alpha (about 45%) when disabled. A recycled row's listener names its previous alarm, so
        // it goes before the switch is set.
        view.findViewById<SwitchButton>(R.id.alarm_switch_ios).setOnCheckedChangeListener(null)
        view.findViewById<SwitchButton>(R.id.alarm_switch_ios).isChecked = alarm.isEnabled

        if (view.findViewById<SwitchButton>(R.id.alarm_switch_ios).isChecked == true){
            view.findViewById<TextView>(R.id.tv_day_ios).setTextColor(Color.parseColor("#FFFFFF"))
            view.findViewById<TextView>(R.id.alarm_time_ios).setTextColor(Color.parseColor("#FFFFFF"))
            view.findViewById<TextView>(R.id.tv_am).setTextColor(Color.parseColor("#FFFFFF"))
        }
        else{
            view.findViewById<TextView>(R.id.tv_day_ios).setTextColor(Color.parseColor("#73FFFFFF"))
            view.findViewById<TextView>(R.id.alarm_time_ios).setTextColor(Color.parseColor("#73FFFFFF"))
            view.findViewById<TextView>(R.id.tv_am).setTextColor(Color.parseColor("#73FFFFFF"))
        }

        // Each change reports the alarm id with the switch's new state and recolours the three
        // texts to match the colours chosen at bind time.
        view.findViewById<SwitchButton>(R.id.alarm_switch_ios).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(view2: SwitchButton, isChecked: Boolean) {
                if (isChecked){
                    toggleAlarmInterface.alarmToggled(alarm.id, view.findViewById<SwitchButton>(R.id.alarm_switch_ios).isChecked)
                    view.findViewById<TextView>(R.id.tv_day_ios).setTextColor(Color.parseColor("#FFFFFF"))
                    view.findViewById<TextView>(R.id.alarm_time_ios).setTextColor(Color.parseColor("#FFFFFF"))
                    view.findViewById<TextView>(R.id.tv_am).setTextColor(Color.parseColor("#FFFFFF"))
                }
                else{
                    toggleAlarmInterface.alarmToggled(alarm.id, view.findViewById<SwitchButton>(R.id.alarm_switch_ios).isChecked)
                    view.findViewById<TextView>(R.id.tv_day_ios).setTextColor(Color.parseColor("#73FFFFFF"))
                    view.findViewById<TextView>(R.id.alarm_time_ios).setTextColor(Color.parseColor("#73FFFFFF"))
                    view.findViewById<TextView>(R.id.tv_am).setTextColor(Color.parseColor("#73FFFFFF"))
                }
            }
        })

        view.findViewById<SwitchButton>(R.id.alarm_switch_ios).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only an alarm with days above zero can be switched. Both branches report the
                // same toggle; the first time, the warning is also marked as shown in config. With
                // days of zero or less, the tap is undone by forcing the switch off.
                if (alarm.days > 0) {
                    if (view.context.getConfig().wasAlarmWarningShown) {
                        toggleAlarmInterface.alarmToggled(alarm.id, view.findViewById<SwitchButton>(R.id.alarm_switch_ios).isChecked)
                    } else {
                        view.context.getConfig().wasAlarmWarningShown = true

                        toggleAlarmInterface.alarmToggled(alarm.id, view.findViewById<SwitchButton>(R.id.alarm_switch_ios).isChecked)
                    }
                } else
                    view.findViewById<SwitchButton>(R.id.alarm_switch_ios).setChecked(false)
            }
        })

    }

    // Holds no view references; rows are reached through itemView and findViewById.
    class AlarmViewHolder (view: View) : RecyclerView.ViewHolder(view) {
    }

    // Only notifies RecyclerView; the alarms must already be gone from listAlarm. Positions should
    // run from highest to lowest, as getSelectedItemPositions returns them by default. Otherwise,
    // after removing 1, the old row 3 sits at 2, and a later notify for 3 would name the old row
    // 4.
    fun removeSelectedItems(positions: ArrayList<Int>) {

        positions.forEach {
            notifyItemRemoved(it)
        }

    }

    private fun getSelectedItems() = listAlarm.filter { selectedKeys.contains(it.id) } as ArrayList<Alarm>

    // Returns the first match, or -1 when no alarm has that id.
    fun getItemKeyPosition(key: Int) = listAlarm.indexOfFirst { it.id == key }

    // Ids no longer in listAlarm are skipped, so the result can be shorter than selectedKeys. For
    // example, keys {5, 9} at positions 0 and 2 give [2, 0].
    fun getSelectedItemPositions(sortDescending: Boolean = true): ArrayList<Int> {
        val positions = ArrayList<Int>()
        selectedKeys.toList().forEach {
            val position = getItemKeyPosition(it)
            if (position != -1) {
                positions.add(position)
            }
        }
        if (sortDescending)
            positions.sortDescending()

        return positions
    }

    // Rebinds every row; it removes nothing from listAlarm.
    fun deleteItem(){
        notifyDataSetChanged()
    }

}
