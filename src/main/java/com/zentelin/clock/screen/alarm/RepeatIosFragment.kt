/*
 * Lets the user pick the weekdays an alarm repeats on, using seven tick icons whose visibility
 * holds the selection while the screen is open. On view creation the fragment fetches the
 * activity-scoped ViewModel, wires the row taps and back controls, then getData paints the ticks
 * from the shared days value and repeatOnes flag. A row tap toggles its tick and clears repeatOnes
 * when the tick turns on. System back or either back control runs saveData, which pops the
 * navigation stack and writes the ticks back into days as a bitmask, setting repeatOnes when none
 * are ticked.
 */
package com.zentelin.clock.screen.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.extensions.getSelectedDayIndexes
import com.zentelin.clock.interfaces.OnCustomClickListener
import com.zentelin.clock.screen.shareviewmodel.ViewModel

/**
 * Implements OnCustomClickListener so that the back controls handed to PhotorTool.clickScaleView
 * report their taps to OnCustomClick.
 */
class RepeatIosFragment :Fragment(), OnCustomClickListener {

    /**
     * Assigned in onViewCreated; being lateinit, any saveData call before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    /**
     * Null until onViewCreated; every use dereferences it with !!, so each method reading it must
     * run after that assignment.
     */
    private var viewModel: ViewModel? = null
    /**
     * Passes both back controls, with this fragment as listener, to PhotorTool.clickScaleView;
     * OnCustomClick below handles their two ids.
     */
    private fun backFragment() {
        PhotorTool.clickScaleView(requireView().findViewById<TextView>(R.id.back_repeat),this)
        PhotorTool.clickScaleView(requireView().findViewById<ImageView>(R.id.img_back),this)
    }

