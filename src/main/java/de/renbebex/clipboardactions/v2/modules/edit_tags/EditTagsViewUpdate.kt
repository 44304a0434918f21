/*
 * One view state for the tag editor: a candidate tag from the search query, the filtered tags and
 * the selected ones.
 */
package de.renbebex.clipboardactions.v2.modules.edit_tags

import de.renbebex.clipboardactions.persistence.Tag

sealed class EditTagsViewUpdate {
    data class List(
            val newTag: Tag?,
            val tags: kotlin.collections.List<Tag>,
            val selected: Set<Tag>
    ) : EditTagsViewUpdate()

}
