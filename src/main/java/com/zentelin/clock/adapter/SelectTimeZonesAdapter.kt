/*
 * Shows each time zone as a checkbox and keeps the ticked zone ids in a set that starts from the
 * saved selection. Ticking and unticking change only that in-memory set; nothing here writes it
 * back to Config.
 */
package com.zentelin.clock.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentelin.clock.R
import com.zentelin.clock.extensions.config
import com.zentelin.clock.objects.MyTimeZone

import kotlinx.android.synthetic.main.item_select_time_zone.view.*

//item_select_time_zone
class SelectTimeZonesAdapter(val activity: Activity, var timeZones: ArrayList<MyTimeZone>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Zone ids, checked from the saved selection
    private var selectedKeys = activity.config.selectedTimeZones.map { it.toInt() }.toCollection(LinkedHashSet())

    // Returns the live set itself, not a copy, so it reflects every later tick.
    fun getSelectedKeys() = selectedKeys

    override fun getItemCount() = timeZones.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val timeZone = timeZones[position]
        holder.itemView.time_zone_checkbox.apply {
            // A recycled checkbox still holds the previous row's listener. Clearing it first keeps
            // the isChecked assignment below from adding or removing that other row's zone id.
            setOnCheckedChangeListener(null)
            text = timeZone.title
            isChecked = selectedKeys.contains(timeZone.id)
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) selectedKeys.add(timeZone.id) else selectedKeys.remove(timeZone.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            TimeZoneViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_select_time_zone, parent, false))

    class TimeZoneViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
