/*
 * Runs a stopwatch screen in which a one-day CountDownTimer ticking every 2 ms works out elapsed
 * time from how far it has counted down, adds a base saved at each Start, and writes the result as
 * mm:ss.cc into tv_timer. The start/stop and lap/reset buttons choose their action by comparing
 * their own label text with string resources, so those labels act as the state machine. A lap
 * copies the displayed text into a list that is passed to LapIosAdapter. While paused and running,
 * a Handler reposts an ongoing notification with the current display until onResume or
 * onDestroyView clears it.
 */
package com.zentelin.clock.screen.stopwatch

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentelin.clock.R
import com.zentelin.clock.adapter.LapIosAdapter
import com.zentelin.clock.extensions.getOpenTimerTabIntent
import com.zentelin.clock.objects.LapIos
import com.simplemobiletools.commons.extensions.toast
import com.simplemobiletools.commons.helpers.isOreoPlus

class StopwatchFragment : Fragment() {
	
	lateinit var naviController: NavController
	
	/**
	 * Lap number, pre-incremented when a lap is added so the first lap is 1, and set back to 0 on
	 * Reset.
	 */
	private var ctr = 0
	private var min = 0
	private var sec = 0
	private var miliSec = 0
	/**
	 * Milliseconds held from earlier runs, taken from the counters at each Start; for example,
	 * 1:02.34 gives 60000 + 2000 + 340 = 62340.
	 */
	private var base = 0L
	/**
	 * Read by startNotificationLoop, so notifications are only posted while the stopwatch is
	 * counting.
	 */
	var running = false
	
	var timer: CountDownTimer? = null
	var lapDifferenceTimer: CountDownTimer? = null
	
	/**
	 * Scratch fields that formatTime overwrites on every call and then joins.
	 */
	private var miliSecStr = ""
	private var secStr = ""
	private var minStr = ""
	
	/**
	 * Created in startNotificationLoop, so it stays null until the first pause while running.
	 */
	var h : Handler? = null
	
