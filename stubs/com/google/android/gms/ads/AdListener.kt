// Stand-in for the Google Mobile Ads SDK's ad listener: callbacks that do nothing unless overridden.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdLeftApplication() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}
