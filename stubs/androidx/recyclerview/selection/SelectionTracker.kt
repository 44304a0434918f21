// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its callers.
package androidx.recyclerview.selection

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Tracks the selected keys of a RecyclerView: a long press selects an item, and while anything is
 * selected a tap toggles the tapped item. Observers hear every change.
 */
class SelectionTracker<K> private constructor(
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val predicate: SelectionPredicate<K>
) {
    private val selected = linkedSetOf<K>()
    private val observers = mutableListOf<SelectionObserver<K>>()

    val selection: Set<K>
        get() = selected.toSet()

    fun hasSelection(): Boolean = selected.isNotEmpty()

    fun isSelected(key: K?): Boolean = key != null && key in selected

    fun addObserver(observer: SelectionObserver<K>) {
        observers += observer
    }

    fun clearSelection(): Boolean {
        if (selected.isEmpty()) return false
        val cleared = selected.toList()
        selected.clear()
        cleared.forEach(::rebind)
        notifyChanged()
        return true
    }

    fun setItemsSelected(keys: Iterable<K>, selected: Boolean): Boolean {
        val changed = keys.filter { setState(it, selected) }.isNotEmpty()
        if (changed) notifyChanged()
        return changed
    }

    fun select(key: K): Boolean = setItemsSelected(listOf(key), true)

    fun deselect(key: K): Boolean = setItemsSelected(listOf(key), false)

    private fun setState(key: K, select: Boolean): Boolean {
        if (isSelected(key) == select || !predicate.canSetStateForKey(key, select)) return false
        if (select && !predicate.canSelectMultiple()) selected.clear()
        val changed = if (select) selected.add(key) else selected.remove(key)
        rebind(key)
        return changed
    }

    /** Binds the item again, to show its new state. */
    private fun rebind(key: K) {
        keyProvider.getPosition(key).takeIf { it != RecyclerView.NO_POSITION }?.let { recyclerView.adapter?.notifyItemChanged(it) }
    }

    /**
     * Only onSelectionChanged is called in this stub; the library's tracker also calls
     * onItemStateChanged for each key that changes.
     */
    private fun notifyChanged() = observers.toList().forEach { it.onSelectionChanged() }

    private fun onLongPress(details: ItemDetailsLookup.ItemDetails<K>) {
        val key = details.getSelectionKey() ?: return
        if (predicate.canSetStateAtPosition(details.getPosition(), true)) select(key)
    }

    /**
     * A tap while items are selected toggles the tapped item; it is consumed then.
     */
    private fun onTap(details: ItemDetailsLookup.ItemDetails<K>): Boolean {
        val key = details.getSelectionKey() ?: return false
        if (!hasSelection()) return false
        if (isSelected(key)) deselect(key) else if (predicate.canSetStateAtPosition(details.getPosition(), true)) select(key)
        return true
    }

    abstract class SelectionObserver<K> {
        open fun onSelectionChanged() {}
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean
        abstract fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean
        abstract fun canSelectMultiple(): Boolean
    }

    /**
     * selectionId and storage are kept but never read, so this tracker saves and restores nothing;
     * the library's tracker uses them with onSaveInstanceState and onRestoreInstanceState to keep
     * the selection across recreation.
     */
    class Builder<K>(
        private val selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        private val storage: StorageStrategy<K>
    ) {
        private var predicate: SelectionPredicate<K> = object : SelectionPredicate<K>() {
            override fun canSetStateForKey(key: K, nextState: Boolean) = true
            override fun canSetStateAtPosition(position: Int, nextState: Boolean) = true
            override fun canSelectMultiple() = true
        }

        fun withSelectionPredicate(predicate: SelectionPredicate<K>): Builder<K> = apply { this.predicate = predicate }

        fun build(): SelectionTracker<K> {
            val tracker = SelectionTracker(recyclerView, keyProvider, predicate)
            val gestures = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    detailsLookup.getItemDetails(e)?.let(tracker::onLongPress)
                }
            })
            recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    gestures.onTouchEvent(e)
                    // A tap on an item while there is a selection toggles it instead of a click.
                    return e.actionMasked == MotionEvent.ACTION_UP && tracker.hasSelection() &&
                            e.eventTime - e.downTime < android.view.ViewConfiguration.getLongPressTimeout() &&
                            detailsLookup.getItemDetails(e)?.let(tracker::onTap) == true
                }
            })
            return tracker
        }
    }
}
