package de.renbebex.clipboardactions.v2.modules.clipboard_list

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list that survives a layout pass against a cursor that was swapped meanwhile: the
 * pass is dropped, and the next change lays the list out again.
 */
class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("CustomLinearLayoutManager", "inconsistent data during layout", e)
        }
    }
}
