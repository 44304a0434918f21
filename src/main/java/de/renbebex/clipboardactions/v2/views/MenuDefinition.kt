/*
 * Lists every fixed toolbar and drawer entry with its title resource, its optional icon and its
 * display flags. The list view model picks from these entries by screen state and matches clicks
 * against them. Ids and titles are derived from each entry and are not stored.
 */
package de.renbebex.clipboardactions.v2.views

import de.renbebex.clipboardactions.R
import org.bralatra.resources.lazyString

/**
 * The fixed entries of the toolbars and the drawer.
 */
enum class MenuDefinition(
    private val titleRes: Int,
    override val icon: Int?,
    override val showNever: Boolean = false,
    override val isSearch: Boolean = false
) : MenuDefinitionItem {
    /**
     * Shares its title and icon with SEARCH; isSearch marks it as the entry that holds the search
     * field itself.
     */
    SEARCH_VIEW(R.string.toolbar_hint_search, R.drawable.ic_search_white_24dp, isSearch = true),
    SEARCH(R.string.toolbar_hint_search, R.drawable.ic_search_white_24dp),
    TAGS(R.string.menu_clip_tag, R.drawable.ic_tag_text),
    COPY(R.string.menu_clip_copy, R.drawable.ic_content_copy_white_24dp),
    DELETE(R.string.menu_clip_remove, R.drawable.ic_delete_outline),
    /**
     * The drawer entries have no icon and never show as toolbar actions.
     */
    SETTINGS(R.string.preference_root_screen_title, null, showNever = true),
    ANDROID10_HELP(R.string.menu_android10, null, showNever = true),
    NOTICES(R.string.menu_notices, null, showNever = true),
    SUPPORT_DEVELOPMENT(R.string.menu_support_development, null, showNever = true);

    /**
     * The id is ordinal + 1, so SEARCH_VIEW is 1 and no id is 0. Reordering the entries changes
     * their ids.
     */
    override val id: Int
        get() = ordinal + 1

    /**
     * The title is resolved from the resource when it is read.
     */
    override val title: CharSequence
        get() = lazyString(titleRes)
}
