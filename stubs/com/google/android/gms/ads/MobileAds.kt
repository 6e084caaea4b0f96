// Stand-in for the Google Mobile Ads SDK: no network, nothing to set up; initialization just reports back.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

/** What initialization reports: here always ready, since nothing is fetched. */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener? = null) {
        Handler(Looper.getMainLooper()).post { listener?.onInitializationComplete(InitializationStatus()) }
    }
}
