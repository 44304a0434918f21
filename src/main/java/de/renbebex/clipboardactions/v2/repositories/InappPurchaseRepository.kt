/*
 * Wraps the billing helper for the donation screen. It offers an inventory query over every Sku
 * name, the start of a purchase flow, and the passing on of activity results to the helper. isBusy
 * is true from the start of a query or purchase until its callback runs. It is reset before
 * onDone, so onDone may start the next request.
 */
package de.renbebex.clipboardactions.v2.repositories

import android.app.Activity
import de.renbebex.clipboardactions.billing.IabHelper
import de.renbebex.clipboardactions.billing.IabResult
import de.renbebex.clipboardactions.billing.Inventory
import de.renbebex.clipboardactions.billing.Purchase
import de.renbebex.clipboardactions.billing.SkuDetails
import de.renbebex.clipboardactions.ui.activity.Sku
import org.bralatra.core.OnActivityResult

/**
 * Donations through the billing helper; one query or purchase runs at a time.
 */
class InappPurchaseRepository(private val activity: Activity) {

    private val iabHelper = IabHelper(activity)

    /**
     * Only this class changes it; callers read it to avoid starting a second request.
     */
    var isBusy = false
        private set

    fun query(onDone: (IabResult, Inventory?) -> Unit) {
        isBusy = true
        // Asks for the details of every Sku entry by its enum name.
        iabHelper.queryInventoryAsync(Sku.values().map { it.name }) { result, inventory ->
            isBusy = false
            onDone(result, inventory)
        }
    }

    fun purchase(skuDetails: SkuDetails, payload: String, requestCode: Int, onDone: (IabResult, Purchase?) -> Unit) {
        isBusy = true
        // The request code ties the later activity result to this purchase.
        iabHelper.launchPurchaseFlow(activity, skuDetails.sku, requestCode, { result, purchase ->
            isBusy = false
            onDone(result, purchase)
        }, payload)
    }

    fun handleResult(result: OnActivityResult) {
        // Passes the activity result on to the helper, which uses the request code and the result
        // intent.
        iabHelper.handleActivityResult(result.requestCode, result.resultCode, result.oldIntent)
    }
}
