/*
 * Offers a leave or stay choice. Back press and the stay button share stay(); the leave button
 * finishes the whole host activity instead of navigating.
 */
package com.zentelin.clock.screen.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.zentelin.clock.R
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent

/**
 * Asks whether to leave the app; staying returns to the alarm list with the bottom bar shown again.
 */
class ExitFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with this fragment as owner, so the callback works only while the fragment is
        // started and is removed along with it.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            stay()
        }
        view.findViewById<Button>(R.id.btn_exit_leave).setOnClickListener {
            requireActivity().finish()
        }
        view.findViewById<Button>(R.id.btn_exit_stay).setOnClickListener {
            stay()
        }
    }

    private fun stay() {
        Navigation.findNavController(requireView()).popBackStack()
        // The bus is nullable; when it is null, the message is skipped without error.
        EventBus.bus?.post(MessageEvent("on_bot", 1))
    }
}
