/*
 * Shows the stored clips in a RecyclerView and keeps the list in sync with the content provider
 * while the fragment is resumed. Tapping a clip builds its action views once, on the io scheduler,
 * and later taps toggle them. Swiping toward start copies a clip and swiping toward end deletes
 * it; both go through the host Activity, which must implement Listener. Inline edit mode lasts
 * exactly while m_editClipAction is non-null. During edit mode the options menu is swapped, swipes
 * are blocked and the soft keyboard is forced visible; pausing ends edit mode.
 */
package de.renbebex.clipboardactions.ui.activity;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.BounceItemTouchHelper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import de.renbebex.clipboardactions.ClipActionFactory;
import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.cliphandler.Analytics;
import de.renbebex.clipboardactions.cliphandler.ClipAction;
import de.renbebex.clipboardactions.persistence.Clip;
import de.renbebex.clipboardactions.persistence.ClipContentProvider;
import de.renbebex.clipboardactions.persistence.ContentProviderClipManager;
import de.renbebex.clipboardactions.ui.ActionViewBuilder;
import de.renbebex.clipboardactions.ui.notification.NotificationTheme;
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper;
import de.renbebex.clipboardactions.utils.UiUtils;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ClipListFragment extends Fragment {

    private RecyclerView m_clipListView;

    private PreferenceHelper m_preferenceHelper;

    private ClipActionFactory m_clipActionFactory;

    private ClipboardAdapter m_clipboardAdapter;

    private LinearLayoutManager m_layoutManager;

    /**
     * Built in onCreate; it is subscribed on the io scheduler and delivers to the main thread.
     * Each emitted Uri causes a full reload of the list.
     */
    private Observable<Uri> m_contentObservable;

    /**
     * Active only between onResume and onPause.
     */
    private Subscription m_onContentChangedSubscription;
    /**
     * Only the latest action-building subscription is kept; it is cancelled in onDestroyView.
     */
    private Subscription m_createActionsSubscription;
    private BounceItemTouchHelper m_itemTouchHelper;
    private View m_emptyView;
    private Listener m_listener;
    /**
     * Non-null exactly while a clip is being edited; isInEditMode checks this field.
     */
    private EditClipAction m_editClipAction;

    /**
     * Drops the factory so getClipActionFactory builds a fresh one, and clears the per-item states
     * so the next tap rebuilds that item's actions.
     */
    public void invalidateActions() {
        m_clipActionFactory = null;
        m_clipboardAdapter.clearStates();
    }

    /**
     * Also called from the io thread in createActions, so after invalidateActions the new factory
     * may be created there.
     */
    @NonNull
    public ClipActionFactory getClipActionFactory() {
        if (m_clipActionFactory == null) {
            m_clipActionFactory = new ClipActionFactory(m_preferenceHelper, getActivity());
        }
        return m_clipActionFactory;
    }

    @Override
    @SuppressWarnings("ResourceType")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked up front because the Activity is later cast to Listener and used for copying,
        // deleting and toolbar changes.
        if (!(getActivity() instanceof Listener)) {
            throw new IllegalStateException("Context must implement Listener");
        }

        setHasOptionsMenu(true);

        m_preferenceHelper = new PreferenceHelper(getActivity());
        m_clipActionFactory = new ClipActionFactory(m_preferenceHelper, getActivity());

        m_clipboardAdapter = new ClipboardAdapter(getActivity(), new ClipboardAdapter.OnItemListener() {
            // Computed once for this listener and used as the top offset when a focused item is
            // scrolled into view.
            final int m_scrollOffset = (int) UiUtils.pixelToDp(getActivity(), 150);

            @Override
            public void onItemClick(@NonNull View view, @NonNull Clip clip,
                                    @NonNull ClipboardAdapter.ClipViewState state) {
                showOrUpdateActions(view, clip, state);
            }

            @Override
            public void onItemFocused(int position) {
                m_layoutManager.scrollToPositionWithOffset(position, m_scrollOffset);
            }

            @Override
            public void onItemChanged(@NonNull Clip oldClip, @NonNull String newClipString) {
                // An unchanged text does nothing. Empty text deletes the clip. Any other text
                // updates the stored clip with its old HTML kept, drops the cached state so its
                // actions are rebuilt, and focuses the clip again.
                if (!oldClip.getText().equals(newClipString)) {
                    if (TextUtils.isEmpty(newClipString)) {
                        ClipContentProvider.deleteClip(getActivity(), oldClip.getUri());
                    } else {
                        ClipContentProvider.updateClip(getActivity(), oldClip.getUri(), newClipString, oldClip.getHtml());
                        m_clipboardAdapter.clearState(oldClip);
                        m_clipboardAdapter.focusOnClip(oldClip.getUri());
                    }
                }
            }

            @Override
            public void onEnableEdit(EditClipAction action) {
                enableEditModus(action);
            }

            @Override
            public void onLostFocus(EditClipAction editAction) {
                finishEditModus(editAction);
            }
        });

        m_listener = (Listener) getActivity();

        m_contentObservable =
                Observable.create(new ContentObservable(getActivity().getApplicationContext()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The action is stored before the menu is invalidated, so onCreateOptionsMenu already sees
     * edit mode and shows the edit menu.
     */
    private void enableEditModus(EditClipAction action) {
        m_editClipAction = action;
        showEditMenu();
        action.startEdit();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Clears the field before invalidating the menu, so the normal menu comes back and swipes work
     * again.
     */
    public void finishEditModus(EditClipAction action) {
        action.finishEdit();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        m_editClipAction = null;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Inserts five explanation clips; updateList calls this on first use when fewer than two clips
     * exist.
     */
    private void loadFtuClips() {
        ClipContentProvider.insertClip(getActivity(), ClipContentProvider.createClipValues(null, getActivity().getString(R.string.explain_clip_edit)));
        ClipContentProvider.insertClip(getActivity(), ClipContentProvider.createClipValues(null, getActivity().getString(R.string.explain_clipboard_actions_notification)));
        ClipContentProvider.insertClip(getActivity(), ClipContentProvider.createClipValues(null, getActivity().getString(R.string.explain_swipe_right)));
        ClipContentProvider.insertClip(getActivity(), ClipContentProvider.createClipValues(null, getActivity().getString(R.string.explain_swipe_left)));
        ClipContentProvider.insertClip(getActivity(), ClipContentProvider.createClipValues(null, getActivity().getString(R.string.explain_welcome_and_see_actions)));
    }

    private void showOrUpdateActions(@NonNull View view, @NonNull Clip clip,
                                     @NonNull ClipboardAdapter.ClipViewState state) {
        // With no actions built yet, the tap builds them asynchronously. Otherwise it closes all
        // items, flips this item's visibility, and scrolls to the clip only when the actions were
        // hidden before.
        if (state.getActions() == null) {
            createActions(view, clip, state);
        } else {
            boolean actionsVisible = state.isActionsVisible();

            m_clipboardAdapter.closeAllItems();
            state.setActionsVisible(!actionsVisible);
            m_clipboardAdapter.notifyItemChanged(clip);

            if (!actionsVisible) {
                m_clipboardAdapter.focusOnClip(clip.getUri());
            }
        }
    }

    private void createActions(@NonNull final View view,
                               @NonNull final Clip clip,
                               @NonNull final ClipboardAdapter.ClipViewState state) {
        // The action list is built on the io scheduler; storing it and refreshing the item happen
        // on the main thread. The subscription ends with the view, and a failed build shows no
        // actions.
        m_createActionsSubscription = Observable.just(clip)
                .map(new Func1<Clip, List<Pair<Integer, View>>>() {
                    @Override
                    public List<Pair<Integer, View>> call(Clip clip) {
                        ViewGroup actionsContainer = (ViewGroup) view.findViewById(R.id.primary_actions);
                        ActivityActionViewBuilder actionViewBuilder = new ActivityActionViewBuilder(NotificationTheme.DARK, getActivity(), actionsContainer);

                        // Text, HTML and Uri of the clip are bundled into the clip data that the
                        // factory turns into the applicable actions.
                        ContentProviderClipManager.ContentClipData clipData = ContentProviderClipManager.ContentClipData.create(clip.getText(), clip.getHtml(), clip.getUri());
                        List<ClipAction> clipActions = getClipActionFactory().getClipActions(clipData);
                        // The update listener lets the builder later replace this item's primary
                        // action view.
                        ActionViewBuilder.UpdateListener<View> updateListener = onUpdateActions(state, clip);
                        return actionViewBuilder.withUpdateListener(updateListener).build(clipActions);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Pair<Integer, View>>>() {
                    @Override
                    public void call(List<Pair<Integer, View>> actions) {
                        // After the build, all items are closed and the new actions are stored in
                        // the state; the item is then redrawn and focused.
                        m_clipboardAdapter.closeAllItems();

                        state.setActions(actions);
                        m_clipboardAdapter.notifyItemChanged(clip);
                        m_clipboardAdapter.focusOnClip(clip.getUri());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @NonNull
    private ActionViewBuilder.UpdateListener<View> onUpdateActions(
            @NonNull final ClipboardAdapter.ClipViewState state,
            final Clip clip) {
        // The callback moves to the main thread before it touches the state and the adapter.
        return new ActionViewBuilder.UpdateListener<View>() {
            @Override
            public void onUpdated(@NonNull View primaryActionsContainer,
                                  @NonNull List<Pair<Integer, View>> viewOperations) {
                onMainThread(primaryActionsContainer, new Action1<View>() {
                    @Override
                    public void call(View primaryActionsContainer) {
                        state.setUpdatedPrimaryView(primaryActionsContainer);
                        m_clipboardAdapter.notifyItemChanged(clip);
                    }
                });
            }
        };
    }

    /**
     * Wraps the value in a one-item Observable only to deliver it to onNext on the main thread;
     * the subscription is not kept.
     */
    private <T> void onMainThread(@NonNull final T view, Action1<T> onNext) {
        Observable.just(view)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cliplist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The adapter already exists from onCreate, so here it is only attached to the newly
        // created view.
        m_clipListView = (RecyclerView) view.findViewById(R.id.list);
        m_layoutManager = new LinearLayoutManager(getActivity());
        m_clipListView.setLayoutManager(m_layoutManager);
        m_clipListView.setAdapter(m_clipboardAdapter);

        m_emptyView = view.findViewById(R.id.emptyView);

        attachSwipebehavior();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A start swipe copies and an end swipe deletes; both are blocked while editing.
     */
    private void attachSwipebehavior() {
        final BounceItemTouchHelper.Callback callback = new BackgroundSwipeTouchHelper() {
            @Override
            protected void endAction(@NonNull Clip clip) {
                deleteClip(clip);
            }

            @Override
            protected void startAction(@NonNull Clip clip) {
                copyClip(clip);
            }

            @Override
            protected boolean isEnabled() {
                return !isInEditMode();
            }
        };

        m_itemTouchHelper = new BounceItemTouchHelper(callback);
        m_itemTouchHelper.attachToRecyclerView(m_clipListView);
    }

    private boolean isInEditMode() {
        return m_editClipAction != null;
    }

    /**
     * Deleting is left to the host; the swipe is also tracked as an analytics event.
     */
    private void deleteClip(@NonNull Clip clip) {
        m_listener.deleteClip(clip);
        Analytics.track(Analytics.AnalyticsEvent.SwipeToDelete);
    }

    /**
     * Does nothing when not in edit mode.
     */
    private void finishEditState() {
        if (isInEditMode()) {
            finishEditModus(m_editClipAction);
        }
    }

    private void copyClip(@NonNull Clip clip) {
        m_listener.copyClip(clip);
        Analytics.track(Analytics.AnalyticsEvent.SwipeToCopy);
    }

    @Override
    @SuppressWarnings("ResourceType")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Outside edit mode the normal menu is inflated. In edit mode the menu is cleared first
        // and the edit menu inflated. Its done item ends editing for the action captured when the
        // menu was built.
        if (!isInEditMode()) {
            inflater.inflate(R.menu.menu, menu);
        } else {
            menu.clear();
            inflater.inflate(R.menu.edit_menu, menu);
            final EditClipAction action = m_editClipAction;
            menu.findItem(R.id.menu_done).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    finishEditModus(action);
                    return false;
                }
            });
        }
    }

    private void showEditMenu() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribing and then reloading at once picks up changes made while paused.
        m_onContentChangedSubscription =
                m_contentObservable
                        .subscribe(m_onContentChanged);
        updateList();

        m_listener.setToolbarTitle(0);
        m_listener.setToolbarNavigation(BaseFragmentListener.ToolbarNavigation.ROOT);

        // A clip requested by the host is focused once, and then the request is cleared.
        Uri highlightedClip = m_listener.getFocusedClip();

        if (highlightedClip != null) {
            m_clipboardAdapter.focusOnClip(highlightedClip);
            m_listener.clearFocusedClip();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stays null until a tap has built actions.
        if (m_createActionsSubscription != null) {
            m_createActionsSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Content updates stop while paused, and any edit is finished, which also hides the
        // keyboard.
        m_onContentChangedSubscription.unsubscribe();
        finishEditState();
    }

    /**
     * Any change notification reloads the whole list, whatever Uri it carries.
     */
    private final Action1<Uri> m_onContentChanged = new Action1<Uri>() {
        @Override
        public void call(Uri uri) {
            updateList();
        }
    };

    /**
     * The first-use flag is cleared before the check, so tips are offered only once. For example,
     * with 0 clips the tips are inserted and the list is read again; with 3 clips nothing is
     * inserted, and the tips never appear later.
     */
    private void updateList() {
        List<Clip> allClips = ClipContentProvider.getAllClips(getActivity());
        if (m_preferenceHelper.isFtu()) {
            m_preferenceHelper.setFtu(false);
            if (allClips.size() < 2) {
                loadFtuClips();
                allClips = ClipContentProvider.getAllClips(getActivity());
            }
        }
        // Exactly one of the empty view and the list is visible.
        m_emptyView.setVisibility(allClips.isEmpty() ? View.VISIBLE : View.GONE);
        m_clipListView.setVisibility(allClips.isEmpty() ? View.GONE : View.VISIBLE);
        m_clipboardAdapter.update(allClips);
    }

    public interface Listener extends BaseFragmentListener {

        /**
         * Read in onResume; the host should return null when no clip is to be focused.
         */
        @Nullable
        Uri getFocusedClip();

        void clearFocusedClip();

        void copyClip(Clip clip);

        void deleteClip(Clip clip);
    }

    /**
     * startEdit runs on entering edit mode and finishEdit on leaving it.
     */
    public interface EditClipAction {
        void startEdit();
        void finishEdit();
    }
}
