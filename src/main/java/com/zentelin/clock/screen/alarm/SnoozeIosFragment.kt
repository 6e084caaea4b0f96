/*
 * Shows a number picker for snooze minutes and shares the value with other screens through the
 * activity-scoped view model's minsSnoozes. The picker follows minsSnoozes through an observer.
 * The system back press and the two back controls all store the picker's value and pop the
 * navigation stack.
 */
package com.zentelin.clock.screen.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.interfaces.OnCustomClickListener
import com.zentelin.clock.screen.shareviewmodel.ViewModel
import com.shawnlin.numberpicker.NumberPicker

class SnoozeIosFragment : Fragment(), OnCustomClickListener {
    lateinit var navController: NavController
    private var viewModel: ViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_snooze_ios, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        // Scoped to the activity, so the snooze value outlives this fragment after it is popped
        // and other fragments read the same instance.
        viewModel = ViewModelProviders.of(requireActivity()).get(ViewModel::class.java)
        // Back press stores the picked snooze value before leaving
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            saveData()
        }
        getData()
        backFragment()
    }

    private fun backFragment() {
        // Registers this fragment as the click listener for both the arrow icon and the back text,
        // so both reach OnCustomClick.
        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.img_back_snooze), this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.back_snooze), this)
    }

    private fun getData() {
        viewModel!!.minsSnoozes.observe(viewLifecycleOwner, Observer {
            // minsSnoozes must already hold a non-null value, because the observer unwraps it with
            // !!.
            requireView().findViewById<NumberPicker>(R.id.nbp_snooze).value = it!!
        })
    }

    private fun saveData() {
        navController.popBackStack()
        viewModel!!.minsSnoozes.value =
            requireView().findViewById<NumberPicker>(R.id.nbp_snooze).value

    }

    /**
     * Both back controls lead to the same save-and-pop path, and any other id is ignored.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {
            R.id.back_snooze -> {
                saveData()
            }

            R.id.img_back_snooze -> {
                saveData()
            }
        }
    }


}
