/*
 * Turns horizontal swipes on clipboard list rows into actions. getMovementFlags allows only the
 * directions the row has an action for. onChildDraw slides the swipable foreground over the
 * matching background layout. onSwiped resets the row and passes the action and its clip to the
 * callback. clearView hides the backgrounds once the gesture ends. Both lateinit fields must be
 * set before enable is called, and drag reordering is never allowed.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.utils.Validation

class DefaultSwipeCallback(
        private val adapter: ClipboardListAdapter,
        private val callback: (Pair<ClipboardItemViewHolder.SwipeAction, Clip>) -> Unit
) : ItemTouchHelper.Callback() {

    lateinit var itemTouchHelper: ItemTouchHelper
    lateinit var recycleViewer: RecyclerView

    /**
     * Attaching null detaches the helper, so swipes stop until enable(true) attaches it again.
     */
    fun enable(enabled: Boolean) {
        if (enabled) {
            itemTouchHelper.attachToRecyclerView(recycleViewer)
        } else {
            itemTouchHelper.attachToRecyclerView(null)
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val vh = viewHolder as ClipboardItemViewHolder
        // Drag flags are 0. Swipe flags include END and START only where an action exists, so a
        // row with neither action cannot be swiped at all.
        val right = if (null != vh.actionForDirection(ClipboardItemViewHolder.Direction.TOWARDS_END)) ItemTouchHelper.END else 0
        val left = if (null != vh.actionForDirection(ClipboardItemViewHolder.Direction.TOWARDS_START)) ItemTouchHelper.START else 0
        return makeMovementFlags(0, right or left)
    }


    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val vh = viewHolder as ClipboardItemViewHolder
        vh.hideBackgroundLayouts()
        // Rebinds this row so it is drawn back in place instead of staying swiped away.
        adapter.notifyItemChanged(vh.layoutPosition)

        // Any direction other than START, for example END, is treated as TOWARDS_END.
        val realDirection = if (direction == ItemTouchHelper.START) ClipboardItemViewHolder.Direction.TOWARDS_START else ClipboardItemViewHolder.Direction.TOWARDS_END
        val action = vh.actionForDirection(realDirection)
        Validation.checkNotNullInDebug(action)
        // If the row has no action for this direction, the callback is not invoked.
        action?.let { callback(it to vh.clipItemInfo.clip) }
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        viewHolder as ClipboardItemViewHolder

        // While the swipe is active, reveal the background layout for the swipe direction.
        // If the swipe is already over we don't show anything.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (isCurrentlyActive) {
                when {
                    // Positive dX is a rightward swipe, so the start layout is shown. The
                    // background is drawn with zero offset so only the foreground moves.
                    dX > 0 -> {
                        viewHolder.showStartLayout()
                        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, viewHolder.startLayout, 0f, 0f, actionState, isCurrentlyActive)
                    }
                    dX < 0 -> {
                        viewHolder.showEndLayout()
                        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, viewHolder.endLayout, 0f, 0f, actionState, isCurrentlyActive)
                    }
                    else -> {
                        viewHolder.hideBackgroundLayouts()
                    }
                }
            }
        }

        val foreground = viewHolder.swipableView
        // The foreground gets the real offset every frame, including while it animates after
        // release.
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {

        viewHolder as ClipboardItemViewHolder
        viewHolder.hideBackgroundLayouts()
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(viewHolder.swipableView)
        super.clearView(recyclerView, viewHolder)
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // A fling must be 30% faster than the default to count as a swipe, so a default of 100
        // becomes 130.
        return defaultValue * 1.3f
    }

}
