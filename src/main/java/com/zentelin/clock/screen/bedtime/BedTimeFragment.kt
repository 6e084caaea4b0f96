/*
 * Shows the bedtime screen and turns taps on its bed-time button and its settings row into
 * navigation. onViewCreated first stores the NavController, then hands both views, with this
 * fragment as their OnCustomClickListener, to PhotorTool.clickScaleView. OnCustomClick picks the
 * action from the tapped view's id and navigates only while the current destination is
 * bedtime_ios.
 */
package com.zentelin.clock.screen.bedtime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.interfaces.OnCustomClickListener

class BedTimeFragment : Fragment(), OnCustomClickListener {
    /**
     * Set in onViewCreated, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    private fun setTime() {
        requireView().findViewById<Button>(R.id.btn_bed_time).setOnClickListener {
            val args = bundleOf("id" to -5)
            if (navController.getCurrentDestination()?.id == R.id.bedtime_ios) {
                navController.navigate(R.id.action_bedtime_ios_to_editAlarm, args)
                EventBus.bus?.post(MessageEvent("off_bot", 1))
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.setting_bed).setOnClickListener {
            navController.navigate(R.id.action_bedtime_ios_to_seting)
        }
    }

    override fun OnCustomClick(view: View?, event: MotionEvent?) {

        // A null view matches no branch, so the tap is ignored.
        when (view?.id) {
            R.id.btn_bed_time -> {
                // The edit-alarm destination receives id -5 under the key "id".
                val args = bundleOf("id" to -5)
                // An action only works from its own source destination, so a repeated tap after
                // navigating away does nothing.
                if (navController.getCurrentDestination()?.id == R.id.bedtime_ios) {
                    navController.navigate(R.id.action_bedtime_ios_to_editAlarm, args)
                    // If the bus is null, nothing is posted, but navigation has already happened.
                    EventBus.bus?.post(MessageEvent("off_bot", 1))

                }
            }
            R.id.setting_bed -> {
                // Same guard as above.
                if (navController.getCurrentDestination()?.id == R.id.bedtime_ios) {
                    navController.navigate(R.id.action_bedtime_ios_to_seting)

                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_bed_time, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This has to run before any click can reach OnCustomClick, which reads navController.
        navController = Navigation.findNavController(view)
        PhotorTool.clickScaleView(requireView().findViewById<Button>(R.id.btn_bed_time),this)
        PhotorTool.clickScaleView(requireView().findViewById<RelativeLayout>(R.id.setting_bed),this)
    }
}
