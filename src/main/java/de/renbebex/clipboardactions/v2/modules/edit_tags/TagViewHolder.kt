/*
 * Binds one tag row: sets the checkbox to the selection state when the layout has one, shows the
 * tag's database string, and routes clicks on the whole row to the shared ItemInteraction.
 */
package de.renbebex.clipboardactions.v2.modules.edit_tags

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.persistence.Tag

class TagViewHolder(itemView: View, private val itemInteraction: TagsAdapter.ItemInteraction) : RecyclerView.ViewHolder(itemView) {

    fun bind(tag: Tag, checked: Boolean) {
        // The checkbox is optional, so a layout without R.id.checkbox_tag is bound with only its
        // text and click handler.
        itemView.findViewById<CheckBox>(R.id.checkbox_tag)?.let {
            it.isChecked = checked
        }
        itemView.findViewById<TextView>(R.id.tag_text).apply {
            text = tag.toDbString()
        }
        // The listener is replaced on every bind, so a recycled holder reports the tag it
        // currently shows, not an earlier one.
        itemView.setOnClickListener { itemInteraction.onItemClicked(tag) }
    }
}
