/*
 * Holds the current clip with its next and previous neighbours, any of which may be null.
 */
package de.renbebex.clipboardactions

import de.renbebex.clipboardactions.persistence.ContentClipData

data class CurrentClipCursor(
    val current: ContentClipData?,
    val next: ContentClipData?,
    val previous: ContentClipData?,
)
