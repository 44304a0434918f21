/*
 * Binds one clipboard entry to a list row and routes the row's taps, menu choices and swipes back
 * to the adapter's ItemInteractions. updateClip must run before anything reads clipItemInfo,
 * because the popup's click handler, getItemDetails and actionForDirection all read that lateinit
 * field. The overflow popup is built on the first tap and kept in the holder, and each later bind
 * refreshes its entries if it is open. Two labels behind the card show swipe feedback:
 * setUpBackgrounds styles them from a SwipeConfiguration, and the show and hide methods pick which
 * one is visible. MyItemDetailsLookup maps a touch point to this holder's position and clip id for
 * the RecyclerView selection library.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.ClipAction
import de.renbebex.clipboardactions.cliphandler.PreferenceDescription
import de.renbebex.clipboardactions.persistence.isArchived
import de.renbebex.clipboardactions.persistence.isDeleted
import de.renbebex.clipboardactions.ui.preferences.VisibleLinesPreferences
import de.renbebex.clipboardactions.v2.deepEquals
import de.renbebex.clipboardactions.v2.gone
import de.renbebex.clipboardactions.v2.modules.edit.createClipStats
import de.renbebex.clipboardactions.v2.views.CustomMenu
import de.renbebex.clipboardactions.v2.views.ListPopupWindowAdapter
import de.renbebex.clipboardactions.v2.views.MenuAction
import de.renbebex.clipboardactions.v2.views.createSubMenu
import de.renbebex.clipboardactions.v2.visible
import org.ocpsoft.prettytime.PrettyTime

class ClipboardItemViewHolder(
    private val view: View,
    private val itemInteractions: ClipboardListAdapter.ItemInteractions
) : RecyclerView.ViewHolder(view) {

    /**
     * The !! make a missing view id fail when the holder is built, not at first use.
     */
    val swipableView: View = view.findViewById<CardView>(R.id.clip_card_view)!!
    val startLayout = view.findViewById<TextView>(R.id.start_layout)!!
    val endLayout = view.findViewById<TextView>(R.id.end_layout)!!

    /**
     * Assigned by updateClip; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clipItemInfo: ClipItemInfo

    /**
     * Popup and its adapter, null until the first menu tap and then reused for every later tap on
     * this holder.
     */
    private var menu: Pair<ListPopupWindow, ListPopupWindowAdapter>? = null

    /**
     * One formatter per holder, reused on every bind to turn the creation time into a relative
     * phrase.
     */
    private val prettyTime = PrettyTime()

    /**
     * The pairing is crossed: endLayout shows the towardsStart action and startLayout the
     * towardsEnd action. A null action clears the background and all drawables, so a recycled row
     * keeps no styling from the clip it showed before.
     */
    fun setUpBackgrounds(swipeConfiguration: SwipeConfiguration) {


        with(endLayout) {
            if (swipeConfiguration.towardsStart != null) {
                setBackgroundResource(swipeConfiguration.towardsStart.backgroundColor)
                // Relative variant, so the icon goes in the end slot and follows right-to-left
                // layouts.
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, swipeConfiguration.towardsStart.icon, 0
                )
            } else {
                setBackgroundColor(Color.TRANSPARENT)
                setCompoundDrawablesRelative(null, null, null, null)
            }

        }

        with(startLayout) {
            if (swipeConfiguration.towardsEnd != null) {
                setBackgroundResource(swipeConfiguration.towardsEnd.backgroundColor)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    swipeConfiguration.towardsEnd.icon, 0, 0, 0
                )
            } else {
                setBackgroundColor(Color.TRANSPARENT)
                setCompoundDrawablesRelative(null, null, null, null)
            }
        }
    }

    /**
     * Rebinds every child view from info and re-sets the listeners, so each listener captures the
     * clip now shown rather than one from an earlier bind.
     */
    fun updateClip(
        info: ClipItemInfo,
        isActivated: Boolean,
        isSelected: Boolean
    ) {

        clipItemInfo = info

        view.findViewById<TextView>(R.id.clip_text).text =
            info.clip.text
        view.findViewById<TextView>(R.id.clip_stats).text = createClipStats(info.clip.text)

        // isNotBlank hides a title made only of whitespace as well as an empty one.
        if (info.clip.title.isNotBlank()) {
            view.findViewById<TextView>(R.id.clip_title).text = info.clip.title
            view.findViewById<TextView>(R.id.clip_title).visible()
        } else {
            view.findViewById<TextView>(R.id.clip_title).gone()
        }

        // A value at or above SHOW_ALL_LINES lifts the limit with no ellipsis; a value of 3, for
        // example, shows three lines and cuts the rest with an ellipsis at the end.
        val showAllLines = info.maxVisibleLine >= VisibleLinesPreferences.SHOW_ALL_LINES
        view.findViewById<TextView>(R.id.clip_text).apply {
            maxLines = if (showAllLines) {
                Integer.MAX_VALUE
            } else {
                info.maxVisibleLine
            }
            ellipsize = if (showAllLines) null else TextUtils.TruncateAt.END
        }
        view.findViewById<TextView>(R.id.clip_date).text =
            prettyTime.format(info.clip.creation)

        view.findViewById<ImageButton>(R.id.item_menu).apply {

            // The popup opens first, then the adapter is told through onMenuShown.
            setOnClickListener {
                showMenu(it, info)
                itemInteractions.onMenuShown(info.clip)
            }
        }

        view.setOnClickListener {
            itemInteractions.onItemClicked(info.clip)
        }

        // refresh an open menu if its entries changed for the new clip
        menu?.let {
            // The entries depend on the deleted and archived state and the actions, so a rebind
            // can change them while the popup is open. The list is replaced only when it differs,
            // and postShow queues a new show so the open popup is laid out again.
            if (it.first.isShowing) {
                val list = createItemList(info)
                if (!deepEquals(it.second.itemList, list)) {
                    it.second.itemList = list
                    it.second.notifyDataSetChanged()
                    it.first.postShow()
                }
            }
        }


        // These flags set the root view's activated and selected states.
        view.isActivated = isActivated
        view.isSelected = isSelected

        val inflater = LayoutInflater.from(view.context)

        view.findViewById<LinearLayout>(R.id.item_tags_container).apply {
            if (info.clip.tags.isNotEmpty()) {
                visible()
                // The container is rebuilt on every bind; without removeAllViews, tags from
                // earlier clips would pile up in a recycled row.
                removeAllViews()
                info.clip.tags.forEach { tag ->
                    val view = inflater.inflate(R.layout.v2_tag_view_small, this, false)
                    addView(view)
                    (view as TextView).apply {
                        text = tag.toString()
                    }
                }
            } else {
                gone()
            }
        }
        // Swipe styling is stored per clip, so it is applied again on every bind.
        setUpBackgrounds(info.swipeConfiguration)
    }

    private fun showMenu(view: View, info: ClipItemInfo) {
        val list = createItemList(info)

        // The popup is built once per holder and reused on later taps. Its click listener reads
        // the holder's current clip, so a recycled holder acts on the clip it shows now.
        menu = when (val menu = this.menu) {
            null -> {
                // The listener dismisses the popup, then reads the chosen MenuAction from the tag
                // on the clicked row.
                createSubMenu(view.context, view, list).also { pair ->
                    pair.first.setOnItemClickListener { _, clickedView, _, _ ->
                        pair.first.dismiss()
                        itemInteractions.onMenuActionClicked(
                            clipItemInfo.clip,
                            clickedView.getTag(ListPopupWindowAdapter.TAG_MENU_ACTION) as MenuAction
                        )
                    }
                    pair.first.show()
                }
            }
            else -> {
                // Reuse path: the adapter data is replaced only when the entries differ, and then
                // the same popup is shown again.
                menu?.also { (subMenu, adapter) ->
                    if (!deepEquals(list, adapter.itemList)) {
                        adapter.itemList = list
                        adapter.notifyDataSetChanged()
                    }
                    subMenu.show()
                }
                // The field keeps the popup it already holds.
                this.menu
            }
        }
    }

    /**
     * Always yields copy, edit and tag, then delete or undelete, then archive or unarchive, plus
     * an Actions entry only when actions is non-null and non-empty. A deleted, unarchived clip
     * with two actions gives six entries: copy, edit, tag, unremove, archive, actions. The
     * emptiness check runs before filterIsInstance, so a list with no ClipAction elements still
     * adds an empty Actions entry.
     */
    private fun createItemList(
        info: ClipItemInfo
    ): List<CustomMenu> {
        return listOf<CustomMenu>(
            CustomMenu.ItemWithTextAndIcon(
                R.string.menu_clip_copy,
                R.drawable.ic_content_copy_white_24dp, MenuAction.COPY
            ),
            CustomMenu.ItemWithTextAndIcon(
                R.string.menu_clip_edit,
                R.drawable.ic_pencil, MenuAction.EDIT
            ),
            CustomMenu.ItemWithTextAndIcon(
                R.string.menu_clip_tag,
                R.drawable.ic_tag_text, MenuAction.TAG
            ),
        ) + if (info.clip.isDeleted()) {
            CustomMenu.ItemWithTextAndIcon(
                R.string.menu_clip_unremove,
                R.drawable.ic_delete_off_outline, MenuAction.UNDELTE
            )
        } else {
            CustomMenu.ItemWithTextAndIcon(
                R.string.menu_clip_remove,
                R.drawable.ic_delete_outline, MenuAction.DELETE
            )
        } + if (info.clip.isArchived()) {
            CustomMenu.ItemWithTextAndIcon(
                R.string.menu_unarchive, R.drawable.ic_unarchive, MenuAction.UNARCHIVE
            )
        } else {
            CustomMenu.ItemWithTextAndIcon(
                R.string.menu_archive,
                R.drawable.ic_archive, MenuAction.ARCHIVE
            )
        } + listOfNotNull(info.actions?.let { actions ->
            if (actions.isNotEmpty()) {
                CustomMenu.Actions(
                    actions.filterIsInstance(ClipAction::class.java)
                )
            } else {
                null
            }
        })
    }

    /**
     * Position and key are read when the library calls them. The key is the clip id, so selection
     * follows clips rather than rows.
     */
    fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> =
        object : ItemDetailsLookup.ItemDetails<Long>() {
            // May be RecyclerView.NO_POSITION while the holder is not bound to an adapter
            // position.
            override fun getPosition(): Int = adapterPosition
            override fun getSelectionKey(): Long? = clipItemInfo.clip.id
        }

    /**
     * At most one background label is visible, or neither after hideBackgroundLayouts.
     */
    fun showStartLayout() {
        startLayout.visible()
        endLayout.gone()
    }

    fun showEndLayout() {
        endLayout.visible()
        startLayout.gone()
    }

    fun hideBackgroundLayouts() {
        startLayout.gone()
        endLayout.gone()
    }

    /**
     * Returns null when no action is set for that direction in the current clip's configuration.
     */
    fun actionForDirection(direction: Direction): SwipeAction? = when (direction) {
        Direction.TOWARDS_START -> clipItemInfo.swipeConfiguration.towardsStart
        Direction.TOWARDS_END -> clipItemInfo.swipeConfiguration.towardsEnd
    }

    enum class Direction {
        TOWARDS_START, TOWARDS_END
    }

    /**
     * Either side may be null; setUpBackgrounds then leaves that label blank.
     */
    data class SwipeConfiguration(val towardsStart: SwipeAction?, val towardsEnd: SwipeAction?)

    /**
     * Each action carries its icon, background color and title, and also works as a
     * PreferenceDescription. UN_ARCHIVE, UN_DELETE and UN_COPY are marked not configurable, and
     * the first two reuse the archive and delete titles.
     */
    enum class SwipeAction(
        @DrawableRes val icon: Int,
        @ColorRes val backgroundColor: Int,
        @StringRes private val titleRes: Int,
        val isConfigurable: Boolean = true
    ) :
        PreferenceDescription {
        COPY(
            R.drawable.ic_content_copy_white_24dp,
            R.color.swipe_copy,
            android.R.string.copy
        ),
        DELETE(R.drawable.ic_delete_outline, R.color.swipe_delete, R.string.swipe_action_delete),
        ARCHIVE(R.drawable.ic_archive, R.color.swipe_archive, R.string.swipe_action_archive),
        UN_ARCHIVE(
            R.drawable.ic_unarchive,
            R.color.swipe_uncopy,
            R.string.swipe_action_archive,
            isConfigurable = false
        ),
        UN_DELETE(
            R.drawable.ic_delete_off_outline,
            R.color.swipe_uncopy,
            R.string.swipe_action_delete,
            isConfigurable = false
        ),
        UN_COPY(
            R.drawable.ic_close_white,
            R.color.swipe_uncopy,
            R.string.swipe_action_uncopy,
            isConfigurable = false
        ),

        ;

        /**
         * The key is the constant's name, so renaming a constant breaks any stored value that uses
         * the old key.
         */
        override val key: String get() = name

        override fun getTitle(context: Context): String = context.getString(titleRes)

    }

    class MyItemDetailsLookup(private val recyclerView: RecyclerView) :
        ItemDetailsLookup<Long>() {

        /**
         * Returns null when no child lies under the touch point. The cast assumes every child
         * holder is a ClipboardItemViewHolder and throws ClassCastException otherwise.
         */
        override fun getItemDetails(event: MotionEvent): ItemDetails<Long>? {
            val view = recyclerView.findChildViewUnder(event.x, event.y)
            if (view != null) {
                return (recyclerView.getChildViewHolder(view) as ClipboardItemViewHolder)
                    .getItemDetails()
            }
            return null
        }
    }
}
