/*
 * Shows support items in a RecyclerView, one inventory_item row per SkuItem, and forwards each row
 * click with that row's SkuDetails and Purchase to the OnItemListener given at construction.
 * update replaces the whole list and redraws every row. Each bound holder keeps the details and
 * purchase it last showed so that its click can report them. Row ids come from the sku string, so
 * a row keeps its id across list replacements as long as its sku stays the same.
 */
package de.renbebex.clipboardactions.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.billing.Purchase
import de.renbebex.clipboardactions.billing.SkuDetails
import de.renbebex.clipboardactions.v2.gone
import de.renbebex.clipboardactions.v2.visible
import de.renbebex.clipboardactions.v2.modules.support_development.SkuItem

internal class SkuAdapter(context: Context, private val m_onItemClickListener: OnItemListener) : RecyclerView.Adapter<SkuAdapter.SkuViewHolder>() {
    private val m_inflater: LayoutInflater = LayoutInflater.from(context)
    private var m_skuList: List<SkuItem> = emptyList()

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
        val view = m_inflater.inflate(R.layout.inventory_item, parent, false)
        return SkuViewHolder(view, m_onItemClickListener)
    }

    override fun onBindViewHolder(holder: SkuViewHolder, i: Int) {
        // Positions outside the list are skipped, which leaves the holder showing whatever it
        // showed before.
        if (i in 0 until m_skuList.size) {
            val item = m_skuList[i]
            holder.update(item.skuDetails, item.purchase)
        }
    }

    override fun getItemId(i: Int): Long {
        // The id is the sku string's hash code widened to Long, or 0 when there is no item at that
        // position.
        return m_skuList.getOrNull(i)?.skuDetails?.sku?.hashCode()?.toLong() ?: 0
    }

    override fun getItemCount(): Int {
        return m_skuList.size
    }

    fun update(list: List<SkuItem>) {
        m_skuList = list
        // notifyDataSetChanged rebinds every row, because no diff is computed.
        notifyDataSetChanged()
    }

    class SkuViewHolder(itemView: View, private val m_onItemClickListener: OnItemListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val m_inventoryIcon: ImageView = itemView.findViewById(R.id.inventory_icon)
        private val m_inventoryDescription: TextView = itemView.findViewById(R.id.inventory_description)
        private val m_inventoryTitle: TextView = itemView.findViewById(R.id.inventory_title)
        private var m_purchase: Purchase? = null
        private var m_skuDetails: SkuDetails? = null


        init {
            itemView.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        fun update(skuDetails: SkuDetails, purchase: Purchase?) {
            m_skuDetails = skuDetails
            m_purchase = purchase

            // The sku string must match an Sku constant name exactly; otherwise valueOf throws
            // IllegalArgumentException.
            val skuView = getSkuView(skuDetails.sku)
            m_inventoryIcon.setImageResource(skuView.icon)
            // items not yet purchased are shown tinted white
            if (purchase == null) {
                m_inventoryIcon.setColorFilter(Color.WHITE)
            } else {
                m_inventoryIcon.setColorFilter(Color.TRANSPARENT)
            }
            m_inventoryDescription.text = skuDetails.description
            // The subscription note is shown only for items whose subscription period is not
            // blank.
            if (skuDetails.subscriptionPeriod.isBlank()) {
                val subscription = itemView.findViewById<TextView>(R.id.subscription_note)
                subscription.gone()
            } else {
                val subscription = itemView.findViewById<TextView>(R.id.subscription_note)
                subscription.visible()
            }
            // Unpurchased items get the price appended, plus a per-month suffix for subscriptions.
            // A title "Coffee" with price "2.50" becomes "Coffee 2.50", and a subscription at
            // "0.50" ends in "0.50/ " followed by the month string. Purchased items show the title
            // alone.
            val subscriptionInfo = if (purchase == null) { " ${skuDetails.price}${if (skuDetails.subscriptionPeriod.isBlank()) "" else "/ ${itemView.context.getString(R.string.month)}"}" } else { "" }
            m_inventoryTitle.text = skuDetails.title + subscriptionInfo
        }

        private fun getSkuView(s: String): Sku {
            return Sku.valueOf(s)
        }

        override fun onClick(view: View) {
            // m_skuDetails is only set by update, so a click before the holder has been bound
            // would throw.
            m_onItemClickListener.onItemClick(view, m_skuDetails!!, m_purchase)
        }
    }

    interface OnItemListener {
        fun onItemClick(view: View, skuDetails: SkuDetails, purchase: Purchase?)
    }
}
