/*
 * Binds one clip to a list row: it shows the clip text and a relative creation time, moves action
 * views held in the row's state into three action containers, and switches the text field in and
 * out of editing. A click on the card hands the clip and its state to the listener. A long click
 * opens a popup menu that starts editing and gives the listener m_editAction; losing focus gives
 * the listener the same action, whose finishEdit submits the text and then disables editing.
 * update must run before a click, because onClick passes the bound clip and state.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.persistence.Clip;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class ClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @NonNull
    private final ClipboardAdapter.OnItemListener m_onItemListener;
    @NonNull
    private final EditText m_clipTextView;
    @NonNull
    private final TextView m_dateTextView;
    /**
     * Wrapper around the three action groups; update shows it or removes it from layout depending
     * on the state's actionsVisible flag.
     */
    private final ViewGroup m_actionContent;
    private final ViewGroup m_primaryActions;
    private final ViewGroup m_secondaryActions;
    private final ViewGroup m_secondaryActions2;
    private final PrettyTime m_prettyTime;
    /**
     * Background layouts behind the card; showStartLayout, showEndLayout and hideBackgroundLayouts
     * keep at most one of them visible.
     */
    private final View m_endLayout;
    private final View m_startLayout;
    private final View m_swipableView;
    /**
     * Set by update; null until the first bind, so clicks before binding pass a null clip.
     */
    private Clip m_clip;
    private ClipboardAdapter.ClipViewState m_state;
    /**
     * Handed to the listener on menu edit and on focus loss; finishEdit submits before disabling
     * so the text read is the edited text.
     */
    private ClipListFragment.EditClipAction m_editAction = new ClipListFragment.EditClipAction() {
        @Override
        public void startEdit() {
            enableEdit();
        }

        @Override
        public void finishEdit() {
            submitChanges();
            disableEdit();
        }
    };
    private View m_itemView;

    public ClipViewHolder(@NonNull View itemView, @NonNull final ClipboardAdapter.OnItemListener onItemClickListener) {
        super(itemView);

        m_itemView = itemView;
        m_onItemListener = onItemClickListener;
        m_clipTextView = (EditText) itemView.findViewById(R.id.clip_text);
        m_dateTextView = (TextView) itemView.findViewById(R.id.clip_date);
        m_actionContent = (ViewGroup) itemView.findViewById(R.id.actions_content);
        m_primaryActions = (ViewGroup) itemView.findViewById(R.id.primary_actions);
        m_secondaryActions = (ViewGroup) itemView.findViewById(R.id.secondary_actions);
        m_secondaryActions2 = (ViewGroup) itemView.findViewById(R.id.secondary_actions2);
        m_swipableView = itemView.findViewById(R.id.clip_card_view);
        m_endLayout = itemView.findViewById(R.id.end_layout);
        m_startLayout = itemView.findViewById(R.id.start_layout);
        m_swipableView.setOnClickListener(this);
        m_prettyTime = new PrettyTime();

        // Consumes the long click by returning true, so the card's ordinary click listener does
        // not fire after the menu opens.
        m_swipableView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSubMenu(v.getContext());
                return true;

            }
        });

        m_clipTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus matters: the listener decides through the edit action whether
                // the edit finishes.
                if (!hasFocus) {
                    m_onItemListener.onLostFocus(m_editAction);
                }
            }
        });
    }

    private void submitChanges() {
        // Sends the field's current text as a plain string, so any styling in the editable is
        // dropped.
        m_onItemListener.onItemChanged(m_clip, m_clipTextView.getText().toString());
    }

    private void showSubMenu(@NonNull Context context) {
        PopupMenu popupMenu = new PopupMenu(context, m_clipTextView);
        popupMenu.inflate(R.menu.item_menu);
        popupMenu.show();
        // The listener ignores which item was chosen, so every menu item starts editing and
        // notifies the listener.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                enableEdit();
                m_onItemListener.onEnableEdit(m_editAction);

                return false;
            }
        });
    }

    public void enableEdit() {
        m_clipTextView.setEnabled(true);
        m_clipTextView.setClickable(true);
        m_clipTextView.setLongClickable(true);
        // Puts the cursor after the last character, then focuses the field; a later focus loss
        // triggers the focus listener set in the constructor.
        m_clipTextView.setSelection(m_clipTextView.length());
        m_clipTextView.requestFocus();
    }

    /**
     * Only makes the field non-interactive; it neither submits text nor clears focus, which
     * finishEdit handles.
     */
    public void disableEdit() {
        m_clipTextView.setEnabled(false);
        m_clipTextView.setClickable(false);
        m_clipTextView.setLongClickable(false);
    }

    protected void update(@NonNull Clip clip, @NonNull ClipboardAdapter.ClipViewState state) {
        m_clip = clip;
        m_state = state;

        m_clipTextView.setText(clip.getText());
        m_dateTextView.setText(
                m_prettyTime.format(clip.getCreation())
        );

        m_actionContent.setVisibility(m_state.isActionsVisible() ? View.VISIBLE : View.GONE);

        // Actions go first because updateActions clears the primary group; an updated primary view
        // then replaces whatever the actions put there.
        setActions();
        setUpdatedPrimaryView();
    }

    private void setActions() {
        List<Pair<Integer, View>> actions = m_state.getActions();
        // Skips the swap when actions are hidden or never set. Clearing the pending flag
        // afterwards means the adapter does not replay a click for this bind.
        if (m_state.isActionsVisible() && actions != null) {
            updateActions(actions);
            m_state.setPendingActionsVisible(false);
        }
    }

    private void setUpdatedPrimaryView() {
        View updatedPrimaryView = m_state.getUpdatedPrimaryView();
        if (updatedPrimaryView != null) {
            // Replaces the whole primary group with the one updated view and leaves the group's
            // visibility as it is.
            m_primaryActions.removeAllViews();
            removeParent(updatedPrimaryView);
            m_primaryActions.addView(updatedPrimaryView);
        }
    }

    /**
     * Example: bindings (primary_actions, A) and (secondary_actions2, B) leave the primary and
     * second secondary groups visible with one child each, while secondary_actions stays gone.
     */
    private void updateActions(List<Pair<Integer, View>> actions) {
        hideBackgroundLayouts();
        clearAllViewGroups();
        for (Pair<Integer, View> binding : actions) {
            ViewGroup group = findViewGroup(binding.first);
            View child = binding.second;
            // A view may have only one parent, so each child is detached from any previous row
            // before being added here.
            removeParent(child);
            group.addView(child);
            group.setVisibility(View.VISIBLE);
        }
    }

    private void removeParent(View child) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
    }

    private void clearAllViewGroups() {
        m_primaryActions.removeAllViews();
        m_secondaryActions.removeAllViews();
        m_secondaryActions2.removeAllViews();

        m_primaryActions.setVisibility(View.GONE);
        m_secondaryActions.setVisibility(View.GONE);
        m_secondaryActions2.setVisibility(View.GONE);
    }

    /**
     * Maps a layout id to its group; any other id throws UnsupportedOperationException.
     */
    private ViewGroup findViewGroup(Integer groupId) {
        ViewGroup group;
        switch (groupId) {
            case R.id.primary_actions:
                group = m_primaryActions;
                break;
            case R.id.secondary_actions:
                group = m_secondaryActions;
                break;
            case R.id.secondary_actions2:
                group = m_secondaryActions2;
                break;
            default:
                throw new UnsupportedOperationException("View Group with id " + groupId + ", is unknnown.");
        }
        return group;
    }

    @Override
    public void onClick(View view) {
        m_onItemListener.onItemClick(view, m_clip, m_state);
    }

    public Clip getClip() {
        return m_clip;
    }

    public View getSwipableView() {
        return m_swipableView;
    }

    public View getStartLayout() {
        return m_startLayout;
    }

    public View getEndLayout() {
        return m_endLayout;
    }

    public View getItemView() {
        return m_itemView;
    }

    public void showEndLayout() {
        getEndLayout().setVisibility(View.VISIBLE);
        getStartLayout().setVisibility(View.GONE);
    }

    public void showStartLayout() {
        getEndLayout().setVisibility(View.GONE);
        getStartLayout().setVisibility(View.VISIBLE);
    }

    public void hideBackgroundLayouts() {
        getEndLayout().setVisibility(View.GONE);
        getStartLayout().setVisibility(View.GONE);
    }
}
