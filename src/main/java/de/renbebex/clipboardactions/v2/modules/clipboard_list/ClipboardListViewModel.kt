/*
 * Drives the clip list screen from a few pieces of private state: the search chips, whether the
 * search field is open, the text being typed, the selected ids, the primary clip and the latest
 * cursor. Two sources, the clips cursor and the primary clip, call updateView. Every user event
 * changes state and then calls either updateView or search. search also pushes a new projection to
 * the clips source, so the query and the screen change together. updateView rebuilds one complete
 * ClipboardListUpdate from all the state each time, so no event patches the screen partly.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import android.database.Cursor
import android.net.Uri
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.ContentTag
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.ClipContentProvider
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.clipboard_list.ClipboardItemViewHolder.SwipeAction
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import de.renbebex.clipboardactions.v2.repositories.SearchTermTableProjection
import de.renbebex.clipboardactions.v2.repositories.SettingKeys
import de.renbebex.clipboardactions.v2.repositories.SettingsRepository
import de.renbebex.clipboardactions.v2.repositories.SystemRepository
import de.renbebex.clipboardactions.v2.views.MenuAction
import de.renbebex.clipboardactions.v2.views.MenuDefinition
import de.renbebex.clipboardactions.v2.views.MenuDefinitionItem
import org.bralatra.core.DialogChannel
import org.bralatra.core.SingleUpdateViewModel
import org.bralatra.resources.lazyString

/**
 * The clip list: newest first, narrowed by the search chips (tags and texts) and the text being
 * typed; clips can be selected, swiped and acted on.
 */
