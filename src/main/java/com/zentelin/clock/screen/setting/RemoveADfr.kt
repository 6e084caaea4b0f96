/*
 * Screen for removing ads. Tapping buy posts a "remove_ad" event on the shared EventBus for a
 * subscriber to handle, the feedback row opens an email draft, and the policy row navigates to
 * PivacyFragment with check set to 1. After the listeners are wired, the pu config flag decides
 * whether the screen switches to its purchased look.
 */
package com.zentelin.clock.screen.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.extensions.getConfig

class RemoveADfr : Fragment() {

    lateinit var navController: NavController

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_removead, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        view.findViewById<Button>(R.id.btn_buy).setOnClickListener {
            // With the ?. call, nothing is posted while bus is null; this fragment does no
            // purchase work of its own.
            EventBus.bus?.post(MessageEvent("remove_ad", 1))
        }
        view.findViewById<RelativeLayout>(R.id.feed_back_pay).setOnClickListener {
            PhotorTool.sendEmail(context, arrayOf("feedback@clockapp.example"), "Feedback Remove Ads")

        }

        view.findViewById<RelativeLayout>(R.id.to_policy).setOnClickListener {
            var bundle = Bundle()
            // The value 1 makes PivacyFragment show the terms page with its "Terms and policies"
            // title instead of the privacy policy.
            bundle.putInt("check", 1)
            navController.navigate(R.id.action_removeADfr_to_pivacyFragment, bundle)
        }
        // A false pu flag hides the check_damua block and relabels the buy button "Purchased"; the
        // click listener attached above stays in place.
        if (!requireContext().getConfig().pu) {
            view.findViewById<LinearLayout>(R.id.check_damua).visibility = View.GONE
            view.findViewById<Button>(R.id.btn_buy).text = "Purchased"
        }
    }

}
