/*
 * Builds a ListPopupWindow anchored to the given view, 300 dp wide, backed by a
 * ListPopupWindowAdapter over the items, and returns both so the caller keeps the adapter as well
 * as the window.
 */
package de.renbebex.clipboardactions.v2.views

import android.content.Context
import android.view.View

import androidx.appcompat.widget.ListPopupWindow

import de.renbebex.clipboardactions.v2.dpToPx

fun createSubMenu(context: Context, anchorView: View, itemList: List<CustomMenu>): Pair<ListPopupWindow, ListPopupWindowAdapter> {
    val listPopupWindowAdapter = ListPopupWindowAdapter(context, itemList)
    return ListPopupWindow(context)
        .apply {
            width = 300.dpToPx()
            this.anchorView = anchorView
            setAdapter(listPopupWindowAdapter)
        } to listPopupWindowAdapter
}