    /**
     * Attaches seven listeners of the same shape. A tap reads the tick's current visibility and
     * flips it. Turning a tick on also clears repeatOnes, while turning one off leaves the flag
     * alone; saveData sets it again if every tick ends up off.
     */
    private fun chooseDay() {
        requireView().findViewById<RelativeLayout>(R.id.rl_mon).setOnClickListener (object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ImageView>(R.id.check_mon).visibility == View.INVISIBLE) {
                    viewModel!!.repeatOnes.value = false
                    requireView().findViewById<ImageView>(R.id.check_mon).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.check_mon).visibility = View.INVISIBLE
                }
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.rl_tue).setOnClickListener (object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ImageView>(R.id.check_tue).visibility == View.INVISIBLE) {
                    viewModel!!.repeatOnes.value = false
                    requireView().findViewById<ImageView>(R.id.check_tue).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.check_tue).visibility = View.INVISIBLE
                }
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.rl_wed).setOnClickListener (object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ImageView>(R.id.check_wed).visibility == View.INVISIBLE) {
                    viewModel!!.repeatOnes.value = false
                    requireView().findViewById<ImageView>(R.id.check_wed).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.check_wed).visibility = View.INVISIBLE
                }
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.rl_thu).setOnClickListener (object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ImageView>(R.id.check_thu).visibility == View.INVISIBLE) {
                    viewModel!!.repeatOnes.value = false
                    requireView().findViewById<ImageView>(R.id.check_thu).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.check_thu).visibility = View.INVISIBLE
                }
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.rl_fri).setOnClickListener (object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ImageView>(R.id.check_fri).visibility == View.INVISIBLE) {
                    viewModel!!.repeatOnes.value = false
                    requireView().findViewById<ImageView>(R.id.check_fri).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.check_fri).visibility = View.INVISIBLE
                }
            }

        })
        // The row id is spelled rl_sar while its tick is check_sat; both ids must exist in
        // fragment_repeat.
        requireView().findViewById<RelativeLayout>(R.id.rl_sar).setOnClickListener (object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ImageView>(R.id.check_sat).visibility == View.INVISIBLE) {
                    viewModel!!.repeatOnes.value = false
                    requireView().findViewById<ImageView>(R.id.check_sat).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.check_sat).visibility = View.INVISIBLE
                }
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.rl_sun).setOnClickListener (object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ImageView>(R.id.check_sun).visibility == View.INVISIBLE) {
                    viewModel!!.repeatOnes.value = false
                    requireView().findViewById<ImageView>(R.id.check_sun).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.check_sun).visibility = View.INVISIBLE
                }
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_repeat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        // Scoping to the activity gives every fragment of that activity the same instance, so days
        // and repeatOnes written here are visible to the screen that opened this one.
        viewModel= ViewModelProviders.of(requireActivity()).get(ViewModel::class.java)
        // The callback is bound to this fragment's lifecycle and consumes system back while it
        // exists, so saveData has to pop the back stack itself.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            saveData()
        }
        // Runs after viewModel is assigned because getData reads it. getData comes last so the
        // restored ticks are the state shown when the screen opens.
        chooseDay()
        backFragment()
        getData()
    }
    /**
     * Restores the tick icons from the shared ViewModel state.
     */
    private fun getData(){
        // When repeatOnes is true, all ticks are cleared first. Otherwise the ticks keep their
        // current visibility and the loop below only adds to them.
        if(viewModel!!.repeatOnes.value == true){
            requireView().findViewById<ImageView>(R.id.check_mon).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.check_tue).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.check_wed).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.check_thu).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.check_fri).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.check_sat).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.check_sun).visibility = View.INVISIBLE
        }
        // days.value!! throws if days holds null. The returned indexes are read below as 0 for
        // Monday through 6 for Sunday. A save and reload keeps the same days only if index i
        // matches bit value 2^i in saveData: for example, 69 would have to yield indexes 0, 2 and
        // 6.
        val list=requireContext().getSelectedDayIndexes(viewModel!!.days.value!!)
        // An empty list gives the range 0..-1, so no tick is shown. Indexes outside 0..6 match no
        // branch and are skipped.
        for (l in 0.. list.size-1) {
            if (list[l] == 0) {
                requireView().findViewById<ImageView>(R.id.check_mon).visibility = View.VISIBLE
            }
            if (list[l] == 1) {
                requireView().findViewById<ImageView>(R.id.check_tue).visibility = View.VISIBLE
            }
            if (list[l] == 2) {
                requireView().findViewById<ImageView>(R.id.check_wed).visibility = View.VISIBLE
            }
            if (list[l] == 3) {
                requireView().findViewById<ImageView>(R.id.check_thu).visibility = View.VISIBLE
            }
            if (list[l] == 4) {
                requireView().findViewById<ImageView>(R.id.check_fri).visibility = View.VISIBLE
            }
            if (list[l] == 5) {
                requireView().findViewById<ImageView>(R.id.check_sat).visibility = View.VISIBLE
            }
            if (list[l] == 6) {
                requireView().findViewById<ImageView>(R.id.check_sun).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reached from the system back callback and from both back controls through OnCustomClick.
     */
    fun saveData(){
        navController.popBackStack()
        // Bitmask of selected days: Monday = 1 up to Sunday = 64
        var days =0
        // Each visible tick adds its bit. With Monday, Wednesday and Sunday ticked the sum is 1 +
        // 4 + 64 = 69. All seven ticks give 127.
        days+=if (requireView().findViewById<ImageView>(R.id.check_mon).visibility == View.VISIBLE) 1 else 0
        days+=if (requireView().findViewById<ImageView>(R.id.check_tue).visibility == View.VISIBLE) 2 else 0
        days+=if (requireView().findViewById<ImageView>(R.id.check_wed).visibility == View.VISIBLE) 4 else 0
        days+=if (requireView().findViewById<ImageView>(R.id.check_thu).visibility == View.VISIBLE) 8 else 0
        days+=if (requireView().findViewById<ImageView>(R.id.check_fri).visibility == View.VISIBLE) 16 else 0
        days+=if (requireView().findViewById<ImageView>(R.id.check_sat).visibility == View.VISIBLE) 32 else 0
        days+=if (requireView().findViewById<ImageView>(R.id.check_sun).visibility == View.VISIBLE) 64 else 0

        // When no tick is visible, the sums above already total 0. This branch additionally sets
        // repeatOnes to true and keeps days at 0.
        if (requireView().findViewById<ImageView>(R.id.check_mon).visibility == View.INVISIBLE
            &&requireView().findViewById<ImageView>(R.id.check_tue).visibility== View.INVISIBLE
            &&requireView().findViewById<ImageView>(R.id.check_wed).visibility== View.INVISIBLE
            &&requireView().findViewById<ImageView>(R.id.check_thu).visibility== View.INVISIBLE
            &&requireView().findViewById<ImageView>(R.id.check_fri).visibility== View.INVISIBLE
            &&requireView().findViewById<ImageView>(R.id.check_sat).visibility== View.INVISIBLE
            &&requireView().findViewById<ImageView>(R.id.check_sun).visibility== View.INVISIBLE ) {
            viewModel!!.repeatOnes.value = true
            days=0
        }
        // Written last, so the shared value ranges from 0 to 127 and repeatOnes is already updated
        // by the time days changes.
        viewModel!!.days.value=days
    }

    /**
     * Both back ids take the same path. A null view or any other id matches no branch and does
     * nothing.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {
            R.id.back_repeat -> {
                saveData()
            }
            R.id.img_back -> {
                saveData()
            }
        }
    }
}