	/**
	 * Posts under the fixed id 9999, so each call replaces the previous notification and onResume
	 * can remove it by that same id.
	 */
	private fun showNotification(formattedDuration: String) {
		val notificationManager =
			requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		if (isOreoPlus()) {
			val name = "Stopwatch"
			val importance = NotificationManager.IMPORTANCE_HIGH
			// The channel is silenced here as well as on the builder, because on Oreo and later
			// the channel's sound setting applies.
			val channel = NotificationChannel("count_down_channel", name, importance)
			channel.setSound(null, null)
			notificationManager.createNotificationChannel(channel)
		}
		
		NotificationCompat.Builder(requireContext())
			.setContentTitle("Stopwatch")
			.setContentText(formattedDuration)
			.setSmallIcon(R.drawable.stopwatch_on)
			.setContentIntent(getOpenTimerTabIntent(requireContext()))
			.setPriority(Notification.PRIORITY_HIGH)
			.setSound(null)
			.setOngoing(true)
			.setAutoCancel(true)
			.setChannelId("count_down_channel")
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			.build()
			.apply {
				notificationManager.notify(9999, this)
			}
	}

	
	/**
	 * Pads each part below 10 with a leading zero; for example, (3, 7, 45) gives "03:07.45". A
	 * minute count of 100 or more prints all of its digits.
	 */
	fun formatTime(min: Int, sec: Int, miliSec: Int): String {
		when (min) {
			0 -> minStr = "00"
			else -> {
				when {
					min / 10 == 0 -> minStr = "0$min"
					else -> {
						minStr = min.toString()
					}
				}
			}
		}
		
		when (sec) {
			0 -> secStr = "00"
			else -> {
				when {
					sec / 10 == 0 -> secStr = "0$sec"
					else -> {
						secStr = sec.toString()
					}
				}
			}
		}
		
		when (miliSec) {
			0 -> miliSecStr = "00"
			else -> {
				when {
					miliSec / 10 == 0 -> miliSecStr = "0$miliSec"
					else -> {
						miliSecStr = miliSec.toString()
					}
				}
			}
		}
		
		return "$minStr:$secStr.$miliSecStr"
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_stopwatch, container, false)
	}
	
	/**
	 * Cancels pending notification posts and both timers, so no callback calls requireView after
	 * the view is gone. A new view starts stopped.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		running = false
		h?.removeCallbacksAndMessages(null)
		timer?.cancel()
		lapDifferenceTimer?.cancel()
		if (sec != 0) context?.toast("Stopwatch stopped")
	}
	
	override fun onPause() {
		super.onPause()
		// Called on every pause, but the loop only starts if the stopwatch is running.
		startNotificationLoop()
	}
	
	/**
	 * Stops the repeating notification posts started in onPause and removes the notification.
	 */
	override fun onResume() {
		super.onResume()
		h?.removeCallbacksAndMessages(null)
		(requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(9999)
	}
	
	@SuppressLint("ClickableViewAccessibility", "SetTextI18n")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		naviController = Navigation.findNavController(view)
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day of counting.
		val millis = (1000 * 60 * 60 * 24).toLong()
		val countDownInterval: Long = 2
		
		// Each tick sets the counters from the time elapsed since Start plus the time held before it.
		timer = object : CountDownTimer(millis, countDownInterval) {
			override fun onTick(millisUntilFinished: Long) {
				// millis - millisUntilFinished is the time since start(). For example, with base
				// 62340 and 1500 ms since Start, elapsed is 63840, which gives min 1, sec 63 % 60
				// = 3 and miliSec 6384 % 100 = 84, shown as "01:03.84".
				val elapsed = base + millis - millisUntilFinished
				min = (elapsed / 60000).toInt()
				sec = (elapsed / 1000 % 60).toInt()
				miliSec = (elapsed / 10 % 100).toInt()
				
				requireView().findViewById<TextView>(R.id.tv_timer).text =
					formatTime(min, sec, miliSec)
			}
			
			override fun onFinish() {}
		}

        lapDifferenceTimer = object : CountDownTimer(millis, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {

            }
        }

		// Captured by both click listeners and passed in full to the adapter after each lap or
		// reset.
		val laps = ArrayList<LapIos>()

		requireView().findViewById<RecyclerView>(R.id.rv_time_records).layoutManager = LinearLayoutManager(requireContext(),
			LinearLayoutManager.VERTICAL,false)
		val adapter = LapIosAdapter()
		requireView().findViewById<RecyclerView>(R.id.rv_time_records).adapter = adapter
		
		requireView().findViewById<TextView>(R.id.btn_start_stop)
			.setOnClickListener(object : View.OnClickListener {
				@SuppressLint("SetTextI18n")
				override fun onClick(view: View) {
					// The current label decides the action: "start" begins counting, and "stop"
					// pauses it.
					if (requireView().findViewById<TextView>(R.id.btn_start_stop).text.toString()
							.equals(getString(R.string.start))
					) {
						running = true
						requireView().findViewById<TextView>(R.id.btn_lap_reset).visibility =
							View.VISIBLE
						requireView().findViewById<TextView>(R.id.btn_start_stop).text =
							getString(R.string.stop)
						requireView().findViewById<TextView>(R.id.btn_lap_reset).setTextColor(
							Color.parseColor(
								"#FFFFFF"
							)
						) // white
						requireView().findViewById<TextView>(R.id.btn_start_stop).setTextColor(
							Color.parseColor(
								"#a63f40"
							)
						)
						requireView().findViewById<TextView>(R.id.btn_start_stop)
							.setBackgroundResource(R.drawable.stop_backgroud)
						requireView().findViewById<TextView>(R.id.btn_lap_reset).text =
							getString(R.string.lap)
						// After Stop the counters still hold the last shown time, so counting
						// resumes from there, while after Reset they are zero. Only 10 ms
						// resolution survives, so up to 9 ms is dropped at each stop.
						base = min * 60000L + sec * 1000L + miliSec * 10L
						timer?.start()
                        lapDifferenceTimer?.start()
					} else if (requireView().findViewById<TextView>(R.id.btn_start_stop).text.toString()
							.equals(getString(R.string.stop))
					) {
						running = false
						requireView().findViewById<TextView>(R.id.btn_lap_reset).setTextColor(
							Color.parseColor(
								"#FFFFFF"
							)
						) // white
						requireView().findViewById<TextView>(R.id.btn_start_stop).setTextColor(
							Color.parseColor(
								"#67b67d"
							)
						)
						requireView().findViewById<TextView>(R.id.btn_start_stop)
							.setBackgroundResource(R.drawable.start_backgroud)
						requireView().findViewById<TextView>(R.id.btn_start_stop).text =
							getString(R.string.start)
						requireView().findViewById<TextView>(R.id.btn_lap_reset).text =
							getString(R.string.reset)
						// Cancelling leaves min, sec and miliSec at their last tick, which the
						// next Start reads as its base.
						timer?.cancel()
                        lapDifferenceTimer?.cancel()
					}
				}
			})

        requireView().findViewById<TextView>(R.id.btn_lap_reset)
			.setOnClickListener(object : View.OnClickListener {

				@SuppressLint("SetTextI18n")
				override fun onClick(view: View) {
					// A lap is recorded only while the stopwatch is running, which is when the
					// start button reads "stop".
					if (requireView().findViewById<TextView>(R.id.btn_lap_reset).text.toString()
							.equals(getString(R.string.lap)) &&
						requireView().findViewById<TextView>(R.id.btn_start_stop).text.toString()
							.equals(getString(R.string.stop))
					) {
                        requireView().findViewById<LinearLayout>(R.id.empty_stopwath).visibility = View.GONE
						// Stores the text as displayed, not a computed duration, numbered with the
						// pre-incremented ctr.
						laps.add(LapIos(++ctr, requireView().findViewById<TextView>(R.id.tv_timer).text.toString()))

                        lapDifferenceTimer?.cancel()
                        lapDifferenceTimer?.start()


                        adapter.updateList(laps)
						adapter.notifyDataSetChanged()
						// Returns early because the adapter has already been refreshed, so the
						// shared update below is skipped.
						return

					} else if (
						requireView().findViewById<TextView>(R.id.btn_lap_reset).text.toString()
							.equals(getString(R.string.reset)) &&
						requireView().findViewById<TextView>(R.id.btn_start_stop).text.toString()
							.equals(getString(R.string.start))
					) {
                        requireView().findViewById<LinearLayout>(R.id.empty_stopwath).visibility = View.VISIBLE
						requireView().findViewById<TextView>(R.id.btn_lap_reset).setTextColor(
                            Color.parseColor("#666262")
                        )
						laps.clear()
						requireView().findViewById<TextView>(R.id.tv_timer).text = getString(R.string._00_00_00)	
						requireView().findViewById<TextView>(R.id.btn_lap_reset).text =
							getString(R.string.reset)
						// Zeroing the counters makes the next Start compute a base of 0.
						ctr = 0
						min = 0
						sec = 0
						miliSec = 0
					}

                    // Reached after a reset, or when neither branch matched, and refreshes the
                    // list either way.
                    adapter.updateList(laps)
                    adapter.notifyDataSetChanged()
				}

			})
	}

    /**
     * Each call creates a new Handler on the calling thread's looper, and its Runnable reposts
     * itself every 200 ms. onResume and onDestroyView stop it by removing all of that handler's
     * callbacks, which also keeps requireView from running after the view is gone.
     */
    fun startNotificationLoop(){

        // The notification loop only starts when the stopwatch is running.
        if (running) {

            h = Handler()

            h?.post(object : Runnable {
                override fun run() {

                    showNotification(requireView().findViewById<TextView>(R.id.tv_timer).text.toString())
                    h!!.postDelayed(this, 200)

                }
            })
        }
    }
}
