/*
 * Serves RecyclerView rows from an Android Cursor and leaves subclasses to bind one row at a time
 * through onBindViewHolder(viewHolder, cursor). Item count and ids come from the cursor only while
 * mDataValid is set and the cursor is open; otherwise the count is 0 and ids are 0L. Subclasses
 * pass in new data with changeCursor, which swaps the cursor in, reads its "_id" column for ids,
 * notifies observers and then closes the old cursor.
 */
package de.renbebex.clipboardactions.v2.views

import android.database.Cursor

import androidx.recyclerview.widget.RecyclerView

abstract class CursorRecyclerViewAdapter<VH : RecyclerView.ViewHolder>() : RecyclerView.Adapter<VH>() {

    private var cursor: Cursor? = null
    private var mDataValid: Boolean = false
    private var mRowIdColumn: Int = 0

    protected fun getCursor(): Cursor? = cursor

    init {
        mDataValid = cursor != null && !cursor!!.isClosed
    }

    abstract fun onBindViewHolder(viewHolder: VH, cursor: Cursor)

    override fun getItemCount(): Int {
        if (mDataValid && cursor != null && !cursor!!.isClosed) {
            return cursor!!.count
        } else {
            return 0
        }

    }

    override fun getItemId(position: Int): Long {
        // moveToPosition returns false for an out-of-range position, so such positions also get id
        // 0L.
        return if (mDataValid && cursor != null && !cursor!!.isClosed && cursor!!.moveToPosition(position)) {
            cursor!!.getLong(mRowIdColumn)
        } else {
            0L
        }
    }

    // stable ids are always enabled, whatever the caller asks for
    override fun setHasStableIds(hasStableIds: Boolean) {
        // Ids are read from the cursor's "_id" column, so they stay tied to rows across cursor
        // swaps.
        super.setHasStableIds(true)
    }

    override fun onBindViewHolder(viewHolder: VH, i: Int) {
        if (!mDataValid) {
            throw IllegalStateException("this should only be called when the cursor is valid")
        }
        // The cursor is positioned before the subclass is called, so the subclass reads the
        // current row's columns directly.
        if (!cursor!!.moveToPosition(i)) {
            throw IllegalStateException("couldn't move cursor to position $i")
        }

        onBindViewHolder(viewHolder, cursor!!)

    }

    protected fun changeCursor(cursor: Cursor) {
        val old = swapCursor(cursor)
        old?.close()
    }

    private fun swapCursor(cursor: Cursor?): Cursor? {
        // Returns null for the cursor already held, so changeCursor does not close the cursor
        // still in use.
        if (cursor === this.cursor) {
            return null
        }
        mRowIdColumn = if (mDataValid) this.cursor!!.getColumnIndex("_id") else -1
        val oldCursor = this.cursor
        this.cursor = cursor
        if (cursor != null) {
            mRowIdColumn = cursor.getColumnIndexOrThrow("_id")
            mDataValid = true
            // notify the observers about the new cursor
            notifyDataSetChanged()
        } else {
            mRowIdColumn = -1
            mDataValid = false
            // notify the observers about the lack of a data set
            notifyDataSetChanged()
        }
        return oldCursor
    }

}
