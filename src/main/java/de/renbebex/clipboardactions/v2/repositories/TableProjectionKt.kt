@file:JvmName("TableProjectionKt")

package de.renbebex.clipboardactions.v2.repositories

import de.renbebex.clipboardactions.persistence.Tag

/**
 * The default projection has no search terms, no tag filters and both remaining arguments null.
 */
val normalTableProjection = SearchTermTableProjection(
    setOf<String>(), setOf<Tag>(),
    null, null
)
