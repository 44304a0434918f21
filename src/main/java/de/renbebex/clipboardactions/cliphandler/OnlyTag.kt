/*
 * Data-class action that carries only an optional auto tag, null by default.
 */
package de.renbebex.clipboardactions.cliphandler

data class OnlyTag(override val autoTag: ContentTag? = null) : AutoTagAction()
