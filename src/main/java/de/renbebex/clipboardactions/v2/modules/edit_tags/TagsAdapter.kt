/*
 * Supplies the tag list to a RecyclerView, with an optional pending new tag placed first and drawn
 * with its own layout. updateItems replaces all three pieces of state and redraws the whole list.
 * Each bind marks a tag as checked when it is in the selected set, and every row reports clicks
 * through ItemInteraction.
 */
package de.renbebex.clipboardactions.v2.modules.edit_tags

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.persistence.Tag

class TagsAdapter(private val context: Context, private val itemInteraction: ItemInteraction) : RecyclerView.Adapter<TagViewHolder>() {
    /**
     * Kept apart from tags only so getItemViewType can tell whether position 0 is the pending tag.
     */
    private var newTag: Tag? = null
    private var tags: List<Tag> = listOf()
    private var selected: Set<Tag> = setOf()
    private val inflator = LayoutInflater.from(context)

    /**
     * For example, newTag X, tags [A, B] and selected {B} give the rows [X, A, B], with a count of
     * 3 and only B checked.
     */
    fun updateItems(newTag: Tag?, tags: List<Tag>, selected: Set<Tag>) {
        this.newTag = newTag
        this.tags = tags
        this.selected = selected

        // A pending new tag is shown as the first item
        newTag?.let { this.tags = listOf(it).plus(this.tags) }

        notifyDataSetChanged()
    }

    /**
     * View type 1 only comes from getItemViewType for the pending tag at position 0, and it gets
     * the add-tag layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(
                inflator.inflate(if (viewType == 1) R.layout.v2_add_tag_item else R.layout.v2_tag_item,
                        parent, false), itemInteraction
        )
    }

    override fun getItemCount() = tags.size

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        // Selection is found with a set lookup, so it depends on Tag's equality rather than on the
        // row's position.
        holder.bind(tag, selected.contains(tag))
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && newTag != null) 1 else 0
    }

    interface ItemInteraction {
        fun onItemClicked(tag: Tag)
    }
}
