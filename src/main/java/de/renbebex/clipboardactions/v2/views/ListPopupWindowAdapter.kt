/*
 * Adapts a list of CustomMenu entries for a ListPopupWindow with two view types: a text-and-icon
 * row and a row holding an ActionsView. getView reuses the recycled view when it fits. Otherwise
 * it inflates the matching layout and stores a new holder in the view's tag. Either way the holder
 * then binds the current item.
 */
package de.renbebex.clipboardactions.v2.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import de.renbebex.clipboardactions.R

class ListPopupWindowAdapter(context: Context, itemList: List<CustomMenu>) : BaseAdapter() {

    companion object {
        val TAG_MENU_ACTION = R.id.menu_action
    }

    internal var itemList: List<CustomMenu> = itemList

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): CustomMenu {
        return itemList[position]
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is a text-and-icon item and 1 is an actions row. There must be exactly
        // getViewTypeCount() values, so the list only hands back a recycled view of the same type.
        return if (itemList[position] is CustomMenu.ItemWithTextAndIcon) 0 else 1
    }

    override fun getViewTypeCount(): Int = 2

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        val isActionView = item is CustomMenu.Actions
        // Text rows reuse any recycled view. Action rows reuse it only when the recycled view is
        // an ActionsView, and fall back to inflating otherwise.
        val (itemView, viewHolder) = if (convertView != null && (!isActionView || convertView is ActionsView)) {
            convertView to convertView.tag
        } else {
            val view = if (isActionView)
                mLayoutInflater.inflate(R.layout.v2_actions_menu_item, parent, false)
            else
                mLayoutInflater.inflate(R.layout.v2_text_icon_menu_item, parent, false)

            view to if (isActionView)
                ActionsViewHolder(view)
            else
                ItemViewHolder(view)
        }.also {
            // Runs for reused and new views alike, so the tag always holds the holder that matches
            // the row.
            it.first.tag = it.second
        }
        if (isActionView)
            (viewHolder as ActionsViewHolder).update(item as CustomMenu.Actions)
        else
            (viewHolder as ItemViewHolder).update(item as CustomMenu.ItemWithTextAndIcon)

        return itemView
    }

    class ItemViewHolder(private val view: View) {
        fun update(item: CustomMenu.ItemWithTextAndIcon) {
            view.findViewById<TextView>(R.id.item_text).setText(item.title)
            view.findViewById<ImageView>(R.id.item_icon).setImageResource(item.imageRes)
            // Uses the keyed tag, so the MenuAction sits beside the holder stored in the plain tag
            // without replacing it.
            view.setTag(TAG_MENU_ACTION, item.menuAction)
        }
    }

    class ActionsViewHolder(private val view: View) {
        fun update(item: CustomMenu.Actions) {
            view.findViewById<ActionsView>(R.id.actions_view).setActions(item.actions)
        }
    }
}
