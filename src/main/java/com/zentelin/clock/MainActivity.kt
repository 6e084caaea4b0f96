/*
 * Hosts the bottom-navigation screens behind a timed splash overlay, a loading progress HUD, an
 * in-app purchase that removes ads, and interstitial ads. onCreate wires navigation, starts the
 * billing processor, resets and bumps persisted counters in config, and then calls getAds, which
 * loads an ad only when config.pu is true. onBillingInitialized and onProductPurchased set pu from
 * ownership of PRODUCT_ID. Other screens reach this activity through the shared event bus: onEvent
 * hides or shows the bottom bar, starts the purchase, or shows the loaded interstitial when a
 * counter reaches its target. onDestroy stops the HUD steps, releases billing and unregisters from
 * the bus.
 */
package com.zentelin.clock

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.bumptech.glide.Glide
import com.example.iosprogressbarforandroid.IOSProgressHUD
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zentelin.clock.event.EventBus
import com.zentelin.clock.event.MessageEvent
import com.zentelin.clock.extensions.config
import com.zentelin.clock.screen.shareviewmodel.ViewModel
import com.squareup.otto.Subscribe

class MainActivity : AppCompatActivity(), BillingProcessor.IBillingHandler  {

    /**
     * Kept as a field so onDestroy can clear the pending HUD steps.
     */
    var handler : Handler? = null //loading handler
    /**
     * Starts at 0 on every new instance, so onCreate always builds the HUD and then sets this to
     * 1.
     */
    private var count = 0
    private var load2 = 0

    private var hud: IOSProgressHUD? = null
    private var viewModel: ViewModel? = null
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Counts successful interstitial loads; once two have loaded, closing an ad no longer
     * schedules another load.
     */
    var load = 0



    /**
     * Owning this product sets config.pu to false, which stops ads from loading or showing.
     */
    private val PRODUCT_ID = "removead"
    var bp: BillingProcessor? = null
    /**
     * This database file is deleted at the end of every onCreate.
     */
    var DBname = "alarm_ios.db"

    private fun getAds() {
        val context = this
        MobileAds.initialize(context) { }
        val AD_id =   getString(R.string.id_app_au)
        Log.i("uvuvuvuvuvuuvuvvuvu", AD_id)

        val interAds = getString(R.string.interstitial_ads_id_au)
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd?.adUnitId = interAds

        // Ads are requested only while pu is true, and then only when the draw from 1..3 gives 2,
        // about one launch in three.
        if(config.pu == true){
                val ads = (1..3).random()
                if(ads==2) {
                    mInterstitialAd?.loadAd(AdRequest.Builder().build())
                }
        }

        val interstitialAd = mInterstitialAd
        interstitialAd?.adListener = object : AdListener(){
            override fun onAdClicked() {}
            override fun onAdClosed() {
                // The alarm list observes checkads and rebuilds itself once the ad is gone.
                viewModel?.checkads?.value = 1
                val countAds = config.launchCount
                // onCreate increments launchCount before getAds runs, so it is 1 on the first
                // launch and no reload happens after that launch's ad is closed.
                if(countAds!! >1){
                    if(load < 2){
                        // loadAd stays false until the delayed request loads, so showads events
                        // during the 8 second wait do not advance checkAds.
                        config.loadAd = false
                        Handler().postDelayed({
                            mInterstitialAd?.loadAd(AdRequest.Builder().build())
                        },8000)
                    }
                 }
            }
            override fun onAdFailedToLoad(errorCode: Int) {}
            override fun onAdLeftApplication() {}
            override fun onAdLoaded() {
                // Once an ad is ready, onEvent starts counting showads and showads2 events.
                config.loadAd = true
                load += 1
                Log.i("yeuem", "yeuem")
            }
            override fun onAdOpened() {}
        }
    }

    private fun showToast(value: String) {
        Toast.makeText(this, value, Toast.LENGTH_LONG).show()
    }

