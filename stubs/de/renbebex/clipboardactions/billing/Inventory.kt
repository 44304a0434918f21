// Part of the billing stand-in (see IabHelper): what the store answers to a query.
package de.renbebex.clipboardactions.billing

class Inventory {
    @JvmField
    val mSkuMap = mutableMapOf<String, SkuDetails>()

    @JvmField
    val mPurchaseMap = mutableMapOf<String, Purchase>()

    fun getSkuDetails(sku: String): SkuDetails? = mSkuMap[sku]

    fun getPurchase(sku: String): Purchase? = mPurchaseMap[sku]
}
