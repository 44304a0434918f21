/*
 * Fills one suggestion row from a Clip and passes clicks on the row to the ItemInteractionListener
 * given at construction. bind sets the text, joins only the Tag.Custom tags with spaces, and shows
 * the title only when it is non-empty.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.v2.gone
import de.renbebex.clipboardactions.v2.visible

class SuggestionItemViewHolder(
    view: View,
    private val itemClickListener: ItemInteractionListener
) : RecyclerView.ViewHolder(view) {


    fun bind(clip: Clip) {
        itemView.findViewById<TextView>(R.id.text).setText(clip.text, TextView.BufferType.NORMAL)
        // For example, custom tags whose toString gives "a" and "b" become "a b"; with no custom
        // tags reduceOrNull returns null and the field becomes "".
        val customTags = clip.tags.filterIsInstance<Tag.Custom>()
        itemView.findViewById<TextView>(R.id.tags).text =
                customTags.map { it.toString() }.reduceOrNull { acc, s -> "$acc $s" }
                        ?: ""

        if (clip.title.isNotEmpty()) {
            itemView.findViewById<TextView>(R.id.title).text = clip.title
            itemView.findViewById<TextView>(R.id.title).visible()
        } else {
            itemView.findViewById<TextView>(R.id.title).gone()
        }

        // The click listener is set again on every bind, so a recycled row reports the clip that
        // was last bound to it.
        itemView.setOnClickListener {
            itemClickListener.onItemClick(clip)
        }
    }

}
