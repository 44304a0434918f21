package de.renbebex.clipboardactions.persistence

/**
 * Archived and deleted are tags in the set, not separate columns.
 */
fun Clip.isArchived(): Boolean {
    return tags.contains(Tag.Content.ARCHIVED)
}

fun Clip.isDeleted(): Boolean {
    return tags.contains(Tag.Content.DELETED)
}
