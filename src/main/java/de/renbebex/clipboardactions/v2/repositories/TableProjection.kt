/*
 * Query contract: builds a selection with arguments and an ordering; normalTableProjection applies
 * no search terms or tags.
 */
package de.renbebex.clipboardactions.v2.repositories

import de.renbebex.clipboardactions.persistence.Tag

import kotlin.Pair

interface TableProjection {

    fun where(searchEnabled: Boolean = true): Pair<String, Array<String>?>
    fun orderBy(): String?
}

val normalTableProjection = SearchTermTableProjection(
    setOf<String>(), setOf<Tag>(),
    null, null
)
