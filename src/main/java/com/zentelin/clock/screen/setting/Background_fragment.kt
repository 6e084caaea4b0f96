/*
 * Lets the user pick the clock screen background from five presets or an image chosen from the
 * device, showing a live preview and writing the choice to config only when the save button is
 * pressed. onViewCreated reads the saved modeColor to preselect a radio button and background, and
 * then wires the listeners. The preset radios only change the preview. The custom radio starts
 * checkPermission, which leads to getImage and then to onActivityResult; the chosen URI is held in
 * the uri field. The save button copies the checked option into modeColor, and the uri into
 * imageUri for option 6, then posts "on_bot" and pops back.
 */
package com.zentelin.clock.screen.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import android.widget.Button
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.zentelin.clock.R
import com.zentelin.clock.db.iosUtils
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.extensions.getConfig

class Background_fragment : Fragment() {
    lateinit var naviController: NavController
    var screen: Any? = null
    /**
     * Runtime permissions checked on API 23 and above before the picker opens; the whole array is
     * passed to iosUtils.checkPermission, and a non-null result is what gets requested.
     */
    val PERMISSION = arrayOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Request code that onActivityResult uses to recognise the picker's result.
     */
    var RESULT_LOAD_IMAGE = 2
    /**
     * Request code matched in onRequestPermissionsResult to resume the custom-image flow.
     */
    val REQUEST_CODE_PERMISSION = 100


