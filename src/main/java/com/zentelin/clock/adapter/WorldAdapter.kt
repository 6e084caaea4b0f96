/*
 * Lists world clocks, one row per time zone, each showing the zone's title, its current time and a
 * date line with the hour difference from the device zone. setupView computes both zone offsets
 * for the present moment and derives the time and label from them. The date is compared with
 * todayDateString, which is fixed when the adapter is built.
 */
package com.zentelin.clock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentelin.clock.R
import com.zentelin.clock.extensions.getFormattedDate
import com.zentelin.clock.extensions.getFormattedTimeWithAmPm
import com.zentelin.clock.objects.MyTimeZone

import kotlinx.android.synthetic.main.item_clock_world.view.*

import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet
import java.util.TimeZone

class WorldAdapter(
    var context: Context,
    var listTimeZone: ArrayList<MyTimeZone>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var index = -1
    var index2 = -1
    var id = 0
    var positionDelete = -1
    /**
     * Ids of the zones drawn as selected, looked up per row by timeZone.id.
     */
    var selectedKeys: LinkedHashSet<Int> = LinkedHashSet()
    var todayDateString: String = context.getFormattedDate(Calendar.getInstance())
    var click=0
    var count=0
    interface ItemClickListener {
        fun onClick(pos: Int)

    }


    private fun setupView(view: View, timeZone: MyTimeZone) {
        val curTimeZone = TimeZone.getTimeZone(timeZone.zoneName)
        val rightNowCalendar: Calendar = Calendar.getInstance(curTimeZone)
        // Target zone offset in milliseconds: its raw offset, plus its daylight saving amount when
        // the zone is in daylight time now.
        val currentTimeZoneOffsetLocal = rightNowCalendar.timeZone.rawOffset + if (curTimeZone.inDaylightTime(
                Date()
            )
        )curTimeZone.dstSavings else 0
        val defaultTimeZoneOffset = TimeZone.getDefault().getOffset(rightNowCalendar.timeInMillis)
        // Whole hours between the target zone and the device zone, daylight time included on both
        val difference = (currentTimeZoneOffsetLocal - defaultTimeZoneOffset) / (1000 * 60 * 60)
        // Epoch milliseconds shifted by the target offset, in whole seconds, so the formatted time
        // reads as the target zone's wall clock.
        val seconds: Int = ((rightNowCalendar.timeInMillis + currentTimeZoneOffsetLocal) / 1000).toInt()
        val showTime = context.getFormattedTimeWithAmPm(
                seconds,
                false,
                false
            )
        val dateString = context.getFormattedDate(rightNowCalendar)

        val isSelected = selectedKeys.contains(timeZone.id )
        view.alarm_frame_world.isSelected = isSelected


        view.address.text = timeZone.title
        view.time_world.text = showTime

            // A target date that differs from the device's today is shown in full; otherwise the
            // today string is shown.
            if (dateString != todayDateString) {
                val nextDay =view.context.getString(R.string.hr_s)
                // With the target zone at UTC+9 and the device at UTC+1, difference = (32400000 -
                // 3600000) / 3600000 = 8, shown as "+8". Integer division drops part hours, so
                // +5:30 against UTC shows +5.
                if (difference < 0) {
                    view.date.text = "$dateString, $difference$nextDay"
                } else {
                    view.date.text = "$dateString, +$difference$nextDay"
                }
            } else {
                val today = view.context.getString(R.string.to_day)
                val nextDay = view.context.getString(R.string.hr_s)
                if (difference < 0) {
                    view.date.text = "$today, $difference$nextDay"
                } else {
                    view.date.text = "$today, +$difference$nextDay"
                }
            }
    }

    override fun getItemCount() = listTimeZone.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tz = listTimeZone[position]
        setupView(holder.itemView, tz)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return WorldViewHolder(inflater.inflate(R.layout.item_clock_world, parent, false))
    }

    class WorldViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Removes nothing itself; it only makes every row rebind from listTimeZone as it stands.
     */
    fun deleteItem() {
        notifyDataSetChanged()
    }
}
