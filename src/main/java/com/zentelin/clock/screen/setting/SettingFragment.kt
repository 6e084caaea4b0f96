/*
 * Settings menu whose rows either navigate to other settings screens, post events on the shared
 * EventBus, or start outside activities for rating, sharing, feedback email and store pages.
 * onViewCreated must fetch the NavController before onClick runs, because the navigation listeners
 * read it. Rows that navigate first check that the current destination is still the settings
 * screen. The two store helpers try a market URI and fall back to a web page.
 */
package com.zentelin.clock.screen.setting

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.extensions.getConfig
import com.zentelin.clock.extensions.newApp
import com.zentelin.clock.extensions.shareApp

class SettingFragment : Fragment() {

    lateinit var naviController: NavController

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        naviController = Navigation.findNavController(view)
        onClick()
    }

    /**
     * Sets the remove-ads row text and attaches all click listeners; it relies on requireView, so
     * it may run only after the view is created.
     */
    private fun onClick() {
        // When pu is false the remove-ads row shows the feedback_adss string, which matches the
        // purchased state that RemoveADfr shows.
        if (!requireContext().getConfig().pu) {
            var string = requireContext().getString(R.string.feedback_adss)
            requireView().findViewById<TextView>(R.id.tv_buy).text = string
        }
        requireView().findViewById<RelativeLayout>(R.id.remove_ads).setOnClickListener {
            // A quick second tap can arrive after the first navigate has already left this screen.
            // The action is then unknown from the new destination and the Navigation library would
            // throw, so the id check drops the extra tap.
            if (naviController.currentDestination?.id == R.id.seting) {
                naviController.navigate(R.id.action_seting_to_removeADfr)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.mode_24h).setOnClickListener {
            if (naviController.currentDestination?.id == R.id.seting) {
                naviController.navigate(R.id.action_seting_to_modeTimeFragment)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.mode_background).setOnClickListener {
            if (naviController.currentDestination?.id == R.id.seting) {
                // Unlike the other rows, this one also posts "off_bot" on the bus, and it does so
                // only when the destination check passes.
                EventBus.bus?.post(MessageEvent("off_bot", 1))
                naviController.navigate(R.id.action_seting_to_background_fragment)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rate).setOnClickListener {
            gotoMarket()
        }
        requireView().findViewById<RelativeLayout>(R.id.rate2).setOnClickListener {
            PhotorTool.sendEmail(context, arrayOf("feedback@clockapp.example"), "Feedback to IClock")
        }
        // Opens the same store listing as the rate row.
        requireView().findViewById<RelativeLayout>(R.id.rate3).setOnClickListener {
            gotoMarket()

        }
        requireView().findViewById<RelativeLayout>(R.id.ads).setOnClickListener {
            gotoOtherApp()
        }
        requireView().findViewById<RelativeLayout>(R.id.privacy_app).setOnClickListener {
            if (naviController.currentDestination?.id == R.id.seting) {
                naviController.navigate(R.id.action_seting_to_pivacyFragment)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.share).setOnClickListener {
            requireContext().shareApp()
        }
        requireView().findViewById<RelativeLayout>(R.id.more_app).setOnClickListener {
            // The developer id comes from a string resource and is passed to the newApp extension
            // on this fragment.
            var string = getString(R.string.id_developer)
            this.newApp(string)
        }

    }

    /**
     * Builds the store link from this app's own package name, so a package x.y gives
     * details?id=x.y.
     */
    fun gotoMarket() {
        val uri = Uri.parse("market://details?id=" + requireContext().packageName)
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        // These flags start the store as a separate document task and keep its activity off the
        // history stack once the user leaves it.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            // No store app installed, fall back to the web page
            val uri = Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().packageName)
            // The fallback opens the same listing as a web page when no app handles the market
            // scheme.
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * Uses the same market-then-web pattern as gotoMarket, but for a fixed package id instead of
     * this app's own.
     */
    fun gotoOtherApp() {
        val uri = Uri.parse("market://details?id=com.example.calcapp")
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.calcapp")))
        }
    }
}
