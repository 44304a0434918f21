/*
 * Binds clip rows from a cursor into view holders and layers per-clip auto-tag actions, a
 * highlighted item and selection state on top. A lazily built SelectionTracker holds the selected
 * ids, so initTracker or updateSelections must run before any bind, because onBindViewHolder reads
 * the lateinit tracker. updateData stores the highlight and actions, then swaps the cursor. Row
 * events pass through an inner forwarder that drops item clicks right after a menu opens or while
 * anything is selected. Each row's swipe actions swap copy, archive and delete for their undo
 * counterparts based on the clip's state.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.RecyclerView
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.AutoTagAction
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.isArchived
import de.renbebex.clipboardactions.persistence.isDeleted
import de.renbebex.clipboardactions.v2.deepEquals
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder.SwipeAction.ARCHIVE
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder.SwipeAction.COPY
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder.SwipeAction.DELETE
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder.SwipeAction.UN_ARCHIVE
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder.SwipeAction.UN_COPY
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder.SwipeAction.UN_DELETE
import de.renbebex.clipboardactions.v2.views.CursorRecyclerViewAdapter
import de.renbebex.clipboardactions.v2.views.MenuAction

class ClipboardListAdapter(
    context: Context,
    private val itemInteractions: ItemInteractions,
    private val recyclerView: RecyclerView,
    private val swipeConfiguration: ClipboardItemViewHolder.SwipeConfiguration,
    private val maxVisibleLines: Int
) : CursorRecyclerViewAdapter<ClipboardItemViewHolder>() {

    var canSelect = true
    /**
     * Changing the value rebinds every row, and while it is true every row shows as selected
     * whatever the tracker holds.
     */
    var allSelected = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    private var highlightedItem: Uri? = null

    interface ItemInteractions {
        fun onSelectionChanged(selectedUris: List<Long>)

        fun onItemClicked(clip: Clip)

        fun onMenuShown(clip: Clip)

        fun onMenuActionClicked(clip: Clip, menuAction: MenuAction)
    }

    private lateinit var tracker: SelectionTracker<Long>

    private val adapterInteraction = object : ItemInteractions {
        // Set when a row's menu opens so that the click which follows is swallowed; the next click
        // or menu action clears it.
        private var menuShown = false

        override fun onSelectionChanged(selectedUris: List<Long>) {
            itemInteractions.onSelectionChanged(selectedUris)
        }

        override fun onItemClicked(clip: Clip) {
            // Clicks reach the outer listener only when no menu was just shown and nothing is
            // selected; the flag resets either way.
            if (!menuShown && !tracker.hasSelection()) {
                itemInteractions.onItemClicked(clip)
            }
            menuShown = false
        }

        override fun onMenuShown(clip: Clip) {
            menuShown = true
            itemInteractions.onMenuShown(clip)
        }

        override fun onMenuActionClicked(clip: Clip, menuAction: MenuAction) {
            menuShown = false
            itemInteractions.onMenuActionClicked(clip, menuAction)
        }
    }

    init {
        // Declares item ids stable so RecyclerView can match rows by id across data changes.
        setHasStableIds(true)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun updateSelections(selectedUris: List<Long>) {
        initTracker()
        // The selection is rebuilt only on a real difference, because clearing and reselecting
        // makes the observer report changes upward again.
        if (!deepEquals(selectedUris, tracker.selection.toList())) {
            tracker.clearSelection()
            tracker.setItemsSelected(selectedUris, true)
        }
    }

    fun initTracker() {
        // The tracker is built once, and later calls do nothing.
        if (!::tracker.isInitialized) {
            tracker = SelectionTracker.Builder(
                "mySelection",
                recyclerView,
                MyItemKeyProvider(recyclerView),
                ClipboardItemViewHolder.MyItemDetailsLookup(recyclerView),
                StorageStrategy.createLongStorage()
            ).withSelectionPredicate(object : SelectionTracker.SelectionPredicate<Long>() {
                override fun canSetStateForKey(key: Long, nextState: Boolean): Boolean {
                    // While canSelect is false, every key and position refuses both selecting and
                    // deselecting.
                    return canSelect
                }

                override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
                    return canSelect
                }

                override fun canSelectMultiple(): Boolean {
                    return true
                }
            }).build()
            tracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
                override fun onSelectionChanged() {
                    // Each tracker change reports the full current id list.
                    adapterInteraction.onSelectionChanged(tracker.selection.toList())
                }
            })
        }
    }

    private var actions: Map<Uri, List<AutoTagAction>> = mapOf()

    fun updateData(cursor: Cursor, actions: Map<Uri, List<AutoTagAction>>, highlightedItem: Uri?) {
        this.highlightedItem = highlightedItem

        // A full rebind is forced only when the set of uris with actions differs and the cursor is
        // the same object; otherwise only changeCursor runs.
        if (!deepEquals(this.actions.keys, actions.keys) && cursor == getCursor()) {
            this.actions = actions
            notifyDataSetChanged()
        }
        this.actions = actions
        changeCursor(cursor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipboardItemViewHolder {
        val view = inflater.inflate(R.layout.v2_cliplist_item, parent, false)
        return ClipboardItemViewHolder(view, adapterInteraction)
    }

    override fun onBindViewHolder(viewHolder: ClipboardItemViewHolder, cursor: Cursor) {
        val clip = Clip.fromCursor(cursor)
        val highlighted = clip.uri == highlightedItem
        // For example, with towardsStart = COPY and towardsEnd = DELETE, a highlighted and deleted
        // clip gets UN_COPY and UN_DELETE, while ARCHIVE is untouched for a clip that isn't
        // archived.
        viewHolder.updateClip(
            ClipItemInfo(
                clip,
                actions[clip.uri],
                swipeConfiguration
                    .changeToUnCopy(highlighted, COPY, UN_COPY)
                    .changeToUnCopy(clip.isArchived(), ARCHIVE, UN_ARCHIVE)
                    .changeToUnCopy(clip.isDeleted(), DELETE, UN_DELETE),
                maxVisibleLines
            ),
            (tracker.isSelected(clip.id) || allSelected),
            highlighted
        )
    }
}

// When expression holds, replaces copyAction with un_copyAction in both swipe directions.
internal fun ClipboardItemViewHolder.SwipeConfiguration.changeToUnCopy(
    expression: Boolean,
    copyAction: ClipboardItemViewHolder.SwipeAction,
    un_copyAction: ClipboardItemViewHolder.SwipeAction
) = if (expression) {
    // Only the sides that hold copyAction change: towardsStart = ARCHIVE and towardsEnd = COPY
    // become ARCHIVE and UN_COPY.
    copy(
        towardsStart = if (towardsStart == copyAction) un_copyAction else towardsStart,
        towardsEnd = if (towardsEnd == copyAction) un_copyAction else towardsEnd
    )
} else {
    // When the condition is false, the same configuration is returned unchanged.
    this
}