    /**
     * Below Android M there are no runtime permissions, so the picker opens directly. Otherwise a
     * non-null list is requested and the flow continues in onRequestPermissionsResult, while a
     * null list opens the picker at once.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val list = iosUtils.checkPermission(
                requireContext(), PERMISSION
            )
            if (list != null) {
                requestPermissions(list, REQUEST_CODE_PERMISSION)
            } else {
                getImage()
            }
        } else {
            getImage()
        }
    }

    /**
     * Opens the system document picker limited to openable image MIME types. Its result comes back
     * to onActivityResult under RESULT_LOAD_IMAGE.
     */
    fun getImage() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(intent, RESULT_LOAD_IMAGE)
    }

    /**
     * Image URI as a string, carrying the picker's result (or the restored config value) to the
     * save button. An empty string means no image has been chosen.
     */
    var uri = ""
    /**
     * Only a successful result for the picker request is handled, so a cancelled pick leaves uri
     * and the preview unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                uri = data.data.toString()
                // Kept readable after a restart, when the ringing screen shows it.
                requireContext().contentResolver.takePersistableUriPermission(data.data!!, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Loads the picked image into the lock_screen preview; config is not written until
                // save.
                Glide.with(requireContext())
                    .load(uri)
                    .into(requireView().findViewById(R.id.lock_screen))
            }

        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.background_fragment, container, false)
    }

    /**
     * Only the first entry of grantResults decides the outcome, and an empty array counts as
     * denied. On denial the screen falls back to the bg1 choice (radio checked, image hidden,
     * solid colour), but config is left untouched.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_PERMISSION -> if (grantResults.size != 0 && grantResults!![0] == PackageManager.PERMISSION_GRANTED) {
                getImage()
            } else {
                requireView().findViewById<RadioButton>(R.id.bg1).isChecked=true

                requireView().findViewById<ImageView>(R.id.lock_screen).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.bg0)
                    .setBackgroundColor(Color.parseColor("#F2232222"))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Used by every back path and by the save button.
        naviController = Navigation.findNavController(view)


        // Back press notifies listeners and returns to the previous screen
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                EventBus.bus?.post(MessageEvent("on_bot", 1))
                naviController.popBackStack()
            }



        // Restores the saved choice. Values 1 to 5 select a preset; any other value, including the
        // 6 written by save for a custom image, takes the else branch. For example, modeColor 6
        // loads imageUri and checks bg6.
        when (requireContext().getConfig().modeColor) {
            1 -> {
                requireView().findViewById<RadioButton>(R.id.bg1).isChecked=true
                requireView().findViewById<ConstraintLayout>(R.id.bg0)
                    .setBackgroundColor(Color.parseColor("#F2232222"))
            }
            2 -> {
                requireView().findViewById<ConstraintLayout>(R.id.bg0)
                    .setBackgroundResource(R.drawable.bg22)
                requireView().findViewById<RadioButton>(R.id.bg2).isChecked=true
            }

            3 -> {
                requireView().findViewById<ConstraintLayout>(R.id.bg0)
                    .setBackgroundResource(R.drawable.bg33)
                requireView().findViewById<RadioButton>(R.id.bg3).isChecked=true
            }
            4 -> {
                requireView().findViewById<ConstraintLayout>(R.id.bg0)
                    .setBackgroundResource(R.drawable.bg44)
                requireView().findViewById<RadioButton>(R.id.bg4).isChecked=true
            }
            5 -> {
                requireView().findViewById<ConstraintLayout>(R.id.bg0)
                    .setBackgroundResource(R.drawable.bg55)
                requireView().findViewById<RadioButton>(R.id.bg5).isChecked=true
            }
            else -> {
                // A null imageUri makes the !! throw; the catch leaves uri as it was and the
                // preview empty, while bg6 is still selected below.
                try {
                    uri = requireContext().getConfig().imageUri!!
                    // An empty stored URI skips Glide, so only the bg11 base shows.
                    if (uri != "") {
                        Glide.with(requireContext())
                            .load(uri)
                            .into(requireView().findViewById(R.id.lock_screen))
                    }

                } catch (_: Exception) {}
                requireView().findViewById<ConstraintLayout>(R.id.bg0)
                    .setBackgroundResource(R.drawable.bg11)
                requireView().findViewById<RadioButton>(R.id.bg6).isChecked=true
            }
        }

        // Preset listeners change only the preview. Each one hides the custom-image view so that
        // only the preset background shows.
        requireView().findViewById<RadioButton>(R.id.bg1).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.lock_screen).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.bg0)
                .setBackgroundColor(Color.parseColor("#F2232222"))
        }
        requireView().findViewById<RadioButton>(R.id.bg2).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.lock_screen).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.bg0)
                .setBackgroundResource(R.drawable.bg22)
        }
        requireView().findViewById<RadioButton>(R.id.bg3).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.lock_screen).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.bg0)
                .setBackgroundResource(R.drawable.bg33)
        }
        requireView().findViewById<RadioButton>(R.id.bg4).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.lock_screen).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.bg0)
                .setBackgroundResource(R.drawable.bg44)
        }
        requireView().findViewById<RadioButton>(R.id.bg5).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.lock_screen).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.bg0)
                .setBackgroundResource(R.drawable.bg55)
        }
        // Starts the permission and picker flow, and shows lock_screen over the bg11 base. The
        // image appears once onActivityResult loads it, or a previously loaded one stays. A later
        // denial hides the view again.
        requireView().findViewById<RadioButton>(R.id.bg6).setOnClickListener {
            checkPermission()
            requireView().findViewById<ImageView>(R.id.lock_screen).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.bg0)
                .setBackgroundResource(R.drawable.bg11)
        }
        // Does the same as the system back callback, but pops before posting the event.
        requireView().findViewById<ImageView>(R.id.img_back_mode3).setOnClickListener {
            naviController.popBackStack()
            EventBus.bus?.post(MessageEvent("on_bot", 1))
        }
        requireView().findViewById<TextView>(R.id.back_mode3).setOnClickListener {
            naviController.popBackStack()
            EventBus.bus?.post(MessageEvent("on_bot", 1))
        }
        // Each radio check runs independently, so if more than one were checked the last in this
        // order would win. Only this handler writes config on this screen.
        requireView().findViewById<Button>(R.id.btn_stop).setOnClickListener {
            if (requireView().findViewById<RadioButton>(R.id.bg1).isChecked) {
                requireContext().getConfig().modeColor = 1
            }
            if (requireView().findViewById<RadioButton>(R.id.bg2).isChecked) {
                requireContext().getConfig().modeColor = 2
            }
            if (requireView().findViewById<RadioButton>(R.id.bg3).isChecked) {
                requireContext().getConfig().modeColor = 3
            }
            if (requireView().findViewById<RadioButton>(R.id.bg4).isChecked) {
                requireContext().getConfig().modeColor = 4
            }
            if (requireView().findViewById<RadioButton>(R.id.bg5).isChecked) {
                requireContext().getConfig().modeColor = 5
            }
            // Stores whichever uri is current, either the restored one or a fresh pick; if none
            // was picked, the empty string is saved.
            if (requireView().findViewById<RadioButton>(R.id.bg6).isChecked) {
                requireContext().getConfig().imageUri = uri
                requireContext().getConfig().modeColor = 6
            }
            // Posts the same "on_bot" event as the back paths before leaving and showing the saved
            // toast.
            EventBus.bus?.post(MessageEvent("on_bot", 1))
            naviController.popBackStack()
            Toast.makeText(
                requireContext(),
                requireContext().getString(R.string.save2),
                Toast.LENGTH_LONG
            ).show()
        }
    }

}
