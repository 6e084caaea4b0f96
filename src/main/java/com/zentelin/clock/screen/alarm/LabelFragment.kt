/*
 * Edits an alarm's label in a text field. The text moves in and out through a ViewModel shared by
 * the whole activity, so the editor screen reads what was typed here. Back press, the back arrow
 * and the back text all end in saveData.
 */
package com.zentelin.clock.screen.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.interfaces.OnCustomClickListener
import com.zentelin.clock.screen.shareviewmodel.ViewModel

class LabelFragment : Fragment(), OnCustomClickListener {
    lateinit var navController: NavController
    private var viewModel: ViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_label, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        // Scoped to the activity, not this fragment, so the instance and its labels outlive this
        // screen.
        viewModel = ViewModelProviders.of(requireActivity()).get(ViewModel::class.java)
        // Back press keeps the typed label before leaving
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            saveData()
        }
        // A null label shows as an empty field.
        requireView().findViewById<EditText>(R.id.edt_label).setText(viewModel!!.labels.value)
        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.img_back_label), this)
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.back_label), this)
    }

    private fun saveData() {
        // The text is read after popBackStack within the same call, and the value reaches the
        // previous screen through the shared labels field.
        navController.popBackStack()
        viewModel!!.labels.value = requireView().findViewById<EditText>(R.id.edt_label).text.toString()
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Any other view id does nothing.
        when (v?.id) {
            R.id.img_back_label -> saveData()
            R.id.back_label -> saveData()
        }
    }
}
