/*
 * Settings screen with one switch that mirrors the config flag set24h and writes it as soon as it
 * is toggled, with no separate save step, plus two back controls that pop the navigation stack.
 * onViewCreated first obtains the NavController and then calls onClick, which needs the view to
 * already exist because it uses requireView.
 */
package com.zentelin.clock.screen.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.zentelin.clock.R
import com.zentelin.clock.extensions.getConfig
import com.suke.widget.SwitchButton

class ModeTimeFragment : Fragment() {
    lateinit var naviController: NavController

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        naviController = Navigation.findNavController(view)
        onClick()
    }

    private fun onClick() {


        // The switch is set from config before its listener is attached, so this initial set
        // cannot trigger a write.
        if (requireContext().getConfig().set24h) requireView().findViewById<SwitchButton>(
            R.id.check_am_pm
        ).isChecked = true
        else requireView().findViewById<SwitchButton>(R.id.check_am_pm).isChecked = false
        // Each toggle writes set24h immediately, so leaving by either back control keeps the
        // change.
        requireView().findViewById<SwitchButton>(R.id.check_am_pm)
            .setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    requireContext().getConfig().set24h = true
                } else {
                    requireContext().getConfig().set24h = false
                }
            }



        // Both back controls just pop the stack; unlike the background screen, no event is posted.
        requireView().findViewById<ImageView>(R.id.img_back_mode2).setOnClickListener {
            naviController.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.back_mode2).setOnClickListener {
            naviController.popBackStack()
        }


    }

    /**
     * Only inflates the layout; the views are looked up after creation in onClick.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mode_time, container, false)
    }

}
