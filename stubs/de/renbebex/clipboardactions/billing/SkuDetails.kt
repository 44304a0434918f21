// Part of the billing stand-in (see IabHelper).
package de.renbebex.clipboardactions.billing

data class SkuDetails(
    val sku: String,
    val title: String,
    val description: String,
    val price: String,
    val subscriptionPeriod: String
)
