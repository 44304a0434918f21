/*
 * Describes the states a clip edit screen can be sent: a loading marker with no data, and two clip
 * snapshots that share text, title, creation date, optional actions and tags. ShowClip also
 * carries menu definitions and an optional preview, while EditClip carries its own menu list.
 */
package de.renbebex.clipboardactions.v2.modules.edit

import de.renbebex.clipboardactions.cliphandler.AutoTagAction
import de.renbebex.clipboardactions.cliphandler.Preview
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.v2.views.MenuDefinition
import java.util.Date

sealed class EditClipViewUpdate {
    object Loading : EditClipViewUpdate()

    data class ShowClip(
            val clipText: String?,
            val title: String?,
            val clipCreation: Date,
            val actions: List<AutoTagAction>?,
            val tags: Set<Tag>,
            val clipListMenus: List<MenuDefinition>,
            val preview: Preview?
    ) : EditClipViewUpdate()

    data class EditClip(
            val clipText: String?,
            val title: String?,
            val clipCreation: Date,
            val actions: List<AutoTagAction>?,
            val tags: Set<Tag>,
            val menu: List<MenuDefinition>
    ) : EditClipViewUpdate()


}
