/*
 * Bundles a clip with what its list row needs: auto-tag actions (possibly null), swipe setup and
 * maximum visible lines.
 */
package de.renbebex.clipboardactions.v2.modules.clipboard_list

import de.renbebex.clipboardactions.cliphandler.AutoTagAction
import de.renbebex.clipboardactions.persistence.Clip

data class ClipItemInfo(
        val clip: Clip,
        val actions: List<AutoTagAction>?,
        val swipeConfiguration: ClipboardItemViewHolder.SwipeConfiguration,
        val maxVisibleLine: Int)
