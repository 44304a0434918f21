/*
 * Drives the support-development screen. On construction it asks the purchase repository for
 * inventory, caches the returned result and inventory, and maps them into one view update:
 * loading, error, or a list of SKU items. A purchase starts only when the repository is not busy
 * and the item has no purchase yet. The activity result must come back through deliverResult so
 * the repository can finish the flow. The purchase callback then records the outcome and refreshes
 * the inventory.
 */
package de.renbebex.clipboardactions.v2.modules.support_development

import android.util.Log
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.billing.IabResult
import de.renbebex.clipboardactions.billing.Inventory
import de.renbebex.clipboardactions.billing.Purchase
import de.renbebex.clipboardactions.billing.SkuDetails
import de.renbebex.clipboardactions.cliphandler.Analytics
import de.renbebex.clipboardactions.ui.activity.Sku
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.utils.Validation
import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentViewUpdate.Error
import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentViewUpdate.List
import de.renbebex.clipboardactions.v2.modules.support_development.SupportDevelopmentViewUpdate.Loading
import de.renbebex.clipboardactions.v2.repositories.InappPurchaseRepository
import org.bralatra.core.OnActivityResult
import org.bralatra.core.RequestedResult
import org.bralatra.core.SingleUpdateViewModel
import org.bralatra.resources.lazyString
import java.util.UUID

class SupportDevelopmentViewModel(
    private val supportDevelopmentChannel: SupportDevelopmentChannel,
    private val inappPurchaseRepository: InappPurchaseRepository,
    private val preferenceHelper: PreferenceHelper
) : SingleUpdateViewModel<SupportDevelopmentViewUpdate>() {

    companion object {
        /**
         * Passed to purchase and compared again in deliverResult, so both must see the same value
         * or the activity result is never handed to the repository.
         */
        private var REQUEST_CODE_IAP = 23
    }

    /**
     * Stays null until a query or purchase callback reports; while null, updateView always shows
     * Loading.
     */
    private var result: IabResult? = null
    private var inventory: Inventory? = null

    private val LOG_TAG = SupportDevelopmentViewModel::class.java.simpleName

    init {
        updateInventory()
    }

    override val initialViewUpdate: SupportDevelopmentViewUpdate
        get() = Loading

    private fun updateInventory() {
        // Returns without any view update when a query or purchase is already running, so a second
        // query is never started on top of it.
        if (inappPurchaseRepository.isBusy) return
        inappPurchaseRepository.query { result, inventory ->
            this.result = result
            this.inventory = inventory
            updateView()
        }
        // Publishes right away, before the callback fires, so the list's isLoading flag reflects
        // the repository's busy state.
        updateView()
    }

    private fun updateView() {
        val result = this.result
        val inventory = this.inventory

        // Order matters: a failed result wins over any cached inventory. A successful result with
        // a null or empty SKU map falls through to Loading.
        val update = when {
            result == null -> Loading
            // A blank store message falls back to the generic store_error string.
            !result.isSuccess -> Error(result.message.ifBlank {
                lazyString(R.string.store_error)
            })
            // Each Sku enum value is looked up by name. Entries without SkuDetails are dropped by
            // mapNotNull, and a null purchase means the item is not owned.
            inventory != null && inventory.mSkuMap?.isNotEmpty() == true -> List(Sku.values().mapNotNull { sku ->
                val purchase = inventory.getPurchase(sku.name)
                val skuDetails = inventory.getSkuDetails(sku.name).also {
                    Validation.checkNotNullInDebug(it)
                }
                skuDetails?.let { skuDetails ->
                    SkuItem(
                        skuDetails = skuDetails,
                        purchase = purchase
                    )
                }
            }, inappPurchaseRepository.isBusy)


            else -> Loading
        }

        setViewUpdate(update)
    }


    fun startPurchase(skuDetails: SkuDetails, purchase: Purchase?) {
        if (inappPurchaseRepository.isBusy) {
            return
        }
        // An item that already has a purchase is a no-op.
        if (purchase == null) {
            // A fresh UUID per attempt; the callback accepts the purchase only if its
            // developerPayload echoes this exact value.
            val payload = createRandomIdentifier()
            val sku = skuDetails.sku
            inappPurchaseRepository.purchase(skuDetails, payload, REQUEST_CODE_IAP)
            { result: IabResult, purchase1: Purchase? ->
                Log.e(LOG_TAG, "Purchase finished: $result, $purchase1")
                // Stored so that a failed purchase shows as Error on the next view update.
                this.result = result
                // purchase state 0 means purchased
                if (result.isSuccess && purchase1 != null && payload == purchase1.developerPayload && purchase1.purchaseState == 0) {
                    Analytics.trackPurchase(sku, Sku.getPrice(sku))
                    this.preferenceHelper.isDevelopmentSupporter = true
                } else {
                    Analytics.trackPurchaseFailed(sku)
                }

                // Re-queries so the owned state of the SKU is shown; skipped if the repository
                // still reports busy.
                updateInventory()
            }
            updateView()
        }
    }


    override fun deliverResult(result: RequestedResult): Boolean {
        var handled = false
        // Claims only results with the purchase request code and an OnActivityResult payload;
        // anything else returns false for other handlers.
        if (result.requestId == REQUEST_CODE_IAP && result.result is OnActivityResult) {
            handled = true
            result.result.let { result ->
                (result as? OnActivityResult)?.let(inappPurchaseRepository::handleResult)
            }
        }
        return handled
    }


    private fun createRandomIdentifier(): String {
        return UUID.randomUUID().toString()
    }

    fun onNavigationClicked() {
        supportDevelopmentChannel.finishSupportDevelopment()
    }
}
