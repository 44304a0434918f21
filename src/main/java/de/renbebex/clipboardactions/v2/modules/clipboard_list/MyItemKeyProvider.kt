/*
 * Maps between selection keys and list positions using the adapter's item ids. getPosition finds
 * only rows that currently have a view holder and returns NO_POSITION for any others.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.widget.RecyclerView

class MyItemKeyProvider(private val recyclerView: RecyclerView) : ItemKeyProvider<Long>(ItemKeyProvider.SCOPE_MAPPED) {
    override fun getKey(position: Int): Long? {
        return recyclerView.adapter!!.getItemId(position)
    }

    override fun getPosition(key: Long): Int {
        val vh = recyclerView.findViewHolderForItemId(key)
        return vh?.layoutPosition ?: RecyclerView.NO_POSITION
    }
}
