/*
 * Three closed states a clipboard list screen can be given: a full list backed by a cursor with
 * selection and menus, a search result list with query and suggestions, and an empty state with
 * placeholder text and no cursor.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import android.database.Cursor
import android.net.Uri

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.cliphandler.AutoTagAction
import de.renbebex.clipboardactions.v2.views.MenuDefinitionItem

import org.bralatra.resources.lazyString

/**
 * Being sealed, its subclasses are confined to this module and package, so a when over it can
 * cover the variants without an else branch.
 */
sealed class ClipboardListUpdate {

    /**
     * Only the two menu lists default to empty; every other field, including menuIcon and the
     * selection state, must be passed.
     */
    data class List(
        val cursor: Cursor,
        val actionsForClips: Map<Uri, kotlin.collections.List<AutoTagAction>>,
        val selectedUris: kotlin.collections.List<Long>,
        val allSelected: Boolean,

        val title: CharSequence,
        val menuDefinitions: kotlin.collections.List<MenuDefinitionItem> = listOf(),

        val sideMenuDefinitions: kotlin.collections.List<MenuDefinitionItem> = listOf(),
        val menuIcon: Int,

        val searchTags: kotlin.collections.List<SearchTerms>,

        val primaryClip: Uri?,

        val isCombine: Boolean
    ) : ClipboardListUpdate()

    /**
     * Has no title, selection or side menu, and searchQuery may be null.
     */
    data class SearchList(
        val cursor: Cursor,
        val actionsForClips: Map<Uri, kotlin.collections.List<AutoTagAction>>,
        val menuDefinitions: kotlin.collections.List<MenuDefinitionItem> = listOf(),

        val menuIcon: Int,

        val searchQuery: CharSequence?,

        val searchTags: kotlin.collections.List<SearchTerms>,
        val searchSuggestions: kotlin.collections.List<String>,
        val primaryClip: Uri?
    ) : ClipboardListUpdate()

    /**
     * The title defaults to the app name; sideMenuDefinitions is private, so it cannot be read
     * from outside but still takes part in equals, hashCode and copy.
     */
    data class Empty(
        val title: CharSequence = lazyString(R.string.app_name),
        val menuDefinitions: kotlin.collections.List<MenuDefinitionItem>,
        val menuIcon: Int,

        val searchTags: kotlin.collections.List<SearchTerms>,
        private val sideMenuDefinitions: kotlin.collections.List<MenuDefinitionItem> = listOf(),
        val placeHolderText: CharSequence
    ) : ClipboardListUpdate()

}
