package de.renbebex.clipboardactions.v2.repositories

/**
 * The order of clip queries.
 */
enum class OrderBy(private val sql: String) {
    ID_DESC("_id desc");

    fun orderByString(): String = sql
}
