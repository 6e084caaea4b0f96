/*
 * Shows one of two bundled HTML pages from the app's assets in a WebView, chosen by the integer
 * "check" argument, and pops the navigation back stack when the back image is tapped. The
 * NavController is fetched in onViewCreated, before the back listener that uses it is set.
 */
package com.zentelin.clock.screen.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.zentelin.clock.R

class PivacyFragment : Fragment() {

    lateinit var naviController: NavController
    /**
     * Keeps its starting value of 0, the privacy policy page, when no arguments arrive; RemoveADfr
     * passes 1 to open the terms page.
     */
    var check = 0

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pivacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        naviController = Navigation.findNavController(view)
        if (arguments != null) {
            var bundle = arguments
            // A bundle that lacks the key makes getInt return 1, so the terms page shows instead
            // of the policy.
            check = bundle!!.getInt("check", 1)
        }
        // 0 shows the privacy policy, anything else the terms page
        if (check == 0) {
            view.findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
        } else {
            view.findViewById<TextView>(R.id.tv_title).text = "Terms and policies"
            view.findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy2.html")
        }
        view.findViewById<ImageView>(R.id.back_privacy).setOnClickListener {
            naviController.popBackStack()
        }
    }
}
