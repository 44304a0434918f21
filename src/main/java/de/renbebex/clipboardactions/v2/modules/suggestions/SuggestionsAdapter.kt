/*
 * Binds a list of clips to suggestion_item rows in a RecyclerView and gives each row's holder the
 * same click listener, so taps reach the popup module's listener.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.persistence.Clip

class SuggestionsAdapter(
  private val context: Context,
  private val itemListener: ItemInteractionListener
) :
  RecyclerView.Adapter<SuggestionItemViewHolder>() {

  private val inflater = LayoutInflater.from(context)
  private var items: List<Clip> = emptyList()

  /**
   * Replaces the list reference and signals a full change without diffing, so every visible row is
   * rebound.
   */
  fun setItems(value: List<Clip>) {
    items = value
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionItemViewHolder {
    val view = inflater.inflate(R.layout.suggestion_item, parent, false)
    return SuggestionItemViewHolder(view, itemListener)
  }

  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: SuggestionItemViewHolder, position: Int) {
    holder.bind(items[position])
  }
}
