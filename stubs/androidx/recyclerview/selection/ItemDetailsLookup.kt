// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves:
// only the members this app calls, written from its callers.
package androidx.recyclerview.selection

import android.view.MotionEvent

/**
 * Finds the item under a touch.
 */
abstract class ItemDetailsLookup<K> {
    abstract fun getItemDetails(event: MotionEvent): ItemDetails<K>?

    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int
        abstract fun getSelectionKey(): K?
    }
}
