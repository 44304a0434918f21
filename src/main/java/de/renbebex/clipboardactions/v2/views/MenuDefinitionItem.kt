/*
 * Menu entry description: id matches clicks, isSearch installs a search view, icon optional.
 */
package de.renbebex.clipboardactions.v2.views

import androidx.annotation.DrawableRes

interface MenuDefinitionItem {
    val id: Int
    val title: CharSequence
    val showNever: Boolean
    val isSearch: Boolean

    @get:DrawableRes
    val icon: Int?
}
