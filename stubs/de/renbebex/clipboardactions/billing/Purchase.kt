// Part of the billing stand-in (see IabHelper).
package de.renbebex.clipboardactions.billing

data class Purchase(val sku: String, val developerPayload: String, val purchaseState: Int)
