// Stand-in for the store's in-app billing service, which can't be had here: it answers unpaid.
// It lists what it is asked for with no purchase, and every purchase ends unpaid, unless a test
// itself has put the SKU into testPurchases. The buy screen it asks for is no store's.
package de.renbebex.clipboardactions.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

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
        // Answers later, as the store's service does.
        Handler(Looper.getMainLooper()).post {
            listener.onQueryInventoryFinished(IabResult(BILLING_RESPONSE_RESULT_OK, null), inventory)
        }
    }

    private class PendingPurchase(val requestCode: Int, val sku: String, val payload: String, val listener: OnIabPurchaseFinishedListener)

    private var pendingPurchase: PendingPurchase? = null

    /**
     * Opens the store's buy screen for [sku]; its result is to come back to handleActivityResult.
     */
    fun launchPurchaseFlow(act: Activity, sku: String, requestCode: Int, listener: OnIabPurchaseFinishedListener, payload: String) {
        pendingPurchase = PendingPurchase(requestCode, sku, payload, listener)
        act.startActivityForResult(Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode)
    }

    /**
     * Ends the purchase that waits for [requestCode]: unpaid, as billing is unavailable here, unless
     * a test put its SKU into [testPurchases].
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val pending = pendingPurchase?.takeIf { it.requestCode == requestCode } ?: return false
        pendingPurchase = null
        if (resultCode == Activity.RESULT_OK && pending.sku in testPurchases) {
            val purchase = Purchase(pending.sku, pending.payload, 0)
            purchases[pending.sku] = purchase
            pending.listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_OK, null), purchase)
        } else {
            pending.listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store to pay with"), null)
        }
        return true
    }

    companion object {
        const val ACTION_PURCHASE = "de.renbebex.clipboardactions.billing.PURCHASE"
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
