/*
 * Shows the user's chosen time zones and keeps the list current. onViewCreated links the add and
 * edit views to OnCustomClick, builds the list with initRV, and posts a runnable on h that calls
 * initRV again every 20 seconds until onDestroyView clears h. Add and edit both open
 * AddTimeZonesDialog, whose callback also calls initRV, so the list matches the saved selection.
 * initRV parses the saved string ids into Ints and keeps only the time zones whose ids match.
 */
package com.zentelin.clock.screen.clockworld

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.adapter.WorldAdapter
import com.zentelin.clock.extensions.config
import com.zentelin.clock.extensions.getAllTimeZonesModified
import com.zentelin.clock.interfaces.OnCustomClickListener
import com.simplemobiletools.commons.extensions.beVisibleIf

class WorldFragment : Fragment(), OnCustomClickListener {
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment.
     */
    val h = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_world, container, false)
    }

    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        when (view?.id) {
            R.id.add_world -> {
                // Throws ClassCastException if the fragment is not attached to an
                // AppCompatActivity.
                AddTimeZonesDialog(activity as AppCompatActivity) {
                    initRV()
                }
            }

            R.id.edit_world -> {
                AddTimeZonesDialog(activity as AppCompatActivity) {
                    initRV()
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the pending refresh. Without this, the runnable would call requireView after the
        // view is gone and throw IllegalStateException.
        h.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PhotorTool.clickScaleView(requireView().findViewById<RelativeLayout>(R.id.add_world),this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.edit_world),this)

        initRV()
        // Refresh the world clock list every 20 seconds
        h.post(object : Runnable {
            override fun run() {
                initRV()
                // Re-posting from inside run keeps the refresh going until onDestroyView clears the
                // handler.
                h.postDelayed(this, 20000)
            }

        })

    }

    private fun initRV() {
        val context = requireContext()
        // Each stored string id is parsed to an Int so it can match a time zone id.
        val selectedZones = context.config.selectedTimeZones.map { it.toInt() }
        // With an empty selection the list is hidden and no adapter is set, so old rows are not
        // shown.
        requireView().findViewById<RecyclerView>(R.id.rv_world).beVisibleIf(selectedZones.isNotEmpty())
        if (selectedZones.isEmpty()) {
            return
        }
        // The filter keeps the order of getAllTimeZonesModified, not the order in which zones were
        // picked.
        val timeZones =
            ArrayList(
                context.getAllTimeZonesModified().filter { selectedZones.contains(it.id) }
            )
        // A new adapter is built on every refresh, and item clicks do nothing.
        val adapter = WorldAdapter(
            context, timeZones, object : WorldAdapter.ItemClickListener {
                override fun onClick(pos: Int) {
                }


            }
        )
        requireView().findViewById<RecyclerView>(R.id.rv_world).apply {
            // reverseLayout is true, so position 0 sits at the bottom.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
            this.adapter = adapter
            // With 3 zones this scrolls to position 2, which the reversed layout shows at the top.
            this.scrollToPosition(timeZones.size - 1)
            adapter.notifyItemInserted(timeZones.size-1)
        }

    }
}