    /**
     * The splash layout hides and the bottom bar appears 2.5 seconds after onCreate.
     */
    private fun splashActivity(){

            Handler().postDelayed({
            val lnSplash = findViewById<LinearLayout>(R.id.ln_splash)
                lnSplash.visibility = View.GONE
                val navView: BottomNavigationView = findViewById(R.id.nav_view)
                navView.visibility=View.VISIBLE
            },2500)

    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    fun isOnline(): Boolean {
        val connMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing processor sees the result first, and the superclass gets it only if billing
        // did not handle it; the toast follows any RESULT_OK, whichever request produced it.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(this,"Succes",Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
    }

    override fun onBillingInitialized() {
        // Ownership of PRODUCT_ID decides config.pu, which getAds and onEvent check before loading
        // or showing ads.
        val ownedProducts: List<String> = bp!!.listOwnedProducts() //available purchases
        Log.i("nhiemtest", ownedProducts.toString())
        if (ownedProducts.contains(PRODUCT_ID)) {
            config.pu = false// Pro Version
        }else{
            config.pu = true

        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        Glide.with(this)
            .load(R.drawable.ic_spalsh)
            .into(findViewById<ImageView>(R.id.splash_img))

        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        bp = BillingProcessor(this, "YOUR_LICENSE_KEY", this)
        bp!!.initialize()

        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.


        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.alarm_ios, R.id.countdown_ios, R.id.stopwatch_ios
            )
        ).setDrawerLayout(null).setFallbackOnNavigateUpListener {
            false
        }
            .build()

        navView.setupWithNavController(navController)
        // A null tint list lets the menu icons keep their own colours.
        navView.setItemIconTintList(null)
        splashActivity()

        val bus = EventBus.bus
        // Registering lets onEvent receive messages posted on the shared bus.
        bus?.register(this)

        val context = this

        // The ad counters and the ready flag restart at zero on each launch, so the showads
        // thresholds count from this launch.
        config.checkAds = 0
        config.ads2 = 0
        config.loadAd = false
        val launchCount = config.launchCount
        // This runs only when launchCount is 0, so the default time zone selection is written once.
        if(launchCount!=null && launchCount == 0){
            // The ids are stored as strings in a set.
            val checkedTimeZones = hashSetOf(14,29,75).map { it.toString() }.toHashSet()
            config.selectedTimeZones = checkedTimeZones
        }
        // This is incremented before getAds, so onAdClosed sees a count that includes this launch.
        config.launchCount = config.launchCount!!+1
        getAds()

        val activity = this
        viewModel = ViewModelProviders.of(activity).get(ViewModel::class.java)

        config.timeSaiso += 1

        if(count==0) {
            hud = IOSProgressHUD.create(context)
                .setStyle(IOSProgressHUD.Style.PIE_DETERMINATE)
                .setLabel(getString(R.string.load))
                .setMaxProgress(40)
                .show()

            handler = Handler()
            // Each step adds 1 and reposts itself after 40 ms until it reaches 40. The first step
            // runs after 100 ms, so the pie fills at about 100 + 39×40 = 1660 ms, and the label
            // changes at step 30.
            handler!!.postDelayed(object : Runnable {
                var currentProgress = 0

                override fun run() {
                    currentProgress++
                    try {
                        // Exceptions from setProgress are swallowed so the steps keep running.
                        hud!!.setProgress(currentProgress)
                    } catch (e: Exception) {
                    }
                    if (currentProgress < 40) {
                        handler!!.postDelayed(this, 40)
                    }
                    if (currentProgress==30){
                        hud!!.setLabel(getString(R.string.donee))
                    }
                }
            }, 100)
            count = 1
        }

        try {
            // Any failure to delete DBname is ignored.
            deleteDatabase(DBname)
        }catch (e: Exception){

        }
    }

    override fun onDestroy() {
        // The loading HUD and its steps end with the activity.
        handler?.removeCallbacksAndMessages(null)
        hud?.dismiss()
        if (bp != null) bp!!.release()
        super.onDestroy()
        val bus = EventBus.bus
        bus?.unregister(this)
    }

    /**
     * Messages are compared as exact strings, and any other string is ignored.
     */
    @Subscribe fun onEvent(event: MessageEvent){
        val result = event.message

        if(result =="off_bot"){
            val navView: BottomNavigationView = findViewById(R.id.nav_view)
            navView.visibility=View.GONE
        }
        if(result =="on_bot"){

            val navView: BottomNavigationView = findViewById(R.id.nav_view)
            navView.visibility=View.VISIBLE
        }

        if(result =="showads"){

            // checkAds grows only while an ad is ready. The ad is shown when the counter stands at
            // 1 or 6 after the event, and only if it is loaded and pu is true.
            if (config.loadAd) {
                config.checkAds = config.checkAds + 1
            }
            when (config.checkAds) {
                1 -> {
                    if (mInterstitialAd!!.isLoaded && config.pu) {
                        mInterstitialAd?.show()
                    }
                }
                6 -> {
                    if (mInterstitialAd!!.isLoaded && config.pu) {
                        mInterstitialAd?.show()
                    }
                }
                else -> {
                }
            }
        }

        if(result =="remove_ad"){
            // The result comes back through onActivityResult and onProductPurchased.
            bp!!.purchase(this,PRODUCT_ID)
        }

        if(result=="showads2"){
            // ads2 has only the threshold 1. An ad is tried whenever the counter stands at 1 after
            // a showads2 event.
            if (config.loadAd) {
                config.ads2 = config.ads2!! + 1
            }
            when (config.ads2) {
                1 -> {
                    if (mInterstitialAd!!.isLoaded && config.pu) {
                        mInterstitialAd?.show()
                    }
                }
                else -> {
                }
            }
        }


    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // A purchase of any other product sets pu back to true.
        if (productId == PRODUCT_ID) {
            config.pu = false
        }else{
            config.pu = true

        }
    }

    override fun onPurchaseHistoryRestored() {

    }


}
