/*
 * Shows LapIos entries as item_lap rows, each with a "Lap N" label and the lap's time text.
 * updateList replaces all of the contents in reversed order and leaves refreshing the view to the
 * caller.
 */
package com.zentelin.clock.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zentelin.clock.R
import com.zentelin.clock.objects.LapIos
import kotlinx.android.synthetic.main.item_lap.view.*

//item_lap
class LapIosAdapter : RecyclerView.Adapter<LapIosAdapter.MyViewHolder>() {

    var lapList: ArrayList<LapIos> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_lap, parent, false)
        return MyViewHolder(
                itemView
        )
    }

    override fun getItemCount(): Int {
        // lapList is never null, so the count is just its size.
        val length: Int? = lapList?.size
        return length ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (lapList != null) {
            holder.bindItems(lapList!![position])
        }
    }

    // Copies the given list and then reverses the copy, so the caller's list is unchanged and its
    // last lap shows at the top. A null list leaves the adapter empty, and no notify call is made
    // here.
    fun updateList(list: ArrayList<LapIos>?) {
        this.lapList.clear()
        if (list != null) {
            lapList.addAll(list)
            lapList.reverse()
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(lap: LapIos) {
            // A lap numbered 3 shows "Lap 3".
            itemView.tv_lap_number.text = "Lap " + lap.number.toString()
            itemView.tv_lap_time.text = lap.time

        }
    }
}
