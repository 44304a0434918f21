/*
 * Models the two popup menu row kinds: an item with title, icon and MenuAction, or a row of clip
 * actions.
 */
package de.renbebex.clipboardactions.v2.views

import androidx.annotation.DrawableRes

import de.renbebex.clipboardactions.cliphandler.ClipAction

sealed class CustomMenu {
    data class ItemWithTextAndIcon(val title: Int, @DrawableRes val imageRes: Int, val menuAction: MenuAction) : CustomMenu()
    data class Actions(val actions: List<ClipAction>) : CustomMenu()
}
