/*
 * Builds a dialog that lists every time zone for selection, and all of it happens in the
 * constructor. When OK is pressed, the chosen ids are stored as strings in
 * config.selectedTimeZones and then callback runs. Cancel closes the dialog without saving and
 * without running the callback.
 */
package com.zentelin.clock.screen.clockworld

import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zentelin.clock.R
import com.zentelin.clock.adapter.SelectTimeZonesAdapter
import com.zentelin.clock.db.getAllTimeZones
import com.zentelin.clock.extensions.config
import com.simplemobiletools.commons.extensions.setupDialogStuff
import com.simplemobiletools.commons.views.MyRecyclerView

class AddTimeZonesDialog(val activity: AppCompatActivity, private val callback: () -> Unit) {
        /**
         * Inflated with no parent and kept as a field so that dialogConfirmed can reach the list
         * adapter again later.
         */
        private var view: View? = activity.layoutInflater.inflate(R.layout.dialog_select_time_zones, null)

    init {
        view!!.findViewById<MyRecyclerView>(R.id.select_time_zones_list).adapter = SelectTimeZonesAdapter(activity, getAllTimeZones())
        AlertDialog.Builder(activity)
                .setPositiveButton(R.string.ok) { _, _ -> dialogConfirmed() }
                .setNegativeButton(R.string.cancel, null)
                .create().apply {
                    activity.setupDialogStuff(view!!, this)
                }
    }

    private fun dialogConfirmed() {
        // The safe cast gives null if the adapter is not a SelectTimeZonesAdapter.
        val listAdapter = ((view?.findViewById<RecyclerView>(R.id.select_time_zones_list))?.adapter as? SelectTimeZonesAdapter)

        // Selected keys 3 and 7 become {"3", "7"}. With no adapter, an empty set is stored, which
        // clears the saved selection.
        var selected = ((listAdapter)?.getSelectedKeys())?.map { it.toString() }?.toHashSet() ?: LinkedHashSet()
        Log.i("vcvcvcvyyyvvcvcvc", selected.toString())
        activity.config.selectedTimeZones = selected
        // Runs after saving, so the caller reads the new set.
        callback()
    }
}
