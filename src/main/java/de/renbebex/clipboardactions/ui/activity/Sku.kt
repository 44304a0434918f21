/*
 * Lists the support items, each with its icon, its price and whether it is a subscription. It also
 * builds the name lists for in-app products and for subscriptions by filtering on that flag, in
 * declaration order.
 */
package de.renbebex.clipboardactions.ui.activity

import de.renbebex.clipboardactions.R

enum class Sku(val icon: Int, val price: Double, val isSubscription: Boolean = false) {
    milk_bar(R.drawable.ic_inventory_milk, 0.5, true),
    juice(R.drawable.ic_inventory_juce, 1.5),
    coffee(R.drawable.ic_inventory_coffee, 2.5),
    beer(R.drawable.ic_inventory_beer, 4.0),
    longdrink(R.drawable.ic_inventory_longdrink, 7.0);


    companion object {
        /**
         * Unknown names map to 0.0 instead of throwing, so "beer" gives 4.0 and "tea" gives 0.0.
         */
        fun getPrice(sku: String): Double {
            return try {
                valueOf(sku).price
            } catch (e: IllegalArgumentException) {
                0.0
            }
        }

        fun createInAppList(): List<String> {
            val list = ArrayList<String>()
            for (sku in Sku.values()) {
                if (!sku.isSubscription) {
                    list.add(sku.name)
                }
            }

            return list
        }

        /**
         * With the current entries this returns only milk_bar, while createInAppList returns
         * juice, coffee, beer and longdrink.
         */
        fun createInSubscriptionList(): List<String> {
            val list = ArrayList<String>()
            for (sku in Sku.values()) {
                if (sku.isSubscription) {
                    list.add(sku.name)
                }
            }

            return list
        }
    }
}
