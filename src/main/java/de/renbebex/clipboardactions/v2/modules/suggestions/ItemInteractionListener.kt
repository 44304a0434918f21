/*
 * Callback that receives the Clip whose suggestion row was clicked.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import de.renbebex.clipboardactions.persistence.Clip

interface ItemInteractionListener {

    fun onItemClick(item: Clip)
}
