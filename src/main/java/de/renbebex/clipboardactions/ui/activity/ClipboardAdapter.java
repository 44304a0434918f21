/*
 * Feeds a list of clips to a RecyclerView as ClipViewHolder rows and keeps a ClipViewState for
 * each clip in a map keyed by the Clip, so state survives rebinding and list replacement for clips
 * that compare equal. Binding creates missing states and passes each one to the holder.
 * focusOnClip marks a clip's state as pending, and the next bind replays a click on that row
 * through the listener unless the holder has already shown the clip's actions. Rows get stable ids
 * from the hash of the clip URI.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.persistence.Clip;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClipboardAdapter extends RecyclerView.Adapter<ClipViewHolder> {

    @NonNull
    private final OnItemListener m_onItemClickListener;
    @NonNull
    private final LayoutInflater m_inflater;
    @NonNull
    private List<Clip> m_clipList;
    @NonNull
    private Map<Clip, ClipViewState> m_clipViewStates;

    /**
     * Does nothing for an unknown URI. The state is created here if missing so the pending flag
     * survives until the row is bound, and the listener receives the row position.
     */
    public void focusOnClip(Uri clipUri) {
        int position = findClip(clipUri);

        if (position > -1) {
            Clip clip = m_clipList.get(position);
            ClipViewState clipViewState = m_clipViewStates.get(clip);
            if (clipViewState == null) {
                clipViewState = new ClipViewState();
                m_clipViewStates.put(clip, clipViewState);
            }
            clipViewState.setPendingActionsVisible(true);

            m_onItemClickListener.onItemFocused(position);
        }
    }

    private int findClip(Uri clipUri) {
        // Linear scan returning the first position whose clip URI equals the given one, or -1.
        for (int i = 0; i < m_clipList.size(); i++) {
            if (m_clipList.get(i).getUri().equals(clipUri)) {
                return i;
            }
        }
        return -1;
    }

    public boolean notifyItemChanged(Clip clip) {
        return notifyItemChanged(clip.getUri());
    }

    /**
     * Returns false when the URI is not in the current list, in which case no row is rebound.
     */
    public boolean notifyItemChanged(@NonNull Uri clipUri) {
        int clipPosition = findClip(clipUri);
        if (clipPosition > -1) {
            notifyItemChanged(clipPosition);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the map, so every clip gets fresh default state on its next bind.
     */
    public void clearStates() {
        m_clipViewStates = new HashMap<>();
    }

    /**
     * Closes only open rows and rebinds each one; states of clips no longer in the list change too
     * but trigger no rebind.
     */
    public void closeAllItems() {
        for (Map.Entry<Clip, ClipViewState> entry : m_clipViewStates.entrySet()) {
            if (entry.getValue().isActionsVisible()) {
                entry.getValue().setActionsVisible(false);
                notifyItemChanged(entry.getKey());
            }
        }
    }

    public ClipboardAdapter(@NonNull Context context, @NonNull OnItemListener onItemClickListener) {
        m_onItemClickListener = onItemClickListener;
        m_inflater = LayoutInflater.from(context);

        // Empty until update supplies a list, so the adapter reports zero items.
        m_clipList = Collections.emptyList();

        m_clipViewStates = new HashMap<>();

        // Stable ids require getItemId to give each row the same id across data changes.
        setHasStableIds(true);
    }

    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClipViewHolder(m_inflater.inflate(R.layout.cliplist_item, parent, false), m_onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ClipViewHolder holder, int position) {
        // Positions outside the current list are ignored and leave the holder's old content.
        if (position >= 0 && position < m_clipList.size()) {
            Clip clip = m_clipList.get(position);
            ClipViewState clipViewState = m_clipViewStates.get(clip);

            if (clipViewState == null) {
                clipViewState = new ClipViewState();
                m_clipViewStates.put(clip, clipViewState);
            }

            holder.update(clip, clipViewState);

            // Simulates a tap on the row so the listener handles it as a user click on the item
            // view.
            if (clipViewState.isPendingActionsVisible()) {
                holder.onClick(holder.itemView);
            }

        }
    }

    @Override
    public long getItemId(int position) {
        Clip clip = m_clipList.get(position);
        // Derives the id from the clip URI's hash widened to a long; a null clip yields 0.
        return clip != null ? clip.getUri().hashCode() : 0;
    }

    @Override
    public int getItemCount() {
        return m_clipList.size();
    }

    public interface OnItemListener {

        void onItemClick(@NonNull View view, @NonNull Clip clip, @NonNull ClipViewState state);

        void onItemChanged(@NonNull Clip clip, @NonNull String text);

        void onEnableEdit(ClipListFragment.EditClipAction editAction);

        void onLostFocus(ClipListFragment.EditClipAction editAction);

        void onItemFocused(int position);
    }

    public void update(List<Clip> clipList) {
        // Keeps the given list itself and rebinds all rows; states of clips still present are
        // kept.
        m_clipList = clipList;
        notifyDataSetChanged();
    }

    public void clearState(@NonNull Clip clip) {
        m_clipViewStates.remove(clip);
    }

    /**
     * Per-clip row state: whether actions are shown, the action views with their target group ids,
     * a replacement primary view, and whether a click is pending after focusing.
     */
    public static class ClipViewState {
        private boolean actionsVisible;
        private List<Pair<Integer, View>> m_actions;
        private View m_updatedPrimaryView;
        private boolean m_pendingActionsVisible;

        public boolean isActionsVisible() {
            return actionsVisible;
        }

        public void setActionsVisible(boolean actionsVisible) {
            this.actionsVisible = actionsVisible;
        }

        /**
         * Setting actions also marks them visible, so the next bind shows them.
         */
        public void setActions(List<Pair<Integer, View>> actions) {
            m_actions = actions;
            setActionsVisible(true);
        }

        public List<Pair<Integer, View>> getActions() {
            return m_actions;
        }

        public void setUpdatedPrimaryView(View updatedPrimaryView) {
            m_updatedPrimaryView = updatedPrimaryView;
        }

        public View getUpdatedPrimaryView() {
            return m_updatedPrimaryView;
        }

        public void setPendingActionsVisible(boolean pendingActionsVisible) {
            m_pendingActionsVisible = pendingActionsVisible;
        }

        public boolean isPendingActionsVisible() {
            return m_pendingActionsVisible;
        }
    }

}
