/*
 * Pairs a billing SkuDetails with its matching Purchase, which may be null.
 */
package de.renbebex.clipboardactions.v2.modules.support_development

import de.renbebex.clipboardactions.billing.Purchase
import de.renbebex.clipboardactions.billing.SkuDetails

data class SkuItem(
    val skuDetails: SkuDetails,
    val purchase: Purchase?
)
