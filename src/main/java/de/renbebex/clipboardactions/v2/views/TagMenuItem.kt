/*
 * Menu entry bound to a persistence Tag, with a tag icon and showNever false by default. Its
 * equals, hashCode and toString cover all six properties, the tag included.
 */
package de.renbebex.clipboardactions.v2.views

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.persistence.Tag
import kotlin.random.Random

/**
 * Because of the random id default, two items built for the same tag without an explicit id are
 * almost never equal.
 */
class TagMenuItem(override val title: CharSequence, override val icon: Int? = R.drawable.ic_tag_text, override val showNever: Boolean = false, override val isSearch: Boolean = false, override val id: Int = Random.nextInt(), val tag: Tag) : MenuDefinitionItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TagMenuItem) return false

        if (title != other.title) return false
        if (icon != other.icon) return false
        if (showNever != other.showNever) return false
        if (isSearch != other.isSearch) return false
        if (id != other.id) return false
        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (if (showNever) 1 else 0)
        result = 31 * result + (if (isSearch) 1 else 0)
        result = 31 * result + id
        // The tag is hashed last, matching the order of checks in equals, so equal items always
        // produce equal hash codes.
        result = 31 * result + tag.hashCode()
        return result
    }

    override fun toString(): String {
        return "TagMenuItem(title=$title, icon=$icon, showNever=$showNever, isSearch=$isSearch, id=$id, tag=$tag)"
    }
}
