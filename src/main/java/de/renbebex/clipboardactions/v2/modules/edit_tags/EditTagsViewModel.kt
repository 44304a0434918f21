/*
 * Keeps tag editing state for one clip and writes tag changes straight to the repository. The clip
 * observed from the repository supplies its custom tags, which are added to the selection.
 * Together with a tag list cached in preferences, those tags form the list, filtered by the search
 * query. Selecting a custom tag also adds it to that cache, and every select or unselect stores a
 * copy of the clip with the tag added or removed.
 */
package de.renbebex.clipboardactions.v2.modules.edit_tags

import androidx.lifecycle.Observer
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import de.renbebex.clipboardactions.v2.modules.main.EditTagsParams
import de.renbebex.clipboardactions.v2.repositories.ClipboardRepository
import org.bralatra.core.SingleUpdateViewModel

class EditTagsViewModel(
        private val params: EditTagsParams,
        private val clipboardRepository: ClipboardRepository,
        private val preferenceHelper: PreferenceHelper,
        private val editTagsChannel: EditTagsChannel
) : SingleUpdateViewModel<EditTagsViewUpdate>() {

    private var clip: Clip? = null

    private var customClipTag: Set<Tag> = setOf()

    private var selected = mutableSetOf<Tag>()

    private var query = ""

    private var tagCache = listOf<Tag.Custom>()

    /**
     * Built before the init block runs, so the clip tags and the cache are still empty here and
     * the first list has no tags.
     */
    override val initialViewUpdate: EditTagsViewUpdate = EditTagsViewUpdate.List(
            null,
            unifiedTags(),
            selected
    )

    init {
        addSource(clipboardRepository.clip(
                params.clipUri
        ), Observer<Clip?> {
            clip = it
            customClipTag = it?.tags
                    ?.filterIsInstance<Tag.Custom>()
                    ?.toSet() ?: setOf<Tag.Custom>()
            // Each emission adds the clip's custom tags to the selection; nothing is removed from
            // it here.
            selected.addAll(customClipTag)

            updateView()
        })

        tagCache = preferenceHelper.tagCache
    }

    /**
     * A tag already on the clip or in the tag cache is selected directly, even one named like a
     * content tag; any other tag is handled as if its text were submitted.
     */
    fun onItemClicked(tag: Tag) {
        if (selected.contains(tag)) {
            unselect(tag)
        } else if (customClipTag.contains(tag) || tagCache.contains(tag)) {
            select(tag)
        } else {
            onQuerySubmitted(tag.toDbString())
        }
    }

    private fun updateView() {
        val tags = unifiedTags()
        val queryAsTag = if (query.isBlank()) {
            null
        } else {
            Tag.Custom(query)
        }
        setViewUpdate(
                EditTagsViewUpdate.List(
                        queryAsTag,
                        tags,
                        selected.toSet()
                )
        )
    }

    /**
     * Clip tags come first, then cached ones, with duplicates dropped; a non-blank query keeps
     * only tags whose db string contains it, case-sensitively.
     */
    private fun unifiedTags(): List<Tag> {
        return (customClipTag + tagCache)
                .toSet().filter { query.isBlank() || it.toDbString().contains(query) }
    }

    fun onQuerySubmitted(s: String?): Boolean {

        if (s.isNullOrBlank()) {
            query = ""
            updateView()
        } else {
            // For example " #my tag " becomes "mytag".
            val cleanTag = cleanUpQuery(s)
            query = cleanTag

            // The cleaned text is tried upper-cased as a hashtag; if parsing throws, it becomes a
            // custom tag with its original case. A parsed tag that is not Tag.Custom can only be
            // unselected here, never selected.
            val tag = try {
                Tag.parse("#" + cleanTag.toUpperCase())
            } catch (e: RuntimeException) {
                Tag.Custom(cleanTag)
            }

            if (selected.contains(tag)) {
                unselect(tag)
            } else if (tag is Tag.Custom) {
                select(tag)
            }

            // Clearing the query afterwards makes the next update show the full list and no
            // candidate tag.
            query = ""

            updateView()
        }

        return true

    }

    private fun select(tag: Tag) {
        if (tag is Tag.Custom && !tagCache.contains(tag)) {
            tagCache += tag
            preferenceHelper.tagCache = tagCache
        }
        // With no clip loaded yet, only the cache and the local selection change.
        clip?.let {
            clipboardRepository.updateClip(
                    it.copy(
                            tags = it.tags + tag
                    )
            )
        }
        selected.add(tag)
    }

    /**
     * Removing a tag leaves it in the tag cache, so it stays in the list.
     */
    private fun unselect(tag: Tag) {
        selected.remove(tag)

        clip?.let {
            clipboardRepository.updateClip(
                    it.copy(
                            tags = it.tags - tag
                    )
            )
        }

    }

    // strips whitespace and '#' characters from the query
    private fun cleanUpQuery(s: String) = s.trim().replace("(\\s|#)".toRegex(), "")

    fun onQueryChanged(s: String?) {
        if (s.isNullOrBlank()) {
            query = ""
            updateView()
        } else {
            val cleaned = cleanUpQuery(s)
            // The second check emits an update even when the filter text is unchanged, whenever
            // the raw input had whitespace or '#', e.g. query "ab" then input "ab#".
            if (cleaned != query || (cleaned != s)) {
                query = cleaned
                updateView()
            }
        }
    }

    fun onNavigationClicked() {
        editTagsChannel.finishEditTags()
    }
}
