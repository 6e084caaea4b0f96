// Stand-in for the Google Mobile Ads SDK's interstitial ad: no network; loading gives a blank ad,
// showing it opens and closes it at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    var isLoaded = false
        private set
    private var loading = false
    private val handler = Handler(Looper.getMainLooper())

    /** Loads later on the main looper (so a listener set right after this call hears it). */
    fun loadAd(request: AdRequest) {
        if (isLoaded || loading) return
        loading = true
        handler.post {
            loading = false
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    /** Shows the loaded ad: opened, then closed; it must be loaded again before the next show. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
