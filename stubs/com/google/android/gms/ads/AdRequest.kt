// Stand-in for the Google Mobile Ads SDK's ad request: carries nothing, since no ad is fetched.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
