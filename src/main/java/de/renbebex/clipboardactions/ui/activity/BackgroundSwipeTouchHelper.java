/*
 * Swipe callback for clip list rows that allows horizontal swipes only and no dragging. A
 * completed swipe goes to startAction for START and to endAction for any other direction;
 * subclasses supply both and can turn swiping off through isEnabled. While a swipe is active,
 * onChildDraw shows the matching background layout of the ClipViewHolder and moves only its
 * swipable foreground view. clearView and a delayed hide after each swipe put the backgrounds away
 * again. Every view holder is cast to ClipViewHolder, so the list must only contain that type.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.BounceItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import de.renbebex.clipboardactions.persistence.Clip;

public abstract class BackgroundSwipeTouchHelper extends BounceItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are 0, so onMove is never needed; swiping is allowed toward either start or
        // end.
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // no support
        return false;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder, int direction) {
        // A swipe reported as LEFT completes after a quarter of the item width; every other
        // direction needs half.
        return direction == ItemTouchHelper.LEFT ? .25f : .5f;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        final ClipViewHolder clipViewHolder = (ClipViewHolder) viewHolder;
        clipViewHolder.hideBackgroundLayouts();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // While disabled, a swipe triggers no action and this method does no reset.
        if(!isEnabled()) return;
        final ClipViewHolder clipViewHolder = (ClipViewHolder) viewHolder;
        Clip clip = clipViewHolder.getClip();

        if (direction == ItemTouchHelper.START) {
            startAction(clip);
        } else {
            endAction(clip);
        }

        // The item view's drawn position is reset right away, but the background layouts are
        // hidden only 100 ms later, through the view's message queue.
        getDefaultUIUtil().clearView(viewHolder.itemView);
        clipViewHolder.itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                clipViewHolder.hideBackgroundLayouts();
            }
        }, 100);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(!isEnabled()){
            // While disabled, the row is drawn with zero offset, so it does not follow the finger.
            super.onChildDraw(c, recyclerView, viewHolder, 0, 0, actionState, isCurrentlyActive);
        }else {
            ClipViewHolder clipViewHolder = (ClipViewHolder) viewHolder;
            int width = clipViewHolder.getItemView().getWidth();
            // Backgrounds change only during an active swipe: dX > 0 shows the start layout and dX
            // < 0 the end layout, each drawn with zero offset so it stays in place; dX == 0 hides
            // both.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && isCurrentlyActive) {
                if (dX > 0) {
                    clipViewHolder.showStartLayout();

                    getDefaultUIUtil().onDraw(c, recyclerView,
                            clipViewHolder.getStartLayout(),
                            0, 0, actionState, isCurrentlyActive);

                } else if (dX < 0) {
                    clipViewHolder.showEndLayout();

                    getDefaultUIUtil().onDraw(c, recyclerView,
                            clipViewHolder.getEndLayout(),
                            0, 0, actionState, isCurrentlyActive);
                } else {
                    clipViewHolder.hideBackgroundLayouts();
                }
            }

            View swipableView = clipViewHolder.getSwipableView();
            // The foreground is moved only while dX > -width / 4. For example, with a width of
            // 1000 the limit is -250, so at dX = -300 the swipable view is not drawn at a new
            // offset in that frame.
            if (dX > -width / 4) {
                getDefaultUIUtil().onDraw(c, recyclerView, swipableView, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }

    /**
     * Called after a swipe in any direction other than START, with the clip of the swiped row.
     */
    protected abstract void endAction(@NonNull Clip clip);

    /**
     * Called after a swipe toward START.
     */
    protected abstract void startAction(@NonNull Clip clip);

    /**
     * When false, swipes run no action and rows are drawn unmoved.
     */
    protected boolean isEnabled() {
        return true;
    }

    @Override
    public int overrideSwipeDir(int swipeDir) {
        // START is mapped to -1; every other direction is left to the parent class.
        if (swipeDir == ItemTouchHelper.START) {
            return -1;
        } else {
            return super.overrideSwipeDir(swipeDir);
        }
    }
}
