/*
 * Supplies layout ids and the per-line action limit that ActionViewBuilder reads.
 */
package de.renbebex.clipboardactions.ui

interface Theme {

    val defineLayout: Int

    val actionLayout: Int

    val maxActionsPerLine: Int

}
