/*
 * Menu entry that groups further MenuDefinitionItem entries under one title, with equals, hashCode
 * and toString written out over all six properties. By default it has showNever true, isSearch
 * false and a random id.
 */
package de.renbebex.clipboardactions.v2.views

import kotlin.random.Random

class SubMenuItem(
        override val title: CharSequence,
        val subMenuItems: List<MenuDefinitionItem>,
        override val icon: Int? = 0,
        override val showNever: Boolean = true,
        override val isSearch: Boolean = false,
        override val id: Int = Random.nextInt()
) :
        MenuDefinitionItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubMenuItem) return false

        if (title != other.title) return false
        // List equality, so nested items are compared element by element, in order, with their own
        // equals.
        if (subMenuItems != other.subMenuItems) return false
        if (icon != other.icon) return false
        if (showNever != other.showNever) return false
        if (isSearch != other.isSearch) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + subMenuItems.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (if (showNever) 1 else 0)
        result = 31 * result + (if (isSearch) 1 else 0)
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return "SubMenuItem(title=$title, subMenuItems=$subMenuItems, icon=$icon, showNever=$showNever, isSearch=$isSearch, id=$id)"
    }
}
