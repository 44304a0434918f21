package de.renbebex.clipboardactions.v2.repositories

import kotlin.Pair

interface TableProjection {

    /**
     * Returns a selection string and its arguments, in that order.
     */
    fun where(searchEnabled: Boolean = true): Pair<String, Array<String>?>
    fun orderBy(): String?
}
