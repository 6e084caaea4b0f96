/*
 * Lets the user choose the ringtone, vibration and alarm volume on a screen used both for alarm
 * editing and for the timer. Choices go into the activity-scoped view model; when the "sound"
 * argument is 2, the sound, title and vibrate flag are also written to the config. onViewCreated
 * gets the view model and reads the argument before anything else, since every later step reads
 * both. Sounds come from the ringtone database list or from a document picker whose result returns
 * in onActivityResult. Leaving by system back or either back view runs saveData, which posts
 * "stopsound" on the event bus, and this fragment's own subscriber then pauses the adapter's
 * player.
 */
package com.zentelin.clock.screen.alarm

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentelin.clock.PhotorTool
import com.zentelin.clock.R
import com.zentelin.clock.adapter.SoundAdapter
import com.zentelin.clock.db.RingtoneDatabase
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.extensions.getConfig
import com.zentelin.clock.interfaces.OnCustomClickListener
import com.zentelin.clock.objects.SongIos
import com.zentelin.clock.screen.shareviewmodel.ViewModel
import com.simplemobiletools.commons.extensions.getFilenameFromUri
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_sound.*

class SoundFragment : Fragment() , OnCustomClickListener{
    // Scoped to the activity, so its values outlive this fragment and reach any fragment of that
    // activity that asks for the same class.
    private var viewModel: ViewModel?=null
    // Filled from the ringtone database in initRecyclerView; adapter positions index into it
    // directly.
    lateinit var listSound : ArrayList<SongIos>
    lateinit var navController: NavController
    // 2 means the sound is chosen for the timer, stored in the config
    var sound = -1
    // Set in initBar; saveData dereferences it, so initBar must have run first.
    var audioManager: AudioManager?=null
    lateinit var adapter: SoundAdapter
    private fun getData() {
        // Timer mode shows the stored timer title once; otherwise the title follows the view
        // model's LiveData for as long as the view lives.
        if (sound == 2) {
            song_title.text = requireContext().getConfig().timerSoundTitle
        } else {
            viewModel!!.ringTitles.observe(viewLifecycleOwner, object : Observer<String> {
                override fun onChanged(t: String?) {
                    song_title.text = t
                }
            })
        }

        viewModel!!.checkVibrates.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // A null value counts as unchecked.
                if (t == true) {
                    check_vibarate.setChecked(true)
                } else {
                    check_vibarate.setChecked(false)
                }
            }
        })
    }
    // Sizes the bar to the stream's range and starts it at the current volume; if the stream
    // maximum is 7, the bar runs from 0 to 7.
    private fun initBar(bar: SeekBar, stream: Int) {
        audioManager =
            requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val maxVolume = audioManager!!.getStreamMaxVolume(stream)
        bar.max = maxVolume
        val currentVolume = audioManager!!.getStreamVolume(stream)
        bar.progress = currentVolume
        // The starting volume goes to the view model too, so leaving without moving the bar keeps
        // it (the view model's own start, 100, would set the loudest volume).
        viewModel!!.volume.value = currentVolume
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                bar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Fires for code and touch changes alike, so the value saveData applies is the
                // bar's latest position.
                viewModel!!.volume.value = bar.progress
            }
            override fun onStartTrackingTouch(bar: SeekBar) {
            }
            override fun onStopTrackingTouch(bar: SeekBar) {
                viewModel!!.volume.value = bar.progress
            }
        })

    }
    private fun initRecyclerView() {
        listSound = RingtoneDatabase(requireContext()).listRingtone() as ArrayList<SongIos>
        // Reverse layout puts the last item at the top, and scrolling to the last position below
        // opens the list there.
        rv_song.layoutManager  =  LinearLayoutManager(context,RecyclerView.VERTICAL,true)
        val listener = object : SoundAdapter.ItemClickListener {
            override fun onClick(pos: Int) {

                // A tap updates the view model in both modes; timer mode also writes the URI and
                // title to the config.
                viewModel!!.ringTitles.value = listSound[pos].name
                viewModel!!.ringTonesUris.value = listSound[pos].url
                if (sound == 2) {
                    context!!.getConfig().timerSoundUri = listSound[pos].url.toString()
                    context!!.getConfig().timerSoundTitle = listSound[pos].name.toString()
                }
    }
        }
        adapter =  SoundAdapter(requireContext(),listSound,listener)
        rv_song.adapter = adapter
        rv_song.scrollToPosition(listSound.size - 1)
        adapter.notifyItemInserted(listSound.size - 1)
    }
    private fun pickSong() {
        pick_song.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.type = "audio/*"
                // Read and persistable grants let onActivityResult take a lasting permission on
                // the chosen URI.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                intent.action = Intent.ACTION_OPEN_DOCUMENT
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1)
            }
        })
    }
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        resultData: android.content.Intent?
    ) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (resultData != null) {
                val uri = resultData.data
                // Kept readable after a restart, when the alarm or the timer plays it.
                requireContext().contentResolver.takePersistableUriPermission(uri!!, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                var title = requireContext().getFilenameFromUri(uri!!)
                // A URI with no resolvable file name gets the alarm string resource as its title.
                if (title.isEmpty()) {
                    title = getString(R.string.alarm)
                }
                viewModel!!.ringTitles.value = title
                viewModel!!.ringTonesUris.value = uri.toString()
                if (sound == 2) {
                    requireContext().getConfig().timerSoundUri = uri.toString()
                    requireContext().getConfig().timerSoundTitle = title.toString()
                }

            }
        }
    }

    // Resets the shared view model's alarm fields to fixed starting values. saveData calls it only
    // when leaving in timer mode, which replaces the title, URI and vibrate value picked here in
    // the view model, while the config keeps the timer's copies.
    fun viewModelCreateDefault() {
        viewModel!!.times.value = 750
        viewModel!!.days.value = 0
        viewModel!!.minsSnoozes.value = 10
        viewModel!!.labels.value = "Alarm"
        viewModel!!.ringTitles.value = "Default"
        viewModel!!.ringTonesUris.value = ""
        viewModel!!.repeatOnes.value = true
        viewModel!!.checkVibrates.value = true
    }
    private fun setData() {
        // Setting checkVibrates triggers the observer in getData, which sets the box to the state
        // it already has; that does not fire this listener again, so there is no loop.
        check_vibarate.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                try {
                    if (sound == 2) {
                        requireContext().getConfig().timerVibrate = true

                    }
                    viewModel!!.checkVibrates.value = true
                } catch (e: Exception) {

                }
            } else {
                if (sound == 2)
                    requireContext().getConfig().timerVibrate = false
                viewModel!!.checkVibrates.value = false
            }
        }

        // Uses the alarm stream in timer mode too.
        initBar(volumeSeekbar, AudioManager.STREAM_ALARM)
    }
    private fun saveData() {
       navController.popBackStack()
        // Delivered to this fragment's onEvent, which pauses the preview player, and to any other
        // registered subscriber.
        EventBus.bus?.post(MessageEvent("stopsound", 1))
        // Timer mode skips the volume. Alarm mode sets the alarm stream to the bar's last position
        // (a bar at 5 sets volume 5) and plays a sound as feedback.
        if(sound == 2) viewModelCreateDefault() else  audioManager!!.setStreamVolume(AudioManager.STREAM_ALARM, viewModel!!.volume.value!!, AudioManager.FLAG_PLAY_SOUND)

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        // Must come before getData, initRecyclerView and setData, which all dereference it.
        viewModel = ViewModelProviders.of(requireActivity()).get(ViewModel::class.java)
        EventBus.bus?.register(this)
        // Read before getData, because the title source and every config write branch on it; with
        // no arguments it stays -1, the alarm mode.
        if(arguments!=null) sound = requireArguments().getInt("sound", -1)
        // System back goes through saveData just like the two back views, tied to this fragment's
        // lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            saveData()
        }
        getData()
        pickSong()
        initRecyclerView()
        setData()
        backFragment()
    }


    private fun backFragment() {
        PhotorTool.clickScaleView(img_back_sound,this)
        PhotorTool.clickScaleView(back_sound,this)
    }
    // Both back views lead to saveData; other ids are ignored.
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {
            R.id.img_back_sound -> saveData()
            R.id.back_sound -> saveData()
        }
    }
    @Subscribe
    fun onEvent(event: MessageEvent) {
        // Only the "stopsound" message is handled here.
        if (event.message == "stopsound") {
            if (adapter != null) {
                if (adapter != null) {
                    adapter.pausePlayer()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sound, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register in onViewCreated, so the bus stops delivering events to this
        // fragment.
        EventBus.bus?.unregister(this)
    }


}
