/*
 * Two kinds of list filter: a persisted tag or a free-text query.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

sealed class SearchTerms {
    data class Tag(val tag: de.renbebex.clipboardactions.persistence.Tag) : SearchTerms()

    data class Query(val query: String) : SearchTerms()
}