class ClipboardListViewModel(
    private val clipboardRepository: ClipboardRepository,
    private val systemRepository: SystemRepository,
    private val clipboardListChannel: ClipboardListChannel,
    private val preferenceHelper: PreferenceHelper,
    private val settingsRepository: SettingsRepository,
    private val dialogChannel: DialogChannel,
    private val settingKeys: SettingKeys
) : SingleUpdateViewModel<ClipboardListUpdate>() {

    /**
     * Submitted chips, in the order they were added; duplicates are allowed.
     */
    private var searchTerms = listOf<SearchTerms>()
    private var isSearching = false
    /**
     * Live text from the search field that has not yet been submitted as a chip.
     */
    private var temporarySearch = ""
    private var selectedIds = listOf<Long>()
    private var primaryClip: Uri? = null
    private var cursor: Cursor? = null

    /**
     * Starts with the initial, empty projection. Because Kotlin initializes properties in
     * declaration order, it exists before the init block below registers it.
     */
    private val clips = clipboardRepository.clips(projection())

    override val initialViewUpdate: ClipboardListUpdate = empty()

    init {
        // The cursor is null while the list is not shown.
        addSource(clips) { newCursor: Cursor? ->
            cursor = newCursor
            updateView()
        }
        addSource(clipboardRepository.observePrimaryClip()) {
            primaryClip = it
            updateView()
        }
    }

    /**
     * Splits the chips by kind into sets, so duplicates collapse. For example, [Query("a"),
     * Tag(t), Query("a")] gives queries {"a"}, tags {t} and the current typed text.
     */
    private fun projection() = SearchTermTableProjection(
        searchTerms.filterIsInstance<SearchTerms.Query>().map { it.query }.toSet(),
        searchTerms.filterIsInstance<SearchTerms.Tag>().map { it.tag }.toSet(),
        temporarySearch
    )

    /**
     * The order matters: state changes first, then the source is queried with the new projection,
     * then the screen is rebuilt from the same state.
     */
    private fun search(change: () -> Unit) {
        change()
        clips.updateTableProjection(projection())
        updateView()
    }

    private fun updateView() {
        // A closed cursor counts as no cursor.
        val cursor = cursor?.takeUnless { it.isClosed }
        viewUpdate = when {
            // Outside search mode, zero rows show the placeholder. In search mode, an empty result
            // still shows the search list, so the query can be edited.
            cursor == null || (cursor.count == 0 && !isSearching) -> empty()
            // Search mode shows only the search field, a back arrow, the chips and the tag
            // suggestions.
            isSearching -> ClipboardListUpdate.SearchList(
                cursor,
                clipboardRepository.allActionsMap(),
                listOf(MenuDefinition.SEARCH_VIEW),
                R.drawable.ic_arrow_left,
                temporarySearch,
                searchTerms,
                suggestions(),
                primaryClip
            )
            else -> ClipboardListUpdate.List(
                cursor,
                clipboardRepository.allActionsMap(),
                selectedIds,
                false,
                if (selectedIds.isEmpty()) lazyString(R.string.app_name) else lazyString(R.string.selected_clips, selectedIds.size),
                if (selectedIds.isEmpty()) listOf(MenuDefinition.SEARCH) else selectionMenu(),
                SIDE_MENU,
                if (selectedIds.isEmpty()) R.drawable.ic_app else R.drawable.ic_close,
                searchTerms,
                primaryClip,
                selectedIds.size > 1
            )
        }
    }

    /**
     * SEARCH is offered only when chips exist, so a list that chips have filtered to empty can
     * still be searched.
     */
    private fun empty() = ClipboardListUpdate.Empty(
        menuDefinitions = if (searchTerms.isEmpty()) emptyList() else listOf(MenuDefinition.SEARCH),
        menuIcon = 0,
        searchTags = searchTerms,
        sideMenuDefinitions = SIDE_MENU,
        placeHolderText = lazyString(R.string.empty_list)
    )

    /**
     * listOfNotNull drops TAGS unless exactly one clip is selected.
     */
    private fun selectionMenu() =
        listOfNotNull(MenuDefinition.COPY, MenuDefinition.TAGS.takeIf { selectedIds.size == 1 }, MenuDefinition.DELETE)

    /**
     * The tags to filter by: every content tag and the custom tags in use.
     */
    private fun suggestions(): List<String> =
        (ContentTag.values().map { Tag.Content(it) } + preferenceHelper.tagCache)
            .filter { tag -> searchTerms.none { it is SearchTerms.Tag && it.tag == tag } }
            .map { it.toDbString() }

    /**
     * Turns the selected ids into the content URIs that the tagging calls take.
     */
    private fun selectedUris() = selectedIds.map { ClipContentProvider.createClipUri(it) }

    /**
     * The view's list replaces the whole selection.
     */
    fun onListItemSelectionChanged(selectedUris: List<Long>) {
        selectedIds = selectedUris
        updateView()
    }

    fun onItemClicked(clip: Clip) = clipboardListChannel.showClipItem(clip.uri, false)

    /**
     * Works out the clip's actions, which its menu lists.
     */
    fun onMenuShown(clip: Clip) {
        // updateView then puts allActionsMap() into the next update, which is how the menu gets
        // the actions.
        clipboardRepository.actions(clip)
        updateView()
    }

    fun onMenuActionClicked(clip: Clip, menuAction: MenuAction) {
        when (menuAction) {
            // Deleting and archiving only add a tag, and undoing removes it, so the clip row stays
            // in the store.
            MenuAction.COPY -> clipboardRepository.setPrimaryClip(clip)
            MenuAction.EDIT -> clipboardListChannel.showClipItem(clip.uri, false)
            MenuAction.TAG -> clipboardListChannel.editTags(clip.uri)
            MenuAction.DELETE -> clipboardRepository.tagClip(clip.uri, Tag.Content.DELETED)
            MenuAction.UNDELTE -> clipboardRepository.untagClip(clip.uri, Tag.Content.DELETED)
            MenuAction.ARCHIVE -> clipboardRepository.tagClip(clip.uri, Tag.Content.ARCHIVED)
            MenuAction.UNARCHIVE -> clipboardRepository.untagClip(clip.uri, Tag.Content.ARCHIVED)
        }
    }

    fun onSwipeAction(swipeAction: SwipeAction, clip: Clip) {
        when (swipeAction) {
            SwipeAction.COPY -> clipboardRepository.setPrimaryClip(clip)
            // Undoing a copy clears the clipboard instead of restoring the earlier content.
            SwipeAction.UN_COPY -> clipboardRepository.clearClipboard()
            SwipeAction.DELETE -> clipboardRepository.tagClip(clip.uri, Tag.Content.DELETED)
            SwipeAction.UN_DELETE -> clipboardRepository.untagClip(clip.uri, Tag.Content.DELETED)
            SwipeAction.ARCHIVE -> clipboardRepository.tagClip(clip.uri, Tag.Content.ARCHIVED)
            SwipeAction.UN_ARCHIVE -> clipboardRepository.untagClip(clip.uri, Tag.Content.ARCHIVED)
        }
    }

    /**
     * A new clip, or with several clips selected, one clip that combines their texts.
     */
    fun onActionButtonClicked() {
        // The texts are read in cursor order and reversed before joining. Rows A, B, C give
        // "C\nB\nA". If createNewClip returns null, no editor opens.
        if (selectedIds.size > 1) {
            val cursor = clipboardRepository.clipsCursor(selectedIds.toLongArray(), projection())
            val texts = generateSequence { if (cursor.moveToNext()) Clip.fromCursor(cursor).text else null }.toList()
            cursor.close()
            selectedIds = emptyList()
            clipboardRepository.createNewClip(texts.reversed().joinToString("\n"))?.let {
                clipboardListChannel.showClipItem(it, false)
            }
        } else {
            // With zero or one clip selected, the button opens an empty new clip.
            clipboardListChannel.createNewClip()
        }
    }

    fun onPlaceHolderClick() {
        // With chips set, the placeholder clears them all and runs the search again.
        if (searchTerms.isEmpty()) clipboardListChannel.createNewClip() else search { searchTerms = emptyList() }
    }

    /**
     * List minus removes only the first equal chip, so one duplicate stays.
     */
    fun onSearchTermClicked(searchTerm: SearchTerms) = search { searchTerms = searchTerms - searchTerm }

    /**
     * Leaves the selection or the search; false when there is neither, so the drawer opens.
     */
    fun onNavigationIconClicked(): Boolean = when {
        // The selection is cleared before the search is left.
        selectedIds.isNotEmpty() -> {
            selectedIds = emptyList()
            updateView()
            true
        }
        isSearching -> {
            // Leaving search keeps the chips and drops only the typed text.
            search {
                isSearching = false
                temporarySearch = ""
            }
            true
        }
        else -> false
    }

    fun onMenuItemClicked(menuDefinition: MenuDefinitionItem) {
        when (menuDefinition) {
            MenuDefinition.SEARCH -> {
                // Search mode opens without a new projection, because the typed text is still
                // unchanged.
                isSearching = true
                updateView()
            }
            MenuDefinition.COPY -> {
                // Copies only the first row that the selection's cursor returns.
                val cursor = clipboardRepository.clipsCursor(selectedIds.toLongArray(), projection())
                if (cursor.moveToFirst()) clipboardRepository.setPrimaryClip(Clip.fromCursor(cursor))
                cursor.close()
            }
            // TAGS is shown only for a single selection, so the first URI is that clip.
            MenuDefinition.TAGS -> selectedUris().firstOrNull()?.let(clipboardListChannel::editTags)
            MenuDefinition.DELETE -> {
                // All selected clips get the DELETED tag in one call, and the selection ends.
                clipboardRepository.tagClips(selectedUris(), Tag.Content.DELETED)
                selectedIds = emptyList()
                updateView()
            }
            MenuDefinition.SETTINGS -> clipboardListChannel.settings()
            MenuDefinition.ANDROID10_HELP -> clipboardListChannel.android10Help()
            MenuDefinition.NOTICES -> clipboardListChannel.notices()
            MenuDefinition.SUPPORT_DEVELOPMENT -> clipboardListChannel.supportDevelopment()
            else -> Unit
        }
    }

    fun onQueryChanged(query: String?): Boolean {
        // An unchanged text does not trigger a new query; a null query counts as "". Returning
        // true marks the event as handled.
        if (query.orEmpty() != temporarySearch) search { temporarySearch = query.orEmpty() }
        return true
    }

    /**
     * The submitted text becomes a search chip.
     */
    fun onQuerySubmitted(query: String?): Boolean {
        // Blank input is ignored. Other input is trimmed, so "  foo " becomes Query("foo"), and
        // the typed text is cleared.
        if (!query.isNullOrBlank()) {
            search {
                searchTerms = searchTerms + SearchTerms.Query(query.trim())
                temporarySearch = ""
            }
        }
        return true
    }

    /**
     * A chosen tag becomes a search chip.
     */
    fun onSuggestionClicked(suggestion: String) = search {
        // The suggestion is a tag's database string, as produced by suggestions(), and is parsed
        // back into a Tag.
        searchTerms = searchTerms + SearchTerms.Tag(Tag.parse(suggestion))
        temporarySearch = ""
    }

    private companion object {
        /**
         * The drawer entries, in this order, for both the list and the empty screen.
         */
        val SIDE_MENU = listOf(
            MenuDefinition.SETTINGS,
            MenuDefinition.ANDROID10_HELP,
            MenuDefinition.NOTICES,
            MenuDefinition.SUPPORT_DEVELOPMENT
        )
    }
}
