// Stand-in for the store's in-app billing service, which can't be had here: it answers unpaid.
// It lists what it is asked for with no purchase, and every purchase ends unpaid, unless a test
// itself has put the SKU into testPurchases.
package de.renbebex.clipboardactions.billing

import android.app.Activity
import android.content.Context
import android.content.Intent

class IabHelper(private val context: Context) {

    fun interface QueryInventoryFinishedListener {
        fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?)
    }

    fun interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: IabResult, info: Purchase?)
    }

    /**
     * Details for each of [skus], with the purchases a test has made.
     */
    fun queryInventoryAsync(skus: List<String>, listener: QueryInventoryFinishedListener) {
        val inventory = Inventory()
        skus.forEach { sku ->
            inventory.mSkuMap[sku] = SkuDetails(sku, sku.replace('_', ' '), "", "", "")
            purchases[sku]?.let { inventory.mPurchaseMap[sku] = it }
        }
        listener.onQueryInventoryFinished(IabResult(BILLING_RESPONSE_RESULT_OK, null), inventory)
    }

    /**
     * Ends unpaid: billing is unavailable here, unless a test put [sku] into [testPurchases].
     */
    fun launchPurchaseFlow(act: Activity, sku: String, requestCode: Int, listener: OnIabPurchaseFinishedListener, payload: String) {
        if (sku in testPurchases) {
            val purchase = Purchase(sku, payload, 0)
            purchases[sku] = purchase
            listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_OK, null), purchase)
        } else {
            listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store to pay with"), null)
        }
    }

    /**
     * No store activity is ever started, so no result belongs to it.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    companion object {
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val BILLING_RESPONSE_RESULT_USER_CANCELED = 1
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3

        /** SKUs whose purchase the stand-in completes; only a test sets them. */
        @JvmStatic
        val testPurchases = mutableSetOf<String>()

        private val purchases = mutableMapOf<String, Purchase>()

        @JvmStatic
        fun getResponseDesc(code: Int): String = when (code) {
            BILLING_RESPONSE_RESULT_OK -> "OK"
            BILLING_RESPONSE_RESULT_USER_CANCELED -> "User Canceled"
            BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE -> "Billing Unavailable"
            else -> "Unknown Error"
        }
    }
}
