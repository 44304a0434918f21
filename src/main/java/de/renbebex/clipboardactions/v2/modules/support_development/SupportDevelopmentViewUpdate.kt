/*
 * States for the support-development screen: loading, an error message, or SKU items with a busy
 * flag.
 */
package de.renbebex.clipboardactions.v2.modules.support_development

sealed class SupportDevelopmentViewUpdate {
    object Loading : SupportDevelopmentViewUpdate()
    data class Error(val errorMessage: CharSequence) : SupportDevelopmentViewUpdate()
    data class List(val skuItems: kotlin.collections.List<SkuItem>, val isLoading: Boolean) :
        SupportDevelopmentViewUpdate()
}
