// Stand-in for the anjlab in-app billing library. Billing is not rebuilt: this answers unpaid,
// owns no product, and a purchase never succeeds.
package com.anjlab.android.iab.v3

import android.app.Activity
import android.content.Context
import android.content.Intent

class BillingProcessor(context: Context, licenseKey: String?, handler: IBillingHandler?) {

    interface IBillingHandler {
        fun onProductPurchased(productId: String, details: TransactionDetails?)
        fun onPurchaseHistoryRestored()
        fun onBillingError(errorCode: Int, error: Throwable?)
        fun onBillingInitialized()
    }

    private var handler: IBillingHandler? = handler

    fun initialize() {
        handler?.onBillingInitialized()
    }

    /** No request of its own is ever started, so no result is ever its own. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun listOwnedProducts(): List<String> = emptyList()

    /** Never succeeds: reports billing as unavailable. */
    fun purchase(activity: Activity?, productId: String?): Boolean {
        handler?.onBillingError(BILLING_UNAVAILABLE, null)
        return false
    }

    fun release() {
        handler = null
    }

    companion object {
        /** The error reported for every purchase. */
        const val BILLING_UNAVAILABLE = 3
    }
}
