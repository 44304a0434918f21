/*
 * Builds the ORDER BY clause and the WHERE condition, with its bound arguments, for a query over
 * title, content and tags columns. where() turns tags, saved search terms and an optional
 * temporary search into Words entries that each render their own SQL text and argument list. It
 * then joins them with and/or and collects the arguments in placeholder order.
 */
package de.renbebex.clipboardactions.v2.repositories

import de.renbebex.clipboardactions.persistence.Tag

data class SearchTermTableProjection(
    private val searchTerms: Set<String>,
    val tags: Set<Tag>,
    private val temporarySearch: String? = null,
    private val highlightId: Long? = null,
    private val orderBy: OrderBy = OrderBy.ID_DESC,
    private val includeArchived: Boolean = false
) : TableProjection {
    /**
     * With a highlightId, that row sorts under the key 10000000 and every other row under its own
     * _id, descending, so the highlighted row comes first as long as real ids stay below that key;
     * the orderBy field is not used in that case.
     */
    override fun orderBy(): String {
        return if (highlightId == null) {
            "order by ${orderBy.orderByString()}"
        } else {
            "order by case _id when $highlightId then 10000000 else _id end desc"
        }
    }

    override fun where(includeWhere: Boolean): Pair<String, Array<String>> {
        val expressions = mutableListOf<Words>()

        // The spaces around the tag match a whole tag within a space-separated tags column. The
        // tag is bound as an argument, so any text in it is safe.
        expressions += tags.map {
            Words.Like("% ${it.toDbString()} %", listOf("tags"), safeArguments = true)
        }

        if (tags.isEmpty() && !includeArchived) {
            expressions += Words.Like(
                "% ${Tag.Content.ARCHIVED.toDbString()} %",
                listOf("tags"),
                not = true
            )
        }

        if (!tags.contains(Tag.Content.DELETED)) {
            expressions += Words.Like(
                "% ${Tag.Content.DELETED.toDbString()} %",
                listOf("tags"),
                not = true
            )
        }

        val safeSearchTerms = searchTerms.map {
            Words.Like("%$it%", listOf("title", "content"), safeArguments = true)
        }

        val safeTemporarySearch = temporarySearch
            ?.takeUnless { it.isBlank() }
            ?.let { Words.Like("%$it%", listOf("title", "content", "tags"), safeArguments = true) }

        val sqlString = buildString {
            if (safeSearchTerms.isNotEmpty() || expressions.isNotEmpty()) {
                append("(")
                if (safeSearchTerms.isNotEmpty()) {
                    append(safeSearchTerms.map { "($it)" }.reduce { acc, e -> "$acc and $e" })
                }

                if (expressions.isNotEmpty()) {
                    if (safeSearchTerms.isNotEmpty()) append(" and (") else append(" (")
                    append(expressions.map { "($it)" }.reduce { acc, e -> "$acc and $e" })
                    // With no tag filter, rows whose tags column is NULL also pass this group,
                    // since a not-like test on NULL is not true in SQL; for example, empty tags
                    // and includeArchived false give (tags not like ... and tags not like ... or
                    // tags IS NULL).
                    if (tags.isEmpty()) {
                        append(" or ")
                        append(Words.IsNull(listOf("tags")))
                    }
                    append(")")
                }
                append(")")
            }
            // The temporary search is joined with and only when a preceding group was written;
            // otherwise it stands alone.
            if (safeSearchTerms.isNotEmpty() || expressions.isNotEmpty()) {
                safeTemporarySearch?.let {
                    append(" and ")
                }
            }
            safeTemporarySearch?.let {
                append("(")
                append(it)
                append(")")
            }
        }
        val whereString = if (includeWhere && sqlString.isNotBlank()) {
            "where $sqlString "
        } else {
            sqlString
        }

        // Arguments follow placeholder order: search terms, then tag entries, then the temporary
        // search. The list passed to reduce is never empty, because either tags adds entries or
        // the deleted exclusion is added.
        return Pair(
            whereString,
            (safeSearchTerms + expressions).map { it.arguments() }.reduce { acc, ws -> acc + ws } +
                    (safeTemporarySearch?.arguments() ?: arrayOf())
        )
    }

    private sealed class Words {
        abstract fun arguments(): Array<String>

        data class Like(
            private val value: String,
            private val columns: List<String>,
            private val not: Boolean = false,
            private val safeArguments: Boolean = false
        ) : Words() {
            override fun toString(): String {
                // Several columns are or-ed inside parentheses, so columns title and content give
                // (title like ? escape '\' or content like ? escape '\'), which matches if any
                // column matches.
                return if (columns.size == 1) {
                    "${columns[0]}${if (not) " not" else ""} like ${if (safeArguments) "?" else "'$value'"} escape '\\' "
                } else {
                    "(${columns.map { "$it${if (not) " not" else ""} like ${if (safeArguments) "?" else "'$value'"} escape '\\'" }
                        .reduce { acc, s -> "$acc or $s" }})"
                }
            }

            // One copy of the value per column, because each column gets its own placeholder;
            // inlined values need no arguments.
            override fun arguments(): Array<String> {
                return if (safeArguments) columns.map { value }.toTypedArray() else arrayOf()
            }
        }

        data class IsNull(
            private val columns: List<String>,
            private val not: Boolean = false
        ) : Words() {
            override fun toString(): String {
                return if (columns.size == 1) {
                    "${columns[0]} is${if (not) " not" else ""} NULL "
                } else {
                    "(${columns.map { "$it is${if (not) " not" else ""} NULL" }
                        .reduce { acc, s -> "$acc or $s" }})"
                }
            }

            override fun arguments(): Array<String> {
                return arrayOf()
            }
        }
    }
}
